// Stand-in for the AIHelp chat service, which is not served: it keeps the host activity and nothing more.
package net.aihelp.chatservice;

import android.app.Activity;

public class ElvaChatServiceHelper {
    private static Activity hostActivity;

    public static void setHostActivity(Activity activity) {
        hostActivity = activity;
    }
}
