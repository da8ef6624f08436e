/*
 * Timer task that stops the session only if its recorder exists, is initialized, and is still
 * recording when the timer fires; otherwise it does nothing.
 */
package org.evvotor;

import android.media.AudioRecord;

import java.util.TimerTask;

final class StateCheckTask extends TimerTask
{
    final RecognitionSession owner;

    StateCheckTask(RecognitionSession session) {
		super();
		this.owner = session;
	}

	public final void run() {
        if(owner.recorder != null) {
			if(owner.recorder.getState() == AudioRecord.STATE_INITIALIZED && owner.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				owner.stop();
			}
		}
	}
}
