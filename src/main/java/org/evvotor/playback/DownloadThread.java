/*
 * Background thread that runs the image dialog's download off the calling thread.
 */
package org.evvotor.playback;

final class DownloadThread extends Thread
{
	final ImageDialog dialog;
	
	DownloadThread(ImageDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public final void run()
	{
		ImageDialog.download(dialog);
	}
}
