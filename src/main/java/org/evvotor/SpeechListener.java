package org.evvotor;

/**
 * Listener of a SpeechEngine utterance: onStarted() when playback starts, onCompleted() when it
 * completes, onFailed(Exception) when fetching or playing fails, onCancelled() when the engine is
 * cancelled while speaking and onIdle() when there is nothing to say.
 */
public abstract class SpeechListener {

	public void onCompleted() {
	}

	public void onCancelled() {
	}

	public void onFailed(Exception e) {
	}

	public void onStarted() {
	}

	public void onIdle() {
	}
}
