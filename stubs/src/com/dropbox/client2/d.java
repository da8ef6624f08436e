package com.dropbox.client2;

/** Stand-in for the Dropbox SDK v1 DropboxLink: a = the share URL. */
public class d {
	public final String a;

	d(String url) {
		this.a = url;
	}
}
