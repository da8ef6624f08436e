/*
 * Runs session and dialog actions on the given looper, chosen by message code: 0 finishes and
 * dismisses the current recognizer dialog, 1 updates session state, 2 refreshes the display, and 3
 * sets the level.
 */
package org.evvotor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.evvotor.playback.RecognizerDialog;

final class ControlHandler extends Handler
{
    final RecognitionSession owner;

    ControlHandler(RecognitionSession session, Looper mainLooper) {
		super(mainLooper);
		this.owner = session;
	}

	@Override
	public final void handleMessage(Message message) {
    	if (message.what == 0) {
			RecognizerDialog.current().finishDisplay();
			RecognizerDialog.current().dismiss();
		} else if(message.what == 1) {
			owner.updateSessionStateIfNeeded();
		} else if(message.what == 2) {
			RecognizerDialog.current().updateDisplay();
		} else if(message.what == 3) {
			// Only code 3 checks for a current dialog; with none, the level in arg1 is dropped.
			if(RecognizerDialog.current() != null) {
				RecognizerDialog.current().setLevel(message.arg1);
            }
		}
	}
}
