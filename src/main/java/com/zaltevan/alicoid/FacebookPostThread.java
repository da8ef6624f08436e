/*
 * Posts a message to the user's feed on a background thread and returns the outcome through
 * FacebookPostHandler, which sets it as the activity's result. postToFeed fills resultCode and
 * returns the result intent, or null after starting a fresh login, in which case run sends
 * nothing.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

final class FacebookPostThread extends Thread {
	final FacebookActivity activity;

	String message = null;

	String accessToken = null;

	Intent resultIntent = null;

	Integer resultCode = 0;

	/**
	 * Created while this object is constructed, so it binds to the constructing thread's looper
	 * and handleMessage runs there; that thread must have a looper.
	 */
	private Handler handler = new FacebookPostHandler(this);

	public FacebookPostThread(final FacebookActivity activity,
			final String accessToken, final String message) {
		super();
		this.activity = activity;
		this.message = message;
		this.accessToken = accessToken;
	}

	private Intent postToFeed(final String accessToken,
			final String messageString) {
		String response = "";
		Intent data = null;
		try {
			Bundle parameters = new Bundle();
			parameters.putString("message", messageString);
			parameters.putString("access_token", accessToken);
			response = activity.facebook.request("me/feed", parameters,
					"POST");
			// A response without OAuthException counts as success: RESULT_OK with an empty intent.
			if (response.indexOf("OAuthException") < 0) {
				data = new Intent();
				resultCode = Activity.RESULT_OK;
				return data;
			}
			if (activity.loginRetries == 0 && response.indexOf("#506") < 0) {
				// first OAuth failure: log in again and retry once
				activity.loginRetries++;
				FacebookActivity.retryLogin(activity, messageString);
				return null;
			} else if (response.indexOf("#506") >= 0) {
				data = new Intent();
				data.putExtra("Result", 506);
				resultCode = 2;
				return data;
			}
		} catch (MalformedURLException e) {
			Log.e("MALFORMED URL", "" + e.getMessage());
		} catch (IOException e) {
			Log.e("IOEX", "" + e.getMessage());
		}
		// Reached on exceptions and on an OAuth error after a retry; both end with Result 500 and
		// code 2.
		String yell = "";
		yell += this.activity.facebook.getAccessToken() + "\n";
		yell += this.activity.facebook.getAccessExpires() + "\n";
		yell += "Now:" + System.currentTimeMillis() + "\n";
		data = new Intent();
		data.putExtra("Result", 500);
		resultCode = 2;
		return data;

	}

	@Override
	public void run() {
		this.resultIntent = postToFeed(accessToken, message);
		// null while the login is retried: that post gives the result
		if (this.resultIntent != null)
			handler.sendEmptyMessage(0);
	}

}
