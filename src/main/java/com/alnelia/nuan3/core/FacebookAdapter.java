/*
 * One shared adapter for Facebook friend lists, sharing and invites. Every dialog, and
 * LoginClient's login, registers on its single CallbackManager, so the hosting activity must pass
 * its onActivityResult here before any of their listeners can be called. Friend lists come in
 * pages: the first request sets the fields and page size, and each page hands the caller the
 * request for the next one.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FacebookAdapter {
	private static final String TAG = "FacebookAdapter";
	private static FacebookAdapter instance;

	/**
	 * Shared by every dialog here and by LoginClient, which reads it directly.
	 */
	final CallbackManager callbackManager = CallbackManager.Factory.create();

	public static synchronized FacebookAdapter getInstance() {
		if (instance == null) {
			instance = new FacebookAdapter();
		}
		return instance;
	}

	public static class User {
		private final String id;
		private final String name;
		private final String pictureUrl;
		private final String accessToken;

		/**
		 * Missing fields become empty strings through optString, and without a picture object the
		 * URL is empty.
		 */
		User(JSONObject object, String accessToken) {
			this.id = object.optString("id");
			this.name = object.optString("name");
			JSONObject picture = object.optJSONObject("picture");
			this.pictureUrl = picture == null ? "" : picture.optJSONObject("data").optString("url");
			this.accessToken = accessToken;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

		public String getAccessToken() {
			return accessToken;
		}
	}

	public interface OnRequestFriendListFinishedListener {
		/**
		 * nextPage is the request for the following page, or null after the last one; pass it back
		 * to requestFriendNextList unchanged.
		 */
		void onSuccess(Map<String, User> map, Object nextPage);

		void onError();
	}

	public interface OnShareFinishedListener {
		void onCancel();

		void onError();

		void onSuccess();
	}

	public interface OnInviteFinishedListener extends OnShareFinishedListener {
	}

	/**
	 * Must be called from the activity's onActivityResult; otherwise login, share and invite
	 * results never reach their callbacks.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Builds the first page request for the current token, asking for id, name and picture with at
	 * most limit friends per page.
	 */
	public void requestFriendList(int limit, OnRequestFriendListFinishedListener listener) {
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), null);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture");
		parameters.putInt("limit", limit);
		request.setParameters(parameters);
		requestFriendNextList(request, listener);
	}

	/**
	 * nextPage must be a GraphRequest, such as the one given to onSuccess, or the cast fails. The
	 * callback is set again on every call, so each page reports to the listener passed in this
	 * call.
	 */
	public void requestFriendNextList(Object nextPage, final OnRequestFriendListFinishedListener listener) {
		GraphRequest request = (GraphRequest) nextPage;
		request.setCallback(new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				// A response with no JSON body counts as an error, the same as one that carries an
				// error.
				if (response.getError() != null || response.getJSONObject() == null) {
					Log.d(TAG, "friend list failed: " + response.getError());
					listener.onError();
					return;
				}
				// LinkedHashMap keeps friends in the order they arrived; a repeated id replaces
				// the earlier user but keeps its place.
				Map<String, User> friends = new LinkedHashMap<>();
				JSONArray data = response.getJSONObject().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					// Friends get a null access token; only the logged-in user built by
					// LoginClient carries one.
					User user = new User(data.optJSONObject(i), null);
					friends.put(user.getId(), user);
				}
				listener.onSuccess(friends, response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT));
			}
		});
		request.executeAsync();
	}

	public void publishPhoto(Activity activity, Bitmap bitmap, OnShareFinishedListener listener) {
		share(activity, new SharePhotoContent.Builder()
				.addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build()).build(), listener);
	}

	public void publish(Activity activity, String tag, String url, String title, String message, OnShareFinishedListener listener) {
		share(activity, new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setShareHashtag(new ShareHashtag.Builder().setHashtag(tag).build())
				.setContentTitle(title)
				.setQuote(message).build(), listener);
	}

	/**
	 * If the dialog cannot show this content, nothing is shown and the listener gets onError at
	 * once.
	 */
	private void share(Activity activity, ShareContent content, OnShareFinishedListener listener) {
		ShareDialog dialog = new ShareDialog(activity);
		if (!dialog.canShow(content)) {
			Log.d(TAG, "share dialog cannot be shown");
			listener.onError();
			return;
		}
		// The callback is registered before show, so the result that arrives through
		// onActivityResult finds it.
		dialog.registerCallback(callbackManager, this.<Sharer.Result>callback(listener));
		dialog.show(content);
	}

	public void invite(Activity activity, String applink, String imageurl, OnInviteFinishedListener listener) {
		if (!AppInviteDialog.canShow()) {
			Log.d(TAG, "invite dialog cannot be shown");
			listener.onError();
			return;
		}
		AppInviteDialog dialog = new AppInviteDialog(activity);
		dialog.registerCallback(callbackManager, this.<AppInviteDialog.Result>callback(listener));
		dialog.show(new AppInviteContent.Builder().setApplinkUrl(applink).setPreviewImageUrl(imageurl).build());
	}

	/**
	 * Adapts a Facebook callback of any result type to the listener's three cases, dropping the
	 * result and the exception.
	 */
	private <RESULT> FacebookCallback<RESULT> callback(final OnShareFinishedListener listener) {
		return new FacebookCallback<RESULT>() {
			@Override
			public void onSuccess(RESULT result) {
				listener.onSuccess();
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				listener.onError();
			}
		};
	}
}
