/*
 * Handles Facebook login in one shared instance. initialize must run first: it starts the SDK and
 * registers the login callback on FacebookAdapter's CallbackManager. Each login call stores its
 * listener and types. Every outcome, whether from the login dialog or from the profile request,
 * reports to the latest listener with a code and those same types.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

public class LoginClient {
	private static LoginClient instance;
	private OnLoginFinishedListener listener;
	private int types;

	public interface OnLoginFinishedListener {
		void onResult(int code, FacebookAdapter.User user, int types);
	}

	public static synchronized LoginClient getInstance() {
		if (instance == null) {
			instance = new LoginClient();
		}
		return instance;
	}

	public void initialize(Activity activity) {
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		LoginManager.getInstance().registerCallback(FacebookAdapter.getInstance().callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				requestMe(result.getAccessToken());
			}

			@Override
			public void onCancel() {
				listener.onResult(AppActivity.FBLoginCancel, null, types);
			}

			@Override
			public void onError(FacebookException error) {
				listener.onResult(AppActivity.FBLoginError, null, types);
			}
		});
	}

	/**
	 * A later call replaces the listener and types, so an earlier login still in flight reports to
	 * the new listener.
	 */
	public void login(Activity activity, OnLoginFinishedListener listener, int types) {
		this.listener = listener;
		this.types = types;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A current, unexpired token skips the login dialog and goes straight to the profile
		// request.
		if (accessToken != null && !accessToken.isExpired()) {
			requestMe(accessToken);
		} else {
			LoginManager.getInstance().logInWithReadPermissions(activity, AppActivity.READ_PERMISSIONS);
		}
	}

	/**
	 * Asks the Graph API for id, name and picture. Success gives RESULT_OK with a User that holds
	 * the token string; an error or an empty body gives FBRequestMeError.
	 */
	private void requestMe(final AccessToken accessToken) {
		if (accessToken == null) {
			listener.onResult(AppActivity.FBAccessTokenull, null, types);
			return;
		}
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (response.getError() != null || object == null) {
					listener.onResult(AppActivity.FBRequestMeError, null, types);
				} else {
					listener.onResult(Activity.RESULT_OK, new FacebookAdapter.User(object, accessToken.getToken()), types);
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}
}
