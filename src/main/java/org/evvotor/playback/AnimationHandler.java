/*
 * Starts the frame animation held as the background of the dialog's animation view whenever any
 * message arrives; the message's contents are ignored.
 */
package org.evvotor.playback;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;

final class AnimationHandler extends Handler
{
	final AnimationDialog dialog;
	
	AnimationHandler(AnimationDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		AnimationDrawable animation = (AnimationDrawable) dialog.animationView.getBackground();
		animation.start();
	}
}
