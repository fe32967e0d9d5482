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

import java.util.Arrays;

public class LoginClient {
	private static final int FBLoginError = 0;
	private static final int FBLoginCancel = 1;
	private static final int FBRequestMeError = 2;
	private static final int FBAccessTokenull = 4;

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
				listener.onResult(FBLoginCancel, null, types);
			}

			@Override
			public void onError(FacebookException error) {
				listener.onResult(FBLoginError, null, types);
			}
		});
	}

	public void login(Activity activity, OnLoginFinishedListener listener, int types) {
		this.listener = listener;
		this.types = types;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) {
			requestMe(accessToken);
		} else {
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
		}
	}

	private void requestMe(final AccessToken accessToken) {
		if (accessToken == null) {
			listener.onResult(FBAccessTokenull, null, types);
			return;
		}
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (response.getError() != null || object == null) {
					listener.onResult(FBRequestMeError, null, types);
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
