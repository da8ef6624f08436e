/*
 * Disables the activity's voice search button when run, so the change can be posted to a handler.
 */
package com.zaltevan.alicoid;

final class DisableButtonRunnable implements Runnable {
	final AlicoidActivity activity;
	DisableButtonRunnable(AlicoidActivity activity) {
		this.activity = activity;
	}
	public final void run() {
		activity.voiceSearchButton.setEnabled(false);
	}
}
