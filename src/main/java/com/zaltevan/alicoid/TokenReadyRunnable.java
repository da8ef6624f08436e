/*
 * Delivers a fetched token to the activity that owns the task, through handleLicenseResult.
 */
package com.zaltevan.alicoid;

final class TokenReadyRunnable implements Runnable {
	private final String token;
	final TokenFetchTask task;
	TokenReadyRunnable(TokenFetchTask task, String token) {
		this.task = task;
		this.token = token;
	}
	public final void run() {
		task.activity.handleLicenseResult(token);
	}
}
