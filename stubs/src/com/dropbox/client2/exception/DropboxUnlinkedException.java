package com.dropbox.client2.exception;

/** Stand-in for the Dropbox SDK v1 exception DropboxUnlinkedException (a session that is not signed in). */
public class DropboxUnlinkedException extends DropboxException {
	public DropboxUnlinkedException(String message) {
		super(message);
	}
}
