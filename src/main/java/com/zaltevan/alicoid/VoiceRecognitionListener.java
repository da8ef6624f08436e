/*
 * Receives speech recognizer callbacks and mirrors them on the activity's mic button: recording
 * when ready, level updates from input loudness, waiting after speech ends, and enabled again on
 * error. Recognized phrases are stored in a field and handed to the activity through a
 * ResultsPoster posted to its UI handler. An error also finishes the activity when its fromService
 * flag is set.
 */
package com.zaltevan.alicoid;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.zaltevan.alicoid.resources.Raw;
import com.zaltevan.alicoid.ui.AlicoidButton;

import java.util.ArrayList;

/**
 * {@link RecognitionListener} that forwards speech recognition events to the activity and its mic button.
 */
public class VoiceRecognitionListener implements RecognitionListener {


	private static final String TAG = VoiceRecognitionListener.class.getSimpleName();
	/**
	 * Replaced on each onResults call; ResultsPoster reads whatever it holds when it runs.
	 */
	ArrayList<String> results;
	AlicoidActivity activity;
	private AlicoidButton micButton;

	public VoiceRecognitionListener(
            AlicoidActivity activity) {
		this.activity = activity;
		micButton = activity.voiceSearchButton;
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		// A new player is created for every beep, and only when beeps are enabled; it is released
		// when the beep ends.
		if (activity.beepEnabled) {
			MediaPlayer ready = MediaPlayer.create(activity, Raw.ready);
			ready.setOnCompletionListener(MediaPlayer::release);
			ready.start();
		}
		//switch to recording state
		activity.voiceSearchButton.setRecording(true);
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {

		// Called repeatedly while listening; the button receives the raw dB level.
		activity.voiceSearchButton.setRmsdB(rmsdB);
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		//show searching animation
		activity.voiceSearchButton.setWaiting(true);
	}

	@Override
	public void onError(int error) {

		Log.e(TAG, "alicoid error " + error);
		// Only ERROR_RECOGNIZER_BUSY gets extra handling, asking the activity to post its pending
		// state; every other code is only logged and then reaches the button reset below.
		switch (error) {
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				activity.postPendingState();
				break;
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
				break;
			case SpeechRecognizer.ERROR_NETWORK:
				break;
			case SpeechRecognizer.ERROR_NO_MATCH:
				break;
			case SpeechRecognizer.ERROR_SERVER:
				break;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				break;
			default:
				break;
		}
		//switch off animation
		activity.voiceSearchButton.setEnabled(true);
		if (activity.fromService) {
			activity.finish();
		}
	}

	@Override
	public void onResults(Bundle results) {
		// RESULTS_RECOGNITION holds the candidate phrases; posting moves their handling onto the
		// UI handler's thread.
		this.results = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		activity.uiHandler.post(new ResultsPoster(this));
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle event) {
		String description = eventType + ": " + event.toString();
	}
}
