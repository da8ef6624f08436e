package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception DropboxFileSizeException (obfuscated name as the app calls it). */
public class b extends a_2 {
	public b(String message) {
		super(message);
	}
}
