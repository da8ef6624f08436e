/*
 * Each run builds a new SpeechRecognitionCheckTask for the activity with byte argument 0 and
 * executes it.
 */
package com.zaltevan.alicoid;

final class SpeechRecognitionCheckStarter implements Runnable {
	final AlicoidActivity activity;
	
	SpeechRecognitionCheckStarter(AlicoidActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		new SpeechRecognitionCheckTask(this.activity, (byte) 0).execute(new Void[0]);
	}
}
