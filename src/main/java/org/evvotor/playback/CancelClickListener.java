/*
 * Cancel button handler: asks the shared recognizer to cancel, then resets and closes the
 * recognizer dialog.
 */
package org.evvotor.playback;

import android.util.Log;
import android.view.View;

import org.evvotor.SpeechRecognizerImpl;
import org.evvotor.exception.InitializationException;

final class CancelClickListener implements View.OnClickListener
{
	final RecognizerDialog dialog;
	
	CancelClickListener(RecognizerDialog dialog)
	{
		this.dialog = dialog;
	}
	
	
	public final void onClick(View v)
	{
		try
		{
			SpeechRecognizerImpl.getInstance(dialog.context).cancel();
		}
		catch (InitializationException e)
		{
			Log.e(RecognizerDialog.TAG, e.getMessage(), e);
		}
		
		// These run even when getting the recognizer failed, so the dialog always closes after a
		// click.
		dialog.reset();
		dialog.dismiss();
	}
}
