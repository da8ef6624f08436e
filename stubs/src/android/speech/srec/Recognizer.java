package android.speech.srec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AOSP's SREC speech recognizer (android.speech.srec.Recognizer, hidden and removed
 * from the platform). The SDK calls the grammar's native steps (SR_Grammar...) itself, as AOSP's
 * Grammar methods do, with recognizerHandle and setActiveGrammar for the recognizer's fields that
 * Grammar.setupRecognizer reads and sets. It has no acoustic models, so it recognizes
 * nothing: it consumes the 16-bit mono audio it is fed, finds where voicing starts and ends by its
 * level, and reports AOSP's events for that; an utterance ends in EVENT_NO_MATCH, and silence from
 * the start in EVENT_START_OF_UTTERANCE_TIMEOUT. Grammars keep the words put in their slots.
 */
public final class Recognizer {
	static final int EVENT_NO_MATCH = 1;
	static final int EVENT_STARTED = 3;
	static final int EVENT_START_OF_VOICING = 5;
	static final int EVENT_END_OF_VOICING = 6;
	static final int EVENT_START_OF_UTTERANCE_TIMEOUT = 9;
	static final int EVENT_NEED_MORE_AUDIO = 11;

	/** 16-bit samples whose root mean square is above this count as voicing. */
	private static final double VOICING_LEVEL = 1000;
	/** Bytes of audio at 11025 Hz: 5 s of silence before any voicing, 0.6 s of silence ending it. */
	private static final long START_TIMEOUT_BYTES = 5 * 22050, END_SILENCE_BYTES = 13230;

	private static final Map<Integer, List<String[]>> grammarWords = new HashMap<Integer, List<String[]>>();
	private static int nextHandle = 1;

	private final int handle;
	private final ArrayDeque<Integer> events = new ArrayDeque<Integer>();
	private Grammar activeGrammar;
	private boolean voicing;
	private boolean finished;
	private long silentBytes;

	public Recognizer(String configFile) throws IOException {
		handle = newHandle();
	}

	static synchronized int newHandle() {
		return nextHandle++;
	}

	static synchronized int newGrammar() {
		int grammar = newHandle();
		grammarWords.put(grammar, new ArrayList<String[]>());
		return grammar;
	}

	static synchronized void destroyGrammar(int grammar) {
		grammarWords.remove(grammar);
	}

	/** The native handle of the recognizer. */
	public static int recognizerHandle(Recognizer recognizer) {
		return recognizer.handle;
	}

	/** Sets the grammar up for the recognizer. */
	public static void SR_GrammarSetupRecognizer(int grammar, int recognizer) {
		words(grammar);
	}

	/** Makes the grammar the one the recognizer listens with. */
	public static void setActiveGrammar(Recognizer recognizer, Grammar grammar) {
		recognizer.activeGrammar = grammar;
	}

	/** Empties all slots of the grammar. */
	public static void SR_GrammarResetAllSlots(int grammar) {
		words(grammar).clear();
	}

	/** Adds a word with its tag to a slot of the grammar. */
	public static void SR_GrammarAddWordToSlot(int grammar, String slot, String word, String tag) {
		words(grammar).add(new String[] { slot, word, tag });
	}

	/** Compiles the grammar; it needs at least one word. */
	public static void SR_GrammarCompile(int grammar) {
		if (words(grammar).isEmpty()) {
			throw new IllegalStateException("grammar has no words");
		}
	}

	private static synchronized List<String[]> words(int grammar) {
		List<String[]> words = grammarWords.get(grammar);
		if (words == null) {
			throw new IllegalStateException("no such grammar: " + grammar);
		}
		return words;
	}

	/** Starts recognition with the active grammar. */
	public void start() {
		if (activeGrammar == null) {
			throw new IllegalStateException("no active grammar");
		}
		events.clear();
		voicing = false;
		finished = false;
		silentBytes = 0;
		events.add(EVENT_STARTED);
	}

	/** The next event: a queued one, else a request for more audio. */
	public int advance() {
		Integer event = events.poll();
		return event != null ? event : EVENT_NEED_MORE_AUDIO;
	}

	/** Consumes one buffer of audio from the stream and queues the events it gives. */
	public void putAudio(InputStream audio) throws IOException {
		if (finished) {
			return;
		}
		byte[] buffer = new byte[2048];
		int length = audio.read(buffer);
		if (length < 0) {
			finish(voicing ? EVENT_END_OF_VOICING : EVENT_NO_MATCH);
			return;
		}
		double sum = 0;
		int samples = length / 2;
		for (int i = 0; i < samples; i++) {
			int sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
			sum += (double) sample * sample;
		}
		boolean loud = samples > 0 && Math.sqrt(sum / samples) > VOICING_LEVEL;
		silentBytes = loud ? 0 : silentBytes + length;
		if (!voicing && loud) {
			voicing = true;
			events.add(EVENT_START_OF_VOICING);
		} else if (!voicing && silentBytes >= START_TIMEOUT_BYTES) {
			finished = true;
			events.add(EVENT_START_OF_UTTERANCE_TIMEOUT);
		} else if (voicing && silentBytes >= END_SILENCE_BYTES) {
			finish(EVENT_END_OF_VOICING);
		}
	}

	/** Ends the utterance: nothing in it can be recognized without models, so no match. */
	private void finish(int event) {
		finished = true;
		if (event == EVENT_END_OF_VOICING) {
			events.add(EVENT_END_OF_VOICING);
		}
		events.add(EVENT_NO_MATCH);
	}

	/** Number of results of the last utterance: none, as nothing is ever matched. */
	public int getResultCount() {
		return 0;
	}

	/** The value of a key (a tag variable, "conf") of a result; there are none. */
	public String getResult(int index, String key) {
		throw new IndexOutOfBoundsException("no result " + index);
	}

	/** Releases the recognizer. */
	public void destroy() {
		activeGrammar = null;
		events.clear();
	}

	/** A grammar of the recognizer, known by its native handle mGrammar. */
	public static final class Grammar {
		public int mGrammar;
		public Recognizer recognizer;

		public Grammar(Recognizer recognizer, String g2gFileName) throws IOException {
			this.recognizer = recognizer;
			mGrammar = newGrammar();
		}

		/** Releases the grammar. */
		public void destroy() {
			destroyGrammar(mGrammar);
		}
	}
}
