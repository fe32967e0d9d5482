/*
 * Checks AppActivity's start-up and device-facing calls: the splash, the connectivity receiver and
 * what it reports, device and version facts, the device id, clipboard, toast, log, touch lock and
 * outgoing links. Most assertions read AppActivity's return values or Robolectric shadows
 * directly. Only the network test waits on game for lines sent to the native side, and it also
 * checks that losing the network pauses the download.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends GameTest {
	@Test
	public void startShowsSplashUntilClosedAndUndoesOnDestroy() {
		// Child 1 of the content view is the splash; child 0 holds the GL view used in
		// touchLockDropsTouches.
		View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// The splash hides after a 1000 ms delay: at 999 ms it is still visible, one more
		// millisecond makes it GONE.
		activity.closeSplashWindow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(View.VISIBLE, splash.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.GONE, splash.getVisibility());
		// The connectivity receiver registered at launch must be gone after destroy.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}

	private void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void networkStateReachesNativeSideAndLossPausesDownload() throws Exception {
		// Wi-Fi reports 1, a mobile connection 2, and no active network 0.
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		assertTrue(game("onNetworkState(1)", 2).contains("onNetworkState(1)"));
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, true));
		assertTrue(game("onNetworkState(2)", 2).contains("onNetworkState(2)"));
		activity.mDownloadId = 7;
		network(null);
		assertTrue(game("onNetworkState(0)", 2).contains("onNetworkState(0)"));
		assertEquals(0, activity.mDownloadId);
	}

	@Test
	public void deviceFacts() {
		assertTrue(activity.getTotalMemory() > 0);
		// 1 while external storage is mounted, as Start.launch leaves it, and 0 once it is
		// removed.
		assertEquals(1, activity.getStorageState());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, activity.getStorageState());
		assertEquals(Build.VERSION.RELEASE, activity.getClientInfo(0));
		assertEquals(Build.MODEL, activity.getClientInfo(1));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, true));
		// Subtype 13 is TelephonyManager.NETWORK_TYPE_LTE, reported as 4g.
		assertEquals("4g", activity.getClientInfo(2));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		assertEquals("中国联通", activity.getClientInfo(3));
		// Index 3 names the carrier from the SIM operator code; index 4 answers unknow here.
		assertEquals("unknow", activity.getClientInfo(4));
		assertEquals("1.0.0", activity.getVersionCode());
		assertEquals("1", activity.getVersionBuild());
		// 0 until the shadow SensorManager has a gyroscope, then 1.
		assertEquals(0, activity.hasGyroscope());
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		assertEquals(1, activity.hasGyroscope());
		assertEquals(Build.VERSION.SDK_INT, AppActivity.getDeviceVersion(), 0);
		assertTrue(AppActivity.makeDir().endsWith("Pictures"));
		// Without the amazon meta-data that BillingTest sets, the pay channel is google.
		assertEquals("google", activity.getPayChannel());
		assertEquals(activity, AppActivity.getActivityContext());
	}

	@Test
	public void deviceIdIsStableAcrossCallsAndLaunches() throws Exception {
		String id = AppActivity.getUUID();
		assertEquals(id, AppActivity.getUUID());
		// With the cached uuid cleared, a new launch must return the same id, so it outlives the
		// static field, and it must not be default.
		AppActivity.uuid = null;
		Start.launch();
		assertEquals(id, AppActivity.getUUID());
		assertNotEquals("default", id);
	}

	@Test
	public void clipboardToastAndLog() throws Exception {
		activity.copyHandOver("hand over 42");
		assertEquals("hand over 42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		// showToast is called off the main thread; the toast only appears after the main looper
		// runs.
		Thread thread = new Thread(() -> activity.showToast("from the game"));
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("from the game", ShadowToast.getTextOfLatestToast());
		activity.showLog("tag", "message");
		// showLog writes tag:message under the nuannuan3 tag.
		assertTrue(ShadowLog.getLogsForTag("nuannuan3").stream().anyMatch(log -> log.msg.equals("tag:message")));
	}

	@Test
	public void touchLockDropsTouches() {
		final int[] touches = {0};
		// The GL view is child 0 of the content view's first child, the FrameLayout that
		// Cocos2dxActivity builds.
		View glView = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		glView.setOnTouchListener((v, event) -> ++touches[0] > 0);
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
		// With the lock on, dispatchTouchEvent returns false and the view never sees the event;
		// with it off, the same event reaches the listener.
		activity.dispatchTouch(true);
		assertFalse(activity.dispatchTouchEvent(down));
		assertEquals(0, touches[0]);
		activity.dispatchTouch(false);
		activity.dispatchTouchEvent(down);
		assertEquals(1, touches[0]);
	}

	@Test
	public void linksOpenTheBrowserAndTheStore() {
		activity.openWebviewOfDefault("https://example.com/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());
		activity.openGoogleMarket();
		// The store link must end in the details page for this app's package id.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("details?id=com.elex.nikki.indo"));
	}
}
