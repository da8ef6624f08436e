/*
 * After speech is cancelled, clears the busy flag, turns Bluetooth SCO off if it is active and
 * fades out the logo.
 */
package com.zaltevan.alicoid;

final class SpeechResetRunnable implements Runnable {
	final SpeechCallbacks owner;
	SpeechResetRunnable(SpeechCallbacks owner) {
		this.owner = owner;
	}
	public final void run() {
		owner.activity.iSpeechBusy = false;		
		if (owner.activity.bluetoothScoActive)
			owner.activity.setBluetoothSco(false);
		owner.activity.fadeOutLogo();
	}
}
