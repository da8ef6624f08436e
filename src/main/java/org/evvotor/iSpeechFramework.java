/*
 * Activity that shows one dialog chosen by the launching intent's "type" extra; a type of -1
 * finishes at once. Ids map as follows: 0 is the recognizer dialog, 1 an image dialog built from
 * intent extras, 2 an animation dialog with a dismiss listener on its button, and 3 the framework
 * dialog. Any other id yields no dialog. The handler lets code post a message whose code is the
 * dialog id to show another dialog.
 */
package org.evvotor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.evvotor.playback.AnimationDialog;
import org.evvotor.playback.ImageDialog;
import org.evvotor.playback.RecognizerDialog;

public final class iSpeechFramework extends Activity
{
    Handler handler;

    protected final void onCreate(Bundle bundle)
	{
        super.onCreate(bundle);
        
        this.handler = new DialogHandler(this);
        Intent intent = getIntent();
        // getExtras must not be null here. A missing type key reads as 0, which shows the
        // recognizer dialog.
        int type = intent.getExtras().getInt("type");
        
        if (type == -1) {
        	this.finish();
        } else {
        	this.showDialog(type);
        }
    }
	
	@Override
	protected final Dialog onCreateDialog(int id) {
		
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = new RecognizerDialog(this);
                break;
            case 2:
                AnimationDialog animationDialog = AnimationDialog.create(this);
                dialog = animationDialog;
                animationDialog.setButtonListener(new DismissClickListener(this));
                break;
            case 1:
            	Intent intent = getIntent();
                // The image and click URLs and the size come from the same extras; a missing width
                // or height reads as 0.
                String imageUrl = intent.getExtras().getString("iu");
                String clickUrl = intent.getExtras().getString("cu");
                int h = intent.getExtras().getInt("h");
                int w = intent.getExtras().getInt("w");
            	dialog = new ImageDialog(this, imageUrl, clickUrl, w, h);
            	break;
            case 3:
            	dialog = new FrameworkDialog(this);
            	break;
        }

        if (dialog != null) {
            dialog.setOwnerActivity(this);
        }

        return dialog;
    }

	

}
