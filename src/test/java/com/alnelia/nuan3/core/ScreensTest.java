/*
 * Covers AppActivity's screens: the exit popup, the storage permission flow, saving pictures, the
 * panorama activity and the log copy made by debuggable builds. popup runs a call, drains the main
 * looper and returns the latest PopupWindow, so its buttons can be clicked. panorama starts
 * PanoramaActivity from the intent AppActivity sent, closes it and passes its result back by hand,
 * then checks what the native side got.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.elex.nikki.indo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ScreensTest extends GameTest {
	private PopupWindow popup(Runnable call) {
		call.run();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void exitPopupTogglesClosesAndQuitsAfterPausingTheDownload() {
		// showPopWindow toggles: the first call shows the popup, the second hides it.
		popup(activity::showPopWindow);
		assertEquals(1, activity.isShowingPop());
		popup(activity::showPopWindow);
		assertEquals(0, activity.isShowingPop());
		popup(activity::showPopWindow);
		popup(activity::closePopwindow);
		assertEquals(0, activity.isShowingPop());
		// btn_2 closes the popup without finishing the activity.
		popup(activity::showPopWindow).getContentView().findViewById(R.id.btn_2).performClick();
		assertEquals(0, activity.isShowingPop());
		assertFalse(activity.isFinishing());
		activity.mDownloadId = 9;
		// btn_1 closes it too and pauses the download, resetting mDownloadId.
		popup(activity::showPopWindow).getContentView().findViewById(R.id.btn_1).performClick();
		assertEquals(0, activity.isShowingPop());
		assertEquals(0, activity.mDownloadId);
	}

	@Test
	public void storagePermissionIsExplainedRequestedAndSentToSettingsWhenDeniedForGood() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With both storage permissions denied the call returns false and shows
		// PermissionAlertView; its yes button requests them with code 400.
		assertFalse(activity.requestStoregePermission());
		Dialog explanation = ShadowDialog.getLatestDialog();
		assertTrue(explanation instanceof PermissionAlertView);
		explanation.findViewById(R.id.yes).performClick();
		assertEquals(400, shadowOf(activity).getLastRequestedPermission().requestCode);
		// requestWRPermission requests with code 500, and a denial reported for that code must
		// bring up an AlertDialog.
		assertFalse(activity.requestWRPermission());
		assertEquals(500, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(500, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Once both are granted it returns true without a request.
		assertTrue(activity.requestWRPermission());
	}

	@Test
	public void picturesAreReadAndSavedAsJpeg() throws Exception {
		try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/shot.png")) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotNull(activity.getBitmap("shot.png"));
		assertTrue(activity.bitmapSaveToSd("shot.png"));
		// The saved copy lands in makeDir, which StartTest shows ends in Pictures.
		assertTrue(new File(AppActivity.makeDir(), "shot.png").length() > 0);
		// A missing file returns false and posts a toast, which only shows after the looper runs.
		assertFalse(activity.bitmapSaveToSd("missing.png"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("シェアできませんでした", ShadowToast.getTextOfLatestToast());
	}

	private void panorama(byte[] data, String expected) throws Exception {
		activity.showPanoramaView("front.png", "pano.png", "save.png", data, 10, 20, true, 2f);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, started.intent).setup().get();
		// 40 is the 20 passed above times the 2f scale.
		assertEquals(40, panorama.findViewById(R.id.front).getLayoutParams().height);
		panorama.findViewById(R.id.close).performClick();
		// The result code and intent of PanoramaActivity are handed back to AppActivity by hand,
		// since Robolectric does not route them itself.
		shadowOf(activity).receiveResult(started.intent, shadowOf(panorama).getResultCode(), shadowOf(panorama).getResultIntent());
		assertTrue(game("panoramaDismiss", 2).contains(expected));
	}

	@Test
	public void panoramaHandsItsBytesBack() throws Exception {
		// Bytes come back as hex with 1; null data comes back as 00 with -1.
		panorama(new byte[]{1, 2, 3}, "panoramaDismiss(010203, 1)");
		panorama(null, "panoramaDismiss(00, -1)");
	}

	@Test
	public void debuggableBuildCopiesTheLog() {
		// The flag must be set before a fresh launch; its lifecycle must then write exactly one
		// LogcatHelper entry.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Start.launch().pause().stop().destroy();
		assertEquals(1, ShadowLog.getLogsForTag("LogcatHelper").size());
	}
}
