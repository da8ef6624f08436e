/*
 * Runnable that removes the background drawable from the recognizer dialog's view when it runs.
 */
package org.evvotor.playback;

final class ClearBackgroundTask implements Runnable
{
	final RecognizerDialog dialog;
	
	ClearBackgroundTask(RecognizerDialog dialog)
	{
		this.dialog = dialog;
	}
	
	
	public final void run()
	{
		dialog.view.setBackgroundDrawable(null);
	}
}
