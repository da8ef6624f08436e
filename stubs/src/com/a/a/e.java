package com.a.a;

/** Stand-in for the old Facebook Android SDK's FacebookError (obfuscated name). */
public class e extends RuntimeException {
	public e(String message) {
		super(message);
	}
}
