package com.dropbox.client2.exception;

/** Stand-in for the Dropbox SDK v1 DropboxServerException: error = HTTP status, body = error body. */
public class DropboxServerException extends DropboxException {
	public final int error;
	public final Error body;

	public DropboxServerException(int status, Error body) {
		super(status + " " + body.error);
		this.error = status;
		this.body = body;
	}

	/** The error body of a server error. */
	public static class Error {
		public final String error;
		public final String userError;

		public Error(String error, String userError) {
			this.error = error;
			this.userError = userError;
		}
	}
}
