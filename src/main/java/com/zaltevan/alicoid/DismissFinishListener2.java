package com.zaltevan.alicoid;

import android.content.DialogInterface;

final class DismissFinishListener2 implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	DismissFinishListener2(AlicoidActivity activity) {
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before the activity finishes, so it is not left attached.
		dialog.dismiss();
		activity.finish(); // finish the activity
	}
}
