/*
 * Runs on its own named thread and passes event code 1 to the engine's callbacks, away from the
 * media player's callback thread.
 */
package org.evvotor;

import android.os.HandlerThread;

final class CompletionNotifier extends HandlerThread {

	final PlaybackCompletionListener listener;

	CompletionNotifier(PlaybackCompletionListener listener, String name) {
		super(name);
		this.listener = listener;
	}

	public final void run() {
		listener.engine.callbacks.onEvent(1);
	}

}
