package com.google.api.a.a.a.a.b.a;

import android.content.Intent;

import java.io.IOException;

/** Stand-in for google-api-client-android's UserRecoverableAuthIOException: c() is the intent that recovers. */
public class e extends IOException {
	private final Intent intent;

	public e(Intent intent) {
		super("user action needed");
		this.intent = intent;
	}

	/** getIntent */
	public Intent c() {
		return intent;
	}
}
