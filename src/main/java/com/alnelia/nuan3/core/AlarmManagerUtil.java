/*
 * Arms, cancels and delivers alarms through AlarmManager, using one broadcast PendingIntent per
 * alarm id, and opens the "alarms" preferences where each alarm's JSON is kept. When an alarm
 * fires, its receiver posts the notification and removes the saved entry.
 */
package com.alnelia.nuan3.core;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

public class AlarmManagerUtil {
	static SharedPreferences alarms(Context context) {
		return context.getSharedPreferences("alarms", Context.MODE_PRIVATE);
	}

	/**
	 * The request code is the alarm id, and extras do not count when PendingIntents are matched,
	 * so the same id always gives the same PendingIntent; FLAG_UPDATE_CURRENT puts the new extras
	 * on it.
	 */
	private static PendingIntent alarmIntent(Context context, int id, Intent intent) {
		return PendingIntent.getBroadcast(context, id, intent.setClass(context, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void setAlarm(Context context, AlarmInfo info) {
		Intent intent = new Intent().putExtra("id", info.id).putExtra("title", info.title).putExtra("content", info.content);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Arming an id again replaces its earlier alarm, since the PendingIntent matches.
		alarmManager.set(AlarmManager.RTC_WAKEUP, info.fireAt, alarmIntent(context, info.id, intent));
	}

	public static void cancelAlarm(Context context, int id) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// An empty Intent is enough: alarmIntent adds the receiver class and the id, which is all
		// the match needs.
		alarmManager.cancel(alarmIntent(context, id, new Intent()));
		alarms(context).edit().remove(String.valueOf(id)).apply();
	}

	/** Posts the notification of an alarm that fired; a tap opens AppActivity. */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The id is also the notification id and the activity request code, so a later alarm
			// with the same id replaces its notification.
			int id = intent.getIntExtra("id", 0);
			PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, AppActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(id, new NotificationCompat.Builder(context, AppApplication.CHANNEL_ID)
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("content"))
					.setContentIntent(open)
					.setAutoCancel(true).build());
			alarms(context).edit().remove(String.valueOf(id)).apply();
		}
	}
}
