/*
 * Handles the outcome of the Facebook login dialog: success stores the token and posts the message
 * that was waiting for the login, and either error finishes the activity with code 2 and Result
 * 500.
 */
package com.zaltevan.alicoid;

import android.content.Intent;
import android.os.Bundle;

final class FacebookAuthListener implements com.facebook.android.Facebook.DialogListener {
	final FacebookActivity activity;

	private final String pendingMessage;

	FacebookAuthListener(final FacebookActivity activity,
			final String pendingMessage) {
		this.activity = activity;
		this.pendingMessage = pendingMessage;
	}

	@Override
	public void onComplete(Bundle values) {
		String token = activity.facebook.getAccessToken();
		activity.facebook.getAccessExpires();
		FacebookActivity.storeToken(activity, token);

		// The post uses the access_token from the dialog's bundle, while the stored token is read
		// from the Facebook object.
		activity.postInBackground(values.getString("access_token"),
				pendingMessage);
	}

	@Override
	public void onError(com.facebook.android.DialogError e) {
		activity.setResult(2, new Intent().putExtra("Result", 500));
		activity.finish();
	}

	@Override
	public void onFacebookError(com.facebook.android.FacebookError e) {
		activity.setResult(2, new Intent().putExtra("Result", 500));
		activity.finish();
	}

	/**
	 * Cancelling sets no result and leaves the activity open.
	 */
	@Override
	public void onCancel() {
	}
}
