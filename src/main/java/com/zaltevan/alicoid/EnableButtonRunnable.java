/*
 * Re-enables the activity's voice search button when run; the counterpart of
 * DisableButtonRunnable.
 */
package com.zaltevan.alicoid;

final class EnableButtonRunnable implements Runnable {
	final AlicoidActivity activity;
	EnableButtonRunnable(AlicoidActivity activity) {
		this.activity = activity;
	}
	public final void run() {
		activity.voiceSearchButton.setEnabled(true);
	}
}
