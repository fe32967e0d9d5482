/*
 * Each task gets a NotificationItem that draws a progress bar on the shared channel, and progress
 * and completion also go to AppActivity's static download callbacks with the task id. The activity
 * is held weakly, so a running download does not keep it alive. When a notification is removed,
 * the activity's mDownloadId is cleared if it names that task.
 */
package com.alnelia.nuan3.core;

import androidx.core.app.NotificationCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.lang.ref.WeakReference;

/**
 * Shows a download's progress in a notification and reports it to the native side; when the task ends, its
 * notification goes and the activity may start the next download.
 */
public class NotificationListener extends FileDownloadNotificationListener {
	private final WeakReference<AppActivity> activityRef;
	private final String title;
	private final String text;

	public NotificationListener(WeakReference<AppActivity> activityRef, String title, String text) {
		// The activity must still exist when the listener is built, since its notificationHelper
		// is read here; only the later calls allow for it being gone.
		super(activityRef.get().notificationHelper);
		this.activityRef = activityRef;
		this.title = title;
		this.text = text;
	}

	@Override
	protected BaseNotificationItem create(BaseDownloadTask task) {
		return new NotificationItem(task.getId(), title, text);
	}

	@Override
	protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
		// super updates the notification first; then the native side gets the bytes so far, the
		// total and the speed.
		super.progress(task, soFarBytes, totalBytes);
		AppActivity.downloadProgress(task.getId(), soFarBytes, totalBytes, task.getSpeed());
	}

	@Override
	protected void completed(BaseDownloadTask task) {
		super.completed(task);
		AppActivity.downloadStatus(task.getId(), task.getUrl());
	}

	@Override
	public void destroyNotification(BaseDownloadTask task) {
		super.destroyNotification(task);
		AppActivity activity = activityRef.get();
		// Only a matching id is cleared, so ending an older task does not reset a newer download's
		// id.
		if (activity != null && activity.mDownloadId == task.getId()) {
			activity.mDownloadId = 0;
		}
	}

	public static class NotificationItem extends BaseNotificationItem {
		private final NotificationCompat.Builder builder;

		NotificationItem(int id, String title, String desc) {
			super(id, title, desc);
			builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), AppApplication.CHANNEL_ID)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setOnlyAlertOnce(true);
		}

		@Override
		public void show(boolean statusChanged, int status, boolean isShowProgress) {
			// setProgress's last argument means indeterminate, so the bar becomes indeterminate
			// when isShowProgress is false.
			builder.setContentTitle(getTitle()).setContentText(getDesc())
					.setProgress(getTotal(), getSofar(), !isShowProgress);
			getManager().notify(getId(), builder.build());
		}
	}
}
