/*
 * Starts the activity's speech recognizer with the recognition intent captured at construction, so
 * the start can be posted to a handler.
 */
package com.zaltevan.alicoid;

import android.content.Intent;

final class StartListeningRunnable implements Runnable {
	private final Intent intent;
	final AlicoidActivity activity;
	StartListeningRunnable(AlicoidActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	public final void run() {
		activity.speechRecognizer.startListening(intent);
	}
}
