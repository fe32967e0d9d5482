/*
 * Tells whether the app was built debuggable by testing FLAG_DEBUGGABLE in its application info
 * flags.
 */
package com.alnelia.nuan3.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class LogUtils {
	public static boolean isApkDebugable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
