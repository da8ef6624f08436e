/*
 * On a media player error, turns off solo mode on the configured stream and reports a PLAY_FAILURE
 * to the engine, with the what and extra codes in the message.
 */
package org.evvotor;

import android.media.MediaPlayer;

import org.evvotor.playback.ApiConfig;

/**
 * The {@link android.media.MediaPlayer.OnErrorListener OnErrorListener} used
 * by a SpeechEngine instance.
 * 
 * @hide
 */
final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

	final SpeechEngine engine;

	PlaybackErrorListener(SpeechEngine engine) {
		this.engine = engine;
	}

	public final boolean onError(MediaPlayer player, int what, int extra) {
		engine.audioManager.setStreamSolo(ApiConfig.streamType, false);
		engine.notifyError(ErrorType.PLAY_FAILURE, new Exception(
				"MediaPlayer Error: (" + what + "," + extra + ")"));
		// Returning true marks the error as handled, so MediaPlayer does not also call its
		// completion listener.
		return true;
	}
}
