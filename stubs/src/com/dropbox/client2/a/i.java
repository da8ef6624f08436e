package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 exception DropboxUnlinkedException (obfuscated name as the app calls it). */
public class i extends a_2 {
	public i(String message) {
		super(message);
	}
}
