package com.a.a;

/** Stand-in for the old Facebook Android SDK's DialogError (obfuscated name). */
public class a_2 extends Throwable {
	public a_2(String message) {
		super(message);
	}
}
