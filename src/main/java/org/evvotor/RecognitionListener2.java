package org.evvotor;

/**
 * Told by the SpeechEngine whether it has loaded.
 */
public abstract class RecognitionListener2 {

	public void onLoaded() {
	}

	public void onFailed(Exception e) {
	}
}
