/*
 * Closes the activity when run, so the finish can be posted to a handler.
 */
package com.zaltevan.alicoid;

final class FinishRunnable implements Runnable {
	final AlicoidActivity activity;
	FinishRunnable(AlicoidActivity activity) {
		this.activity = activity;
	}
	public final void run() {
		activity.finish();
	}
}
