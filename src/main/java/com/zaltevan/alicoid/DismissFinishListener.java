/*
 * Click handler that dismisses the dialog first and then finishes the activity, whichever button
 * was pressed.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	
	DismissFinishListener(AlicoidActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.finish();
	}
}
