/*
 * When speech starts, marks the activity as busy speaking and fades the logo in.
 */
package com.zaltevan.alicoid;

final class SpeechStartRunnable implements Runnable {
	final SpeechCallbacks owner;
	SpeechStartRunnable(SpeechCallbacks owner) {
		this.owner = owner;
	}
	public final void run() {
		owner.activity.iSpeechBusy = true;
		owner.activity.fadeInLogo();
	}
}
