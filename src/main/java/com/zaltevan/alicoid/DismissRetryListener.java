/*
 * Handles a dialog click by closing the dialog and then starting the activity's license account
 * fetch again, whichever button was pressed.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;

final class DismissRetryListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	DismissRetryListener(AlicoidActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.fetchLicenseAccount(); // retry fetchLicense
	}
}
