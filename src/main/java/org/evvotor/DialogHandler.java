/*
 * Shows a dialog on the framework activity for each message, using the message code as the dialog
 * id.
 */
package org.evvotor;

import android.os.Handler;
import android.os.Message;

final class DialogHandler extends Handler
{
    final iSpeechFramework activity;

    DialogHandler(iSpeechFramework framework) {
		this.activity = framework;
	}

	@Override
	public final void handleMessage(Message message)
	{
		activity.showDialog(message.what);
	}
}
