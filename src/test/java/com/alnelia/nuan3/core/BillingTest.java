/*
 * Drives AppActivity's tracking and payment calls under Robolectric and checks what reaches
 * Adjust's package queue or the native side through GameTest.game. The Adjust test reads private
 * fields by reflection through field, running the main looper until the queue holds all three
 * expected tokens. The Google Play test calls BillingHelper's listener methods directly instead of
 * going through a billing service. The Amazon test builds a second AppActivity after setting the
 * NIKKI_CHANNEL meta-data to amazon, and the last test checks the Play services error dialog and a
 * cancelled recovery.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.alnelia.nuan3.core.util.BillingHelper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class BillingTest extends GameTest {
	/**
	 * Reads a field declared on the object's own runtime class, ignoring access rules;
	 * getDeclaredField does not search superclasses, so an inherited field throws
	 * NoSuchFieldException.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void launchAndClickTrackEventsReachAdjustsQueue() throws Exception {
		activity.clickTrackCallbackEvent("cb0001", "", "");
		activity.clickTrackRevenueEvent("rv0001", "order-rv", 2);
		String queued = "";
		// At most 250 rounds, each idling the looper 20 ms and sleeping 20 ms, so about 5 s of
		// real time; the loop stops as soon as all three tokens have been seen.
		for (int i = 0; i < 250 && !(queued.contains("hlmcto") && queued.contains("cb0001") && queued.contains("rv0001")); i++) {
			// An empty expected text makes game return after one pass, since every string contains
			// it; here it only advances the looper so Adjust can queue its packages.
			game("", 0);
			Object handler = field(field(Adjust.getDefaultInstance(), "activityHandler"), "packageHandler");
			// toArray copies the queue before iterating, so packages added or sent meanwhile don't
			// disturb the loop; each round appends the whole queue again, which only contains
			// checks tolerate.
			for (Object queuedPackage : ((java.util.List<?>) field(handler, "packageQueue")).toArray()) {
				queued += ((ActivityPackage) queuedPackage).getParameters() + "\n";
			}
		}
		assertTrue(queued.contains("hlmcto"));
		assertTrue(queued.contains("cb0001"));
		// Token and currency must sit in the same package's parameters, which is why the text is
		// split into lines first.
		assertTrue(Arrays.stream(queued.split("\n")).anyMatch(line -> line.contains("event_token=rv0001") && line.contains("currency=USD")));
	}

	@Test
	public void googlePlayAnswersUnpaidAndHandsOnPaidPurchases() throws Exception {
		activity.doAppBilling("USD", "1;gems;gem_100");
		activity.queryInventory();
		activity.getProductsInfo(new ArrayList<>(Collections.singletonList("gem_100")));
		// With no purchase made, the native side must get -1 and no purchase or restore data; game
		// waits for the restore log line.
		String lines = game("onGooglePayLog(restore", 2);
		assertTrue(lines.contains("onAppBilingCallBack(-1"));
		assertFalse(lines.contains("onAppBilingDataCallBack") || lines.contains("onAppBilingRestoreAndroidCallBack"));
		BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
		// One purchased item (purchaseState 1) with token tok1, delivered as a successful update.
		BillingHelper.getInstance().onPurchasesUpdated(ok, Collections.singletonList(
				new Purchase("{\"productId\":\"gem_100\",\"purchaseToken\":\"tok1\",\"purchaseState\":1}", "sig")));
		BillingHelper.getInstance().onSkuDetailsResponse(ok, Collections.singletonList(new SkuDetails(
				"{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"Rp 15.000\",\"price_currency_code\":\"IDR\"}")));
		// A cancelled update with a null list follows; the earlier purchase must still reach the
		// native side and the code 1 callback.
		BillingHelper.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
		lines = game("onGooglePayLog(consume", 2);
		assertTrue(lines.contains("onAppBilingDataCallBack(tok1, {\"productId\":\"gem_100\""));
		// priceNumber is the price text without its currency prefix: "Rp 15.000" gives "15.000",
		// the dot kept.
		assertTrue(lines.contains("responseProductIdInfo([{\"productId\":\"gem_100\",\"price\":\"Rp 15.000\",\"priceNumber\":\"15.000\",\"currency\":\"IDR\"}])"));
		assertTrue(lines.contains("onAppBilingCallBack(1,"));
	}

	@Test
	public void amazonChannelAnswersFailure() throws Exception {
		// The channel is written into the shadow package info before the new activity is built, so
		// its launch reads amazon rather than the google of StartTest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("NIKKI_CHANNEL", "amazon");
		AppActivity amazon = Robolectric.buildActivity(AppActivity.class).setup().get();
		amazon.getPurchaseUpdate();
		// Each Amazon call has up to 40 s to produce the failure callback.
		assertTrue(game("onAmazonBilingCallBackFailure", 40).contains("onAmazonBilingCallBackFailure(FAILED"));
		amazon.doAppBilling("USD", "1;gems;gem_100");
		assertTrue(game("onAmazonBilingCallBackFailure", 40).contains("onAmazonBilingCallBackFailure(FAILED"));
		amazon.getProductsInfo(new ArrayList<>(Collections.singletonList("gem_100")));
		assertTrue(game("onAmazonBilingCallBackFailure", 40).contains("onAmazonBilingCallBackFailure(FAILED"));
	}

	@Test
	public void playServicesErrorDialogAndCancelledRecovery() {
		activity.showErrorDialog(ConnectionResult.SERVICE_MISSING);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Cancelling the recovery request must finish the activity.
		activity.onActivityResult(AppActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}
}
