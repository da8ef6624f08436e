package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception DropboxPartialFileException (obfuscated name as the app calls it). */
public class e extends a_2 {
	public e(String message) {
		super(message);
	}
}
