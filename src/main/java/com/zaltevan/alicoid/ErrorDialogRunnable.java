/*
 * Shows an alert dialog with a single OK button, taking its title and message from the string
 * resource ids given at construction.
 */
package com.zaltevan.alicoid;

import android.app.AlertDialog;

final class ErrorDialogRunnable implements Runnable {
	private final int messageResId;
	private final int titleResId;
	final AlicoidActivity activity;
	ErrorDialogRunnable(AlicoidActivity activity, int titleResId, int messageResId) {
		this.activity = activity;
		this.titleResId = titleResId;
		this.messageResId = messageResId;
	}
	/**
	 * The OK button has no listener, so pressing it only closes the dialog; the title goes in as a
	 * resource id, while the message and button text are resolved through the activity first.
	 */
	public final void run() {
		// Build a dialog with an OK button.
		new AlertDialog.Builder(activity.getContext())
				.setTitle(titleResId)
				.setMessage(activity.getString(messageResId))
				.setPositiveButton(
						activity.getString(com.zaltevan.alicoid.resources.Strings.ok), null)
						.show();
	}
}
