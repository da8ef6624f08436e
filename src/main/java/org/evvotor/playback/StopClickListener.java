/*
 * Stop button handler: asks the shared recognizer to stop, logs an initialization failure, and
 * then resets and dismisses the dialog either way.
 */
package org.evvotor.playback;

import android.util.Log;
import android.view.View;

import org.evvotor.SpeechRecognizerImpl;
import org.evvotor.exception.InitializationException;

final class StopClickListener implements View.OnClickListener
{
	final RecognizerDialog dialog;
	
	StopClickListener(RecognizerDialog dialog)
	{
		this.dialog = dialog;
	}
	
	
	public final void onClick(View v)
	{
		try
		{
			SpeechRecognizerImpl.getInstance(dialog.context).stop();	
		}
		catch (InitializationException e)
		{
			Log.e(RecognizerDialog.TAG, e.getMessage(), e);
		}
		
		dialog.reset();
		dialog.dismiss();
	}
}
