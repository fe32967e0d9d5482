/*
 * Process-wide setup that runs before any activity. It starts Adjust in the sandbox or production
 * environment and forwards activity resume and pause to it. On Android 8.0 and later it also
 * registers the channel that alarm and download notifications post to.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.elex.nikki.indo.R;

/**
 * Starts Adjust, which follows the activities as they come and go, and makes the notification channel.
 */
public class AppApplication extends Application {
	static final String CHANNEL_ID = "nuan3";

	@Override
	public void onCreate() {
		super.onCreate();
		// Debuggable builds report to the sandbox and release builds to production.
		String environment = LogUtils.isApkDebugable(this) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
		Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjust_app_token), environment));
		// Only resume and pause matter to Adjust; the other callbacks stay empty because the
		// interface requires them.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				Adjust.onResume();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Adjust.onPause();
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
		// Channels exist only from API 26; on older versions NotificationCompat ignores the
		// channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}
}
