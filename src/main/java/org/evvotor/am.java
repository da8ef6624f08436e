package org.evvotor;

/**
 * Listener of a SpeechEngine utterance: c() when playback starts, a() when it completes,
 * a(Exception) when fetching or playing fails, b() when the engine is cancelled while speaking
 * and d() when there is nothing to say.
 */
public abstract class am {

	public void a() {
	}

	public void b() {
	}

	public void a(Exception e) {
	}

	public void c() {
	}

	public void d() {
	}
}
