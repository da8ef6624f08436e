/*
 * Stops the activity's speech recognizer, then sets the activity's recognitionActive flag to true.
 */
package com.zaltevan.alicoid;

final class StopListeningRunnable implements Runnable {
	final AlicoidActivity activity;
	StopListeningRunnable(AlicoidActivity activity) {
		this.activity = activity;
	}
	public final void run() {
		activity.speechRecognizer.stopListening();
		activity.recognitionActive = true;
	}
}
