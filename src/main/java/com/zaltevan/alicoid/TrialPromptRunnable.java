/*
 * Runnable that reports the result "trial" to the task's activity through handleLicenseResult.
 */
package com.zaltevan.alicoid;

final class TrialPromptRunnable implements Runnable {
	private final SpeechRecognitionCheckTask task;

	TrialPromptRunnable(SpeechRecognitionCheckTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.activity.handleLicenseResult("trial");
	}
}
