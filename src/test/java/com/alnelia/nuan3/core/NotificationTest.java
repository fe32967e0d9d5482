/*
 * Checks AppActivity's local notifications, download pausing and the file downloader under
 * Robolectric. The notification test arms an alarm from JSON and cancels it, so that
 * AlarmManagerService's onHandleWork has to arm it again; it then fires that alarm and reads the
 * posted notification from the shadow NotificationManager. The download test serves 200000 bytes
 * from a JDK HttpServer on loopback and starts the downloader's service by hand.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class NotificationTest extends GameTest {
	@Test
	public void notificationIsArmedReArmedPostedAndCancelled() throws Exception {
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		activity.openNotification("{\"id\":3,\"title\":\"Energy\",\"content\":\"Full again\",\"time\":60}");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		// time is in seconds: 60 gives a trigger about 60000 ms from now, with 5000 ms of slack.
		assertEquals(System.currentTimeMillis() + 60000, alarm.getTriggerAtMs(), 5000);
		alarmManager.cancel(alarm.operation);
		// After the cancel, handling an empty work intent must schedule the alarm again; the next
		// line reads that new alarm.
		Robolectric.buildService(AlarmManagerService.class).create().get().onHandleWork(new Intent());
		alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		alarm.operation.send();
		// One looper pass lets the fired alarm post notification 3.
		game("", 0);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
		assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full again", notification.extras.getString(Notification.EXTRA_TEXT));
		activity.openNotification("{\"id\":4,\"title\":\"T\",\"content\":\"C\",\"time\":60}");
		activity.closeNotification("4");
		// A non-numeric id must not throw, and after closing 4 no alarm may remain.
		activity.closeNotification("not a number");
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		// ALL must also stop AlarmManagerService.
		activity.closeNotification("ALL");
		assertEquals(AlarmManagerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void downloadIsPausedOnSavedStateAndOnDestroy() {
		activity.mDownloadId = 5;
		// Saving instance state must pause the download and reset mDownloadId to 0, and the
		// destroy path below must do the same.
		controller.saveInstanceState(new Bundle());
		assertEquals(0, activity.mDownloadId);
		activity.mDownloadId = 6;
		controller.pause().stop().destroy();
		assertEquals(0, activity.mDownloadId);
	}

	@Test
	public void filesDownloadOneAfterAnother() throws Exception {
		byte[] body = new byte[200000];
		Arrays.fill(body, (byte) 7);
		// Port 0 lets the system pick a free port, which getAddress reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		String dir = app.getFilesDir() + "/";
		activity.setFileDownloader(url, "a.bin", dir, "Download", "a.bin");
		int first = activity.mDownloadId;
		// The service is built from the intent AppActivity started and given one start command, so
		// the download runs in this process.
		Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		String lines = game("downloadStatus", 20);
		assertTrue(lines.contains("downloadProgress(" + first + ", "));
		assertTrue(lines.contains("downloadStatus(" + first + ", " + url + "a.bin)"));
		assertArrayEquals(body, Files.readAllBytes(new File(dir + "a.bin").toPath()));
		// A finished download resets mDownloadId to 0; the second file then downloads without
		// starting the service again.
		assertEquals(0, activity.mDownloadId);
		activity.setFileDownloader(url, "b.bin", dir, "Download", "b.bin");
		int second = activity.mDownloadId;
		assertTrue(game("b.bin)", 20).contains("downloadStatus(" + second + ", " + url + "b.bin)"));
		server.stop(0);
	}
}
