/*
 * Sends a click on the loading dialog's Cancel button to Dialog.cancel, which runs the dialog's
 * cancel listener.
 */
package org.evvotor;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	final LoadingDialog dialog;

	CancelClickListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		this.dialog.cancel();
	}
}
