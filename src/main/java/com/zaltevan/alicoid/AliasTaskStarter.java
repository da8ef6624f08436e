package com.zaltevan.alicoid;

final class AliasTaskStarter implements Runnable {
	final AlicoidActivity activity;
	
	AliasTaskStarter(AlicoidActivity activityObj) {
		this.activity = activityObj;
	}

	/**
	 * Each run creates a new task and executes it with no arguments.
	 */
	public final void run() {
		new SpeechRecognitionCheckTask(this.activity, (byte) 0).execute(new Void[0]);
	}
}
