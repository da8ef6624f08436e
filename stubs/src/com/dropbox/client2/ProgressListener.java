package com.dropbox.client2;

/** Stand-in for the Dropbox SDK v1 ProgressListener: onProgress(bytes) is told the bytes sent so far. */
public abstract class ProgressListener {
	public abstract void onProgress(long bytes);
}
