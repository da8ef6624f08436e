package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

/** Stand-in for google-api-client-android's UserRecoverableAuthIOException: getIntent() is the intent that recovers. */
public class UserRecoverableAuthIOException extends IOException {
	private final Intent intent;

	public UserRecoverableAuthIOException(Intent intent) {
		super("user action needed");
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
