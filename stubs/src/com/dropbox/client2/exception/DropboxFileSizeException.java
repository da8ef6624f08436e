package com.dropbox.client2.exception;

/** Stand-in for the Dropbox SDK v1 exception DropboxFileSizeException (a file too big to upload). */
public class DropboxFileSizeException extends DropboxException {
	public DropboxFileSizeException(String message) {
		super(message);
	}
}
