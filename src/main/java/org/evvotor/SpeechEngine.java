package org.evvotor;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.evvotor.exception.InitializationException;
import org.evvotor.playback.SpeechPlayer;
import org.evvotor.playback.Synthesizer;
import org.evvotor.util.EnvironmentUtil;

/**
 * Online text-to-speech. Texts are spoken one after another: the audio of each is fetched from
 * the API, then played with a MediaPlayer on ApiConfig.streamType, soloed while it plays. The
 * SpeechListener given to speak hears onStarted() on start, onCompleted() on completion (at once
 * for a blank text), onFailed(Exception) on failure, onCancelled() when cancel stops it and onIdle()
 * when nothing is left to say.
 * 
 * @category Services
 */
public final class SpeechEngine {

	/**
	 * One shared instance, created by the first getInstance with a valid key.
	 */
	private static SpeechEngine instance;

	final Context context;
	AudioManager audioManager;
	final EngineEvents callbacks = new EngineEvents(this);
	SpeechListener listener;
	private final List<EngineLoadListener> loadListeners = new ArrayList<EngineLoadListener>();
	private final LinkedList<SpeechPlayer> queue = new LinkedList<SpeechPlayer>();
	private SpeechPlayer current;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SpeechEngine getInstance(Activity activity) throws InitializationException {
		String apiKey = EnvironmentUtil.getApiKey(activity);
		if (instance == null) {
			// Like the recognizer, the engine needs a key of exactly 32 characters.
			if (apiKey == null || apiKey.length() != 32) {
				throw new InitializationException();
			}
			instance = new SpeechEngine(activity);
		}
		return instance;
	}

	private SpeechEngine(Activity activity) {
		context = activity.getApplicationContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * The engine is ready once created, so a new listener hears onLoaded at once.
	 */
	public final void addListener(EngineLoadListener loadListener) {
		loadListeners.add(loadListener);
		loadListener.onLoaded();
	}

	public final void removeListener(EngineLoadListener loadListener) {
		loadListeners.remove(loadListener);
	}

	/**
	 * Queues a text to be spoken in the given voice, behind any text still speaking.
	 */
	public final synchronized void speak(String text, String voice, SpeechListener listener) {
		this.listener = listener;
		if (text == null || text.trim().length() == 0) {
			listener.onCompleted();
			return;
		}
		queue.add(new SpeechPlayer(text, voice));
		if (current == null) {
			next();
		}
	}

	/**
	 * Drops the queued texts and stops the one speaking, if any.
	 */
	public final synchronized void cancel() {
		queue.clear();
		if (current != null) {
			audioManager.setStreamSolo(current.streamType, false);
			current = null;
			stopPlayer();
			callbacks.onEvent(2);
		}
	}

	/**
	 * Reports a failure of the current text and goes on with the next.
	 */
	final void notifyError(ErrorType type, Exception e) {
		synchronized (this) {
			current = null;
			stopPlayer();
		}
		listener.onFailed(e);
		for (EngineLoadListener loadListener : new ArrayList<EngineLoadListener>(loadListeners)) {
			loadListener.onFailed(e);
		}
		next();
	}

	/**
	 * Called through callbacks when the current text has played to its end.
	 */
	final void completed() {
		synchronized (this) {
			current = null;
			stopPlayer();
		}
		listener.onCompleted();
		next();
	}

	private synchronized void next() {
		if (current != null) {
			return;
		}
		if (queue.isEmpty()) {
			callbacks.onEvent(3);
			return;
		}
		final SpeechPlayer player = queue.poll();
		current = player;
		SpeechPlayer.instance = player;
		new Thread("SpeechEngine fetch") {
			public void run() {
				try {
					new Synthesizer(player).synthesize(context);
				} catch (Exception e) {
					if (player == current) {
						notifyError(ErrorType.FETCH_FAILURE, e);
					}
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						play(player);
					}
				});
			}
		}.start();
	}

	private synchronized void play(SpeechPlayer player) {
		if (player != current) {
			// cancelled while its audio was fetched
			return;
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		SpeechPlayer.mediaPlayer = mediaPlayer;
		mediaPlayer.setAudioStreamType(player.streamType);
		mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
		mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
		try {
			mediaPlayer.setDataSource(player.filePath);
			mediaPlayer.prepare();
		} catch (Exception e) {
			notifyError(ErrorType.PLAY_FAILURE, e);
			return;
		}
		audioManager.setStreamSolo(player.streamType, true);
		player.busy = true;
		mediaPlayer.start();
		callbacks.onEvent(0);
	}

	private void stopPlayer() {
		MediaPlayer mediaPlayer = SpeechPlayer.mediaPlayer;
		if (mediaPlayer != null) {
			SpeechPlayer.mediaPlayer = null;
			if (SpeechPlayer.instance != null) {
				SpeechPlayer.instance.busy = false;
			}
			mediaPlayer.release();
		}
	}
}
