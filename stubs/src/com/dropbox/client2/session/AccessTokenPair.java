package com.dropbox.client2.session;

/** Stand-in for the Dropbox SDK v1 access token pair (key and secret of a signed-in session). */
public class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
