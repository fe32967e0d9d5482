/*
 * Exercises AppActivity's Facebook login, friend paging, sharing and app-event calls under
 * Robolectric. Results are read from the native side via game, from ShadowLog, or from the
 * activities AppActivity asked to start. Login and the contest share are checked by the intent
 * that would open FacebookActivity, and the test answers that intent itself through the shadow.
 */
package com.alnelia.nuan3.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.Collections;

public class FacebookTest extends GameTest {
	@Test
	public void cancelledLoginAnswersFailureWithTypes() throws Exception {
		// The argument 2 comes back as the second value of OnLoginCallBackFailure.
		activity.doLogin(2);
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(game("OnLoginCallBackFailure", 2).contains("OnLoginCallBackFailure(1, 2)"));
	}

	@Test
	public void friendPagesReachNativeSideAsJson() throws Exception {
		// The next-page link points at port 9 on loopback; the test runs that request's callback
		// itself with a second page it builds.
		JSONObject first = new JSONObject("{\"paging\":{\"next\":\"http://127.0.0.1:9/friends?after=1\"}}");
		GraphRequest nextPage = new GraphResponse(GraphRequest.newMyFriendsRequest(null, null), null, "", first)
				.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
		FacebookAdapter.User ann = new FacebookAdapter.User(new JSONObject("{\"id\":\"1\",\"name\":\"Ann\"}"), null);
		// The first page is reported at once; a user made with a null picture yields an empty
		// pictureUrl.
		activity.onSuccess(Collections.singletonMap("1", ann), nextPage);
		JSONObject second = new JSONObject("{\"data\":[{\"id\":\"2\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"http://p/2\"}}}]}");
		// Running the next request's callback by hand delivers page two, whose pictureUrl is taken
		// from picture.data.url.
		nextPage.getCallback().onCompleted(new GraphResponse(nextPage, null, "", second));
		String lines = game("\"Bo\"", 2);
		assertTrue(lines.contains("responseFaceBookInfo([{\"pictureUrl\":\"\",\"id\":\"1\",\"name\":\"Ann\"}])"));
		assertTrue(lines.contains("responseFaceBookInfo([{\"pictureUrl\":\"http://p/2\",\"id\":\"2\",\"name\":\"Bo\"}])"));
	}

	@Test
	public void sharingShowsTheLinkDialogAndReportsWhatCannotBeShown() throws Exception {
		try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/shot.png")) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.doPublishBigPhoto(AppActivity.JBSDKShareType_FBBIGPHOTO, "shot.png");
		activity.dofacebookInviteFriend("https://app.link", "https://app.link/i.png");
		// The photo and invite calls must leave exactly two FacebookAdapter log entries, and the
		// contest share must then have started FacebookActivity.
		assertEquals(2, ShadowLog.getLogsForTag("FacebookAdapter").size());
		activity.dofacebookContestSharePhoto("#contest", "https://example.com/c", "Contest", "Vote");
		assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void appEventsAreLogged() {
		// Debug mode with APP_EVENTS logging makes the SDK write event names to the log, where
		// ShadowLog captures them.
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		activity.setLogEvent("level_up", 3);
		// Event name index 1 must log fb_mobile_complete_registration, and a revenue click must
		// log fb_mobile_purchase.
		activity.setLogEventForAppEventName(1, 5);
		activity.clickTrackRevenueEvent("abc123", "order-fb", 2);
		String events = ShadowLog.getLogs().toString();
		assertTrue(events.contains("level_up"));
		assertTrue(events.contains("fb_mobile_complete_registration"));
		assertTrue(events.contains("fb_mobile_purchase"));
	}
}
