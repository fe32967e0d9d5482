// Stand-in for the Cocos2d-x engine's activity, which is not in this project: it loads the native game library
// that the manifest names (android.app.lib_name), then shows the GL view that onCreateView makes.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Abstract here, so every subclass must build its view; in Cocos2d-x this method has a default
     * that makes a Cocos2dxGLSurfaceView.
     */
    public abstract Cocos2dxGLSurfaceView onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        try {
            System.loadLibrary(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        FrameLayout frameLayout = new FrameLayout(this);
        Cocos2dxGLSurfaceView glSurfaceView = onCreateView();
        frameLayout.addView(glSurfaceView);
        setContentView(frameLayout);
    }
}
