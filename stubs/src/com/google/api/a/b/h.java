package com.google.api.a.b;

import java.io.File;

/** Stand-in for google-http-client's FileContent: a file's bytes with their type, to upload. */
public class h {
	public final String a;
	public final File b;

	public h(String type, File file) {
		this.a = type;
		this.b = file;
	}
}
