package org.evvotor.exception;

/**
 * A recognition could not be carried out.
 */
public final class RecognitionException extends Exception {

	public RecognitionException(String message) {
		super(message);
	}
}
