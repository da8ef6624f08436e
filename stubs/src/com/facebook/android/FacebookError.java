package com.facebook.android;

/** Stand-in for the old Facebook Android SDK's FacebookError (readable name, as FacebookActivity names it). */
public class FacebookError extends com.a.a.e {
	public FacebookError(String message) {
		super(message);
	}
}
