/*
 * Handles the cancel button of a transfer task's progress dialog by dismissing that dialog, then
 * ending the activity with a canceled result.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final DropboxTransferTask task;
	private final Activity activity;

	CancelClickListener(DropboxTransferTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		task.progressDialog.dismiss();
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
