package org.evvotor.playback;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Sound cues and vibration of the recognizers.
 */
public final class Haptics {

	private static Haptics instance;
	private final Context context;
	private ToneGenerator tones;

	private Haptics(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Haptics getInstance(Context context) {
		if (instance == null) {
			instance = new Haptics(context);
		}
		return instance;
	}

	/** Plays the start (1) or the end (0) cue, 300 ms long, on the SDK's stream. */
	public synchronized void play(int cue) {
		if (tones == null) {
			tones = new ToneGenerator(ApiConfig.streamType, ToneGenerator.MAX_VOLUME);
		}
		tones.startTone(cue == 1 ? ToneGenerator.TONE_PROP_BEEP : ToneGenerator.TONE_PROP_ACK, 300);
	}

	/** Vibrates briefly: 100 ms for kind 0, longer for higher kinds. */
	public void vibrate(int kind) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(100L * (kind + 1));
		}
	}
}
