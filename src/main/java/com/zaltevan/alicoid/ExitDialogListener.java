package com.zaltevan.alicoid;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	ExitDialogListener(AlicoidActivity activity) {
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		// Same steps as DismissFinishListener: dismiss first, then finish.
		dialog.dismiss();
		activity.finish(); // close this activity
	}
}
