/*
 * When playback completes, turns off solo mode on the configured stream and hands the completion
 * event to the engine callbacks on a new CompletionNotifier thread.
 */
package org.evvotor;

import android.media.MediaPlayer;

import org.evvotor.playback.ApiConfig;

/**
 * The {@link android.media.MediaPlayer.OnCompletionListener
 * OnCompletionListener} used by a SpeechEngine instance.
 * 
 * @hide
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	final SpeechEngine engine;

	PlaybackCompletionListener(SpeechEngine engine) {
		this.engine = engine;
	}

	public final void onCompletion(MediaPlayer player) {
		engine.audioManager.setStreamSolo(ApiConfig.streamType, false);
		// A new thread is needed for each completion, because a Java thread can only be started
		// once.
		new CompletionNotifier(this, "OnCompletion").start();
	}
}
