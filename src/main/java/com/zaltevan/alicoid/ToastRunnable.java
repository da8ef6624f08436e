/*
 * Shows the stored message as a short toast, using the activity's application context rather than
 * the activity itself.
 */
package com.zaltevan.alicoid;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final DriveActivity activity;

	private final String message;

	ToastRunnable(final DriveActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(activity.getApplicationContext(), message,
				Toast.LENGTH_SHORT).show();
	}
}
