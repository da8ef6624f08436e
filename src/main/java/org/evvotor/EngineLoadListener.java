package org.evvotor;

/**
 * Told by the SpeechEngine whether it has loaded.
 */
public abstract class EngineLoadListener {

	public void onLoaded() {
	}

	public void onFailed(Exception e) {
	}
}
