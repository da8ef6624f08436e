package org.evvotor;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.evvotor.playback.RecognizerDialog;

/**
 * Free-form recognition: records the microphone (RecordingTask), encodes the audio to AMR
 * (EncoderThread) and sends it to the voice API (PipeThread). Recording runs while the recognizer
 * dialog (RecognizerDialog) is shown; the outcome goes to the listener.
 */
final class RecognitionSession implements SpeechRecognizer {

	/** Encoded chunks are sent while recording goes on, rather than all at its end. */
	static boolean streamingEnabled = true;

	final Context context;
	final Handler handler;
	/** The queue the recording fills and the encoder drains. */
	final BlockingQueue<AudioChunk> audioQueue = new LinkedBlockingQueue<AudioChunk>();
	volatile RecordingTask recordingState;
	volatile PipeThread pipeThread;
	AudioRecord recorder;
	volatile SessionListener listener;
	RecognitionMode mode = RecognitionMode.FREEFORM_DICTATION;
	private RecognitionRequest request;

	/** Bytes per read: 100 ms of 8 kHz 16-bit audio (a multiple of 4). */
	int bufferSize = 1600;
	boolean detectSilence = true;
	long silenceStart = -1;
	int loudChunks = 0;
	boolean hapticsEnabled = true;

	private RecognitionSession(Context context) {
		this.context = context;
		this.handler = new ControlHandler(this, Looper.getMainLooper());
	}

	static RecognitionSession create(Context context) {
		return new RecognitionSession(context);
	}

	@Override
	public void setMode(RecognitionMode mode) {
		this.mode = mode;
	}

	@Override
	public void recognize(RecognitionRequest request) {
		this.request = request;
		this.listener = new RequestListener(request);
		start();
	}

	/**
	 * Opens the recognizer dialog when it is not showing (its Speak button comes back here);
	 * otherwise starts recording, unless a recording is under way.
	 */
	@Override
	public void start() {
		RecognizerDialog display = RecognizerDialog.current();
		if (display == null || !display.isShowing()) {
			context.startActivity(new Intent(context, iSpeechFramework.class).putExtra("type", 0)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		if (recordingState != null && recordingState.isRecording()) {
			return;
		}
		if (request != null) {
			request.onStart();
		}
		recordingState = new RecordingTask(this);
		recordingState.execute();
		new EncoderThread(this).start();
	}

	/** Ends recording; what was recorded is still recognized. */
	@Override
	public void stop() {
		if (recordingState != null) {
			recordingState.requestStop();
		}
	}

	/** Ends recording and drops the recognition. */
	@Override
	public void cancel() {
		if (recordingState != null) {
			recordingState.requestCancel();
			recordingState.cancel(false);
			postEvent(SessionEvent.RECORDING_CANCELED, null);
			postEvent(SessionEvent.RECOGNITION_CANCELED, null);
		}
	}

	/** Clears the silence detection before a recording. */
	void reset() {
		audioQueue.clear();
		silenceStart = -1;
		loudChunks = 0;
	}

	/** Called on the recording thread when the speaker has gone silent. */
	void onSilence() {
		handler.sendEmptyMessage(1);
	}

	void updateSessionStateIfNeeded() {
		if (recordingState != null && recordingState.isRecording()) {
			recordingState.requestStop();
		}
	}

	void postEvent(SessionEvent event, Object args) {
		new NotifyThread(this, "SessionEvent", event, args).start();
	}

	/** The voice API's answer (or the failure to get one): to the listener, then the dialog closes. */
	void onRecognized(RecognitionResult result, Exception error) {
		if (result != null) {
			postEvent(SessionEvent.RECOGNITION_COMPLETE, result);
		} else {
			postEvent(SessionEvent.ERROR, error);
		}
		handler.sendEmptyMessage(0);
	}
}
