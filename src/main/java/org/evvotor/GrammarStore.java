package org.evvotor;

import android.content.Context;
import android.speech.srec.Recognizer;
import android.speech.srec.Recognizer.Grammar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Word-list recognition on the device: RecognizerThread listens with a grammar made of the words
 * added through SpeechRecognizerImpl.addWords, and the events go to the listener.
 */
final class GrammarStore implements SpeechRecognizer {

	static GrammarStore instance;

	final Context context;
	/** The word list: the phrases the grammar is built from. */
	final List<String> words = new CopyOnWriteArrayList<String>();
	/** Folder of the recognizer's parameter file. */
	final String dataDir = "/system/usr/srec/config/en.us";
	volatile SessionListener listener;
	volatile boolean stopped;
	Recognizer recognizer;
	Grammar grammar;
	boolean playFeedback = true;
	private RecognizerThread thread;

	GrammarStore(Context context) {
		this.context = context;
	}

	@Override
	public void start() {
		if (thread == null || !thread.isAlive()) {
			thread = new RecognizerThread(this);
			thread.start();
		}
	}

	/** The word list has only the one mode. */
	@Override
	public void setMode(RecognitionMode mode) {
	}

	@Override
	public void recognize(RecognitionRequest request) {
		listener = new RequestListener(request);
		request.onStart();
		start();
	}

	@Override
	public void stop() {
		stopped = true;
	}

	@Override
	public void cancel() {
		stopped = true;
		notifyEvent(SessionEvent.RECOGNITION_CANCELED, null);
	}

	void notifyEvent(SessionEvent event, Object args) {
		new CallbackThread(this, "GrammarEvent", event, args).start();
	}

	/** The variants of a phrase: its alternatives separated by '|', e.g. "call home|ring home". */
	void expandPhrase(String phrase, List<String> expansions) {
		for (String variant : phrase.split("\\|")) {
			if (variant.trim().length() > 0) {
				expansions.add(variant.trim());
			}
		}
	}

	/** The recognizer's best result: the V value of the matched variant, with its confidence. */
	void deliverResult() {
		RecognitionResult result = new RecognitionResult("", 0f);
		if (recognizer.getResultCount() > 0) {
			result = new RecognitionResult(recognizer.getResult(0, "V"),
					Float.parseFloat(recognizer.getResult(0, "conf")));
		}
		notifyEvent(SessionEvent.RECOGNITION_COMPLETE, result);
	}
}
