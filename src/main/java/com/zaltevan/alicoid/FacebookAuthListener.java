package com.zaltevan.alicoid;

import android.content.Intent;
import android.os.Bundle;

final class FacebookAuthListener implements com.a.a.d {
	final FacebookActivity activity;

	private final String pendingMessage;

	FacebookAuthListener(final FacebookActivity activity,
			final String pendingMessage) {
		this.activity = activity;
		this.pendingMessage = pendingMessage;
	}

	@Override
	public void a(Bundle values) {
		this.getClass().getName();
		String token = activity.facebook.b();
		activity.facebook.c();
		FacebookActivity.storeToken(activity, token);

		activity.postInBackground(values.getString("access_token"),
				pendingMessage);
	}

	@Override
	public void a(com.a.a.a_2 e) {
		this.getClass().getName();
		String add = "Facebook.authorize DialogError: " + e.toString();
		activity.setResult(2, new Intent().putExtra("Result", 500));
		activity.finish();
	}

	@Override
	public void a(com.a.a.e e) {
		this.getClass().getName();
		String add = "Facebook.authorize Error: " + e.toString();
		activity.setResult(2, new Intent().putExtra("Result", 500));
		activity.finish();
	}

	@Override
	public void a() {
		this.getClass().getName();
	}
}
