package com.facebook.android;

/** Stand-in for the old Facebook Android SDK's FacebookError (an error that Facebook answered). */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
