/*
 * Speak button handler: starts recognition on the shared recognizer for the dialog's context, only
 * logging an initialization failure and leaving the dialog open.
 */
package org.evvotor.playback;

import android.util.Log;
import android.view.View;

import org.evvotor.SpeechRecognizerImpl;
import org.evvotor.exception.InitializationException;

final class SpeakClickListener implements View.OnClickListener
{
	final RecognizerDialog dialog;
	
	SpeakClickListener(RecognizerDialog dialog)
	{
		this.dialog = dialog;
	}
	
	
	public final void onClick(View v)
	{
		try
		{
			SpeechRecognizerImpl.getInstance(dialog.context).start();
		}
		catch (InitializationException e)
		{
			Log.e(RecognizerDialog.TAG, e.getMessage(), e);
		}
	}
}
