/*
 * A Runnable that does nothing when run, for use where one is required.
 */
package com.zaltevan.alicoid;

final class NoOpRunnable implements Runnable {
	final AlicoidActivity activity;
	NoOpRunnable(AlicoidActivity activity) {
		this.activity = activity;
	}
	public final void run() {
		// intentionally does nothing
	}
}
