package com.zaltevan.alicoid;

public final class ActivityResetCallback implements Callback {
	private AlicoidActivity activity;
	private boolean enabled;
	final AlicoidActivity currentActivity;

	public ActivityResetCallback(AlicoidActivity currentActivity, AlicoidActivity activity) {
		this.currentActivity = currentActivity;
        this.activity = activity;
        this.enabled = true;
    }

    /**
     * Reloads preferences and clears speakingListener. It then sets waitingForReply to enabled,
     * which the constructor always makes true.
     */
    @Override
    public final void onCallback() {
        this.activity.reloadPreferences();
        this.activity.speakingListener = null;
        this.activity.dataHandler.waitingForReply = this.enabled;
    }
}
