package com.dropbox.client2;

/** Stand-in for the Dropbox SDK v1 ProgressListener: a(bytes) is told the bytes sent so far. */
public abstract class f {
	public abstract void a(long bytes);
}
