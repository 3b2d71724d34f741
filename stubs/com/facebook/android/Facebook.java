/*
 * Stand-in for the Facebook Android SDK's Facebook class: Facebook's sign-in and Graph service are
 * not rebuilt here. authorize signs in at once with a token and expiry of its own; request answers
 * in JSON as the Graph API would, "me" with a small profile and a POST to "me/feed" by keeping the
 * post in FEED and answering its new id. Nothing leaves the machine.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

	/** The posts made to "me/feed", in order, as their params. */
	public static final List<Bundle> FEED = new ArrayList<Bundle>();
	private static final String USER_ID = "100000000000001";
	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Activity and permissions are ignored and no dialog opens, unlike the SDK's single sign-on or
	 * login dialog; an unexpired token is reused and onComplete is called at once.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (accessToken == null || accessExpires < System.currentTimeMillis()) {
			accessToken = appId + "|" + USER_ID + "|" + System.nanoTime();
			accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		}
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf((accessExpires - System.currentTimeMillis()) / 1000));
		listener.onComplete(values);
	}

	/** Sign-in here finishes inside authorize, so no result is waited for. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String path) {
		return request(path, new Bundle(), "GET");
	}

	/**
	 * Unlike the SDK, nothing goes over the network and no IOException is thrown.
	 */
	public String request(String path, Bundle params, String method) {
		if (accessToken == null) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
		}
		if (path.equals("me")) {
			return "{\"id\":\"" + USER_ID + "\",\"name\":\"Usuario\"}";
		}
		if (path.equals("me/feed") && "POST".equals(method)) {
			synchronized (FEED) {
				FEED.add(new Bundle(params));
				return "{\"id\":\"" + USER_ID + "_" + FEED.size() + "\"}";
			}
		}
		return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request.\"}}";
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}
}
