/*
 * Receives speech playback events from the org.evvotor listener and forwards each one as a
 * Runnable posted to the activity's uiHandler. There, the busy flag, Bluetooth SCO and logo state
 * are updated.
 */
package com.zaltevan.alicoid;

import android.util.Log;

final class SpeechCallbacks extends org.evvotor.SpeechListener {
	final AlicoidActivity activity;
	SpeechCallbacks(AlicoidActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onCompleted() {
		activity.uiHandler.post(new UtteranceDoneRunnable(this));
	}
	@Override
	public final void onCancelled() {
		activity.uiHandler.post(new SpeechResetRunnable(this));
	}
	@Override
	public final void onFailed(Exception e) {
		// After logging and printing the stack trace, the failure gets the same reset as cancel
		// and idle, through SpeechFailedRunnable.
		Log.e("alicoid", "onPlayFailed");
		e.printStackTrace();
		activity.uiHandler.post(new SpeechFailedRunnable(this));
	}
	@Override
	public final void onStarted() {
		activity.uiHandler.post(new SpeechStartRunnable(this));
	}
	@Override
	public final void onIdle() {
		activity.uiHandler.post(new SpeechIdleRunnable(this));
	}
}
