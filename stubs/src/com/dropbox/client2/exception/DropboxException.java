package com.dropbox.client2.exception;

/** Stand-in for the Dropbox SDK v1 DropboxException, the base of the SDK's errors. */
public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
