package org.evvotor;

/**
 * How the recognizer listens: FREEFORM_DISABLED recognizes only the words added to the word list,
 * FREEFORM_DICTATION sends free speech to the voice API.
 */
public enum RecognitionMode {
	FREEFORM_DISABLED, FREEFORM_DICTATION;
}
