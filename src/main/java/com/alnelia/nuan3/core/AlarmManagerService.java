/*
 * Saves an alarm and arms it. Background work later reads every saved alarm back and arms again
 * only those whose fire time is still ahead. The JSON kept per id in AlarmManagerUtil's
 * preferences is the state the two share.
 */
package com.alnelia.nuan3.core;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.gson.Gson;

/**
 * Keeps the saved alarms: alarms do not outlive a restart, so each launch enqueues work that arms again the
 * saved ones that are still to come.
 */
public class AlarmManagerService extends JobIntentService {
	private static final int JOB_ID = 1000;

	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, AlarmManagerService.class, JOB_ID, work);
	}

	public static void openAlarm(Context context, AlarmInfo info) {
		// Seconds become milliseconds: a time of 90 gives fireAt = now + 90,000.
		info.fireAt = System.currentTimeMillis() + info.time * 1000;
		AlarmManagerUtil.alarms(context).edit().putString(String.valueOf(info.id), new Gson().toJson(info)).apply();
		AlarmManagerUtil.setAlarm(context, info);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		for (Object json : AlarmManagerUtil.alarms(this).getAll().values()) {
			AlarmInfo info = new Gson().fromJson((String) json, AlarmInfo.class);
			// Alarms already due are skipped, not fired late.
			if (info.fireAt > System.currentTimeMillis()) {
				AlarmManagerUtil.setAlarm(this, info);
			}
		}
	}
}
