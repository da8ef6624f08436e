package com.facebook.android;

/** Stand-in for the old Facebook Android SDK's DialogError (readable name, as FacebookActivity names it). */
public class DialogError extends com.a.a.a_2 {
	public DialogError(String message) {
		super(message);
	}
}
