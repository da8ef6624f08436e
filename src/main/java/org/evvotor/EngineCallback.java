/*
 * Passes the engine's load outcome to the loading dialog by recording success or failure and the
 * callback time, so the dialog stays up for its minimum display time.
 */
package org.evvotor;

final class EngineCallback extends EngineLoadListener {

	final LoadingDialog dialog;

	EngineCallback(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	public final void onLoaded() {
		dialog.succeeded = true;
    	dialog.callbackTime = System.currentTimeMillis();
		// If more than 1500 ms have already passed, the dialog is dismissed now; otherwise its run
		// sleeps the rest, e.g. a callback at 400 ms sleeps 1100 ms.
		if (dialog.callbackTime - dialog.startTime > dialog.minDisplayMillis) {
			dialog.dismiss();
		} else {
			new Thread(dialog).start();
		}
	}

	public final void onFailed(Exception e) {
		dialog.succeeded = false;
    	dialog.callbackTime = System.currentTimeMillis();
		if (dialog.callbackTime - dialog.startTime > dialog.minDisplayMillis) {
			dialog.dismiss();
		} else {
			new Thread(dialog).start();
		}
	}}
