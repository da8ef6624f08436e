package com.android.vending.licensing;

/** Stand-in for the licence library's ValidationException: a stored value that does not unobfuscate. */
public class ValidationException extends Exception {
	public ValidationException(String message) {
		super(message);
	}
}
