package org.evvotor.exception;

/**
 * No speech began before the recognizer's timeout.
 */
public final class SpeechTimeoutException extends Exception {

	public SpeechTimeoutException(String message) {
		super(message);
	}
}
