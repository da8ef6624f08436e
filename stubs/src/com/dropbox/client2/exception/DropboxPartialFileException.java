package com.dropbox.client2.exception;

/** Stand-in for the Dropbox SDK v1 exception DropboxPartialFileException (a transfer cut short). */
public class DropboxPartialFileException extends DropboxException {
	public DropboxPartialFileException(String message) {
		super(message);
	}
}
