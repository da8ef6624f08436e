package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception DropboxParseException (obfuscated name as the app calls it). */
public class d extends a_2 {
	public d(String message) {
		super(message);
	}
}
