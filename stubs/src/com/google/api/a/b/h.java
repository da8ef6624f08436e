package com.google.api.a.b;

import java.io.File;

/** Stand-in for google-http-client's FileContent: a file to upload (its type is the metadata's). */
public class h {
	public final File b;

	public h(String type, File file) {
		this.b = file;
	}
}
