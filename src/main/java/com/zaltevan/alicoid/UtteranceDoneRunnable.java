/*
 * After speech completes, reports the fixed utterance id to the activity first. Then it turns
 * Bluetooth SCO off if it is active, clears the busy flag and fades out the logo.
 */
package com.zaltevan.alicoid;

final class UtteranceDoneRunnable implements Runnable {
	final SpeechCallbacks owner;
	UtteranceDoneRunnable(SpeechCallbacks owner) {
		this.owner = owner;
	}
	public final void run() {
		owner.activity.onUtteranceCompleted("alicoid talking");
		if (owner.activity.bluetoothScoActive)
			owner.activity.setBluetoothSco(false);
		owner.activity.iSpeechBusy = false;
		owner.activity.fadeOutLogo();
	}
}
