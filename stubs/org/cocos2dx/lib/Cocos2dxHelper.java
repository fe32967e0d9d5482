// Stand-in for the Cocos2d-x engine's helper, which is not in this project: the writable path is the app's
// files folder, values go to the engine's preferences file, and end has no engine to stop.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }

    public static void setFloatForKey(String key, float value) {
        Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .edit().putFloat(key, value).apply();
    }

    /**
     * Does nothing; in Cocos2d-x, end stops the music and sound players.
     */
    public static void end() {
    }
}
