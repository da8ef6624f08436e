package com.dropbox.client2.a;

/** Stand-in for the error body of a Dropbox SDK v1 server error: a = error, b = userError. */
public class h {
	public final String a;
	public final String b;

	public h(String error, String userError) {
		this.a = error;
		this.b = userError;
	}
}
