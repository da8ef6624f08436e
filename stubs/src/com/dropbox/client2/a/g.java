package com.dropbox.client2.a;

/** Stand-in for the Dropbox SDK v1 DropboxServerException: b = HTTP status, a = error body. */
public class g extends a_2 {
	public final int b;
	public final h a;

	public g(int status, h body) {
		super(status + " " + body.a);
		this.b = status;
		this.a = body;
	}
}
