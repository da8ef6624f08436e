package android.speech.srec;

import java.io.IOException;

/**
 * Stand-in for AOSP SREC's Recognizer.Grammar (obfuscated name as the SDK calls it): a grammar of
 * recognizer b, known by its native handle a.
 */
public final class a_2 {
	public int a;
	public Recognizer b;

	public a_2(Recognizer recognizer, String g2gFileName) throws IOException {
		b = recognizer;
		a = Recognizer.newGrammar();
	}

	/** Releases the grammar. */
	public void a() {
		Recognizer.destroyGrammar(a);
	}
}
