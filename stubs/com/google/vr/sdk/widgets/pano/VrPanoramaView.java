// Stand-in for the Google VR panorama widget, which is not served: a plain view that shows the loaded bitmap
// flat, with no head or touch tracking.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VrPanoramaView extends ImageView {
    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * options is ignored; the real widget reads inputType to tell mono from stereo images.
     */
    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        setImageBitmap(bitmap);
    }

    public void setTouchTrackingEnabled(boolean enabled) {
    }

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }
}
