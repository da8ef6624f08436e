/*
 * Dialog click listener whose handler is empty; it only keeps the activity reference.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;

	CancelDialogListener(AlicoidActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
