/*
 * When run, hands the listener's latest recognition results to the activity; it is posted to the
 * UI handler.
 */
package com.zaltevan.alicoid;

final class ResultsPoster implements Runnable {

	final VoiceRecognitionListener listener;

	ResultsPoster(VoiceRecognitionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {

		listener.activity.handleSpeechResult(listener.results);
	}
}
