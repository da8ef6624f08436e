package com.android.vending.licensing.util;

/** Stand-in for the licence library's Base64DecoderException: input that is not Base64. */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
