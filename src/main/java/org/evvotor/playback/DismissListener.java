/*
 * Click handler that closes the image dialog when its button is pressed.
 */
package org.evvotor.playback;

import android.view.View;

final class DismissListener implements View.OnClickListener
{
	final ImageDialog dialog;
	
	DismissListener(ImageDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public final void onClick(View v)
	{
		dialog.dismiss();
	}
}
