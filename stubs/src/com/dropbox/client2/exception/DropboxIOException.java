package com.dropbox.client2.exception;

/** Stand-in for the Dropbox SDK v1 exception DropboxIOException (network or storage failure). */
public class DropboxIOException extends DropboxException {
	public DropboxIOException(Exception cause) {
		super(String.valueOf(cause));
		initCause(cause);
	}
}
