package com.dropbox.client2.session;

/** Stand-in for the Dropbox SDK v1 app key pair (the app's own key and secret). */
public class AppKeyPair {
	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
