package org.evvotor;

/**
 * Kinds of SpeechEngine failures.
 */
public enum ErrorType {
	FETCH_FAILURE, PLAY_FAILURE
}
