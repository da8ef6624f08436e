package org.evvotor;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	final LoadingDialog dialog;

	CancelListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Cancels the engine, if there is one, before dismissing, which also finishes any owner activity.
	 */
	public final void onCancel(DialogInterface dialog) {
		if (this.dialog.engine != null) {
			this.dialog.engine.cancel();
		}
		this.dialog.dismiss();
	}
}
