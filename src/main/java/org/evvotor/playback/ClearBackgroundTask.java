package org.evvotor.playback;

/**
 * Runnable that removes the background drawable from the dialog's view.
 */
final class ClearBackgroundTask implements Runnable
{
	final Environment2 dialog;
	
	ClearBackgroundTask(Environment2 dialog)
	{
		this.dialog = dialog;
	}
	
	
	public final void run()
	{
		dialog.view.setBackgroundDrawable(null);
	}
}
