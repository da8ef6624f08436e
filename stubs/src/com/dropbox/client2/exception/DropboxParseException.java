package com.dropbox.client2.exception;

/** Stand-in for the Dropbox SDK v1 exception DropboxParseException (an answer that can't be read). */
public class DropboxParseException extends DropboxException {
	public DropboxParseException(String message) {
		super(message);
	}
}
