package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception DropboxException (obfuscated name as the app calls it). */
public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
