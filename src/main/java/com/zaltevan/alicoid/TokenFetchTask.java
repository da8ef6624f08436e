/*
 * Fetches a Google auth token for an account name off the main thread. It then hands the result to
 * the activity's handleLicenseResult through a post to the given handler.
 */
package com.zaltevan.alicoid;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

final class TokenFetchTask extends AsyncTask<String, Void, String> {
	private final Handler handler;
	final AlicoidActivity activity;

	TokenFetchTask(AlicoidActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected final String doInBackground(String... emailAddress) {
		// Only the first argument is used as the account, so execute must be given at least one or
		// the indexing fails.
		return fetchAuthToken(emailAddress);
	}

	@Override
	protected final void onPostExecute(String token) {
		// The result is not delivered here directly; it is queued on the given handler and
		// delivered when that handler runs it.
		handler.post(new TokenReadyRunnable(this, token)); 
	}

	/**
	 * On IOException or GoogleAuthException the stack trace is printed and the initial value is
	 * returned unchanged, so the caller gets a value rather than an exception.
	 */
	private static String fetchAuthToken(String... emailAddress) {
		String authToken = "";
		try {
			String AUDIENCE = "audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com";
			authToken = GoogleAuthUtil.getToken(
					AlicoidApplication.getContext(), emailAddress[0], AUDIENCE);
			String message = "got Auth token without interaction: "
					+ authToken;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GoogleAuthException e) {
			e.printStackTrace();
		}
		return authToken;
	}
}
