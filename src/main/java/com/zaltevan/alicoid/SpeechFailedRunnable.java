/*
 * After a speech failure, clears the busy flag, turns Bluetooth SCO off if it is active and fades
 * out the logo.
 */
package com.zaltevan.alicoid;

final class SpeechFailedRunnable implements Runnable {
	final SpeechCallbacks owner;
	SpeechFailedRunnable(SpeechCallbacks owner) {
		this.owner = owner;
	}
	public final void run() {
		owner.activity.iSpeechBusy = false;		
		if (owner.activity.bluetoothScoActive)
			owner.activity.setBluetoothSco(false);
		owner.activity.fadeOutLogo();
	}
}
