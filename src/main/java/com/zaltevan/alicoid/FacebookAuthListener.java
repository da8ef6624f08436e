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
		String token = activity.facebook.b();
		activity.facebook.c();
		FacebookActivity.storeToken(activity, token);

		activity.postInBackground(values.getString("access_token"),
				pendingMessage);
	}

	@Override
	public void a(com.a.a.a_2 e) {
		activity.setResult(2, new Intent().putExtra("Result", 500));
		activity.finish();
	}

	@Override
	public void a(com.a.a.e e) {
		activity.setResult(2, new Intent().putExtra("Result", 500));
		activity.finish();
	}

	@Override
	public void a() {
	}
}
