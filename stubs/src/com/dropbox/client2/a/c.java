package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception DropboxIOException (network or storage failure). */
public class c extends a_2 {
	public c(Exception cause) {
		super(String.valueOf(cause));
		initCause(cause);
	}
}
