/*
 * Set as the animation dialog's button listener; a click dismisses whichever animation dialog is
 * current at that moment.
 */
package org.evvotor;

import android.view.View;

import org.evvotor.playback.AnimationDialog;

final class DismissClickListener implements View.OnClickListener
{
    final iSpeechFramework activity;

    DismissClickListener(iSpeechFramework framework)
    {
        this.activity = framework;
    }

    @Override
    public final void onClick(View view)
    {
        AnimationDialog.current().dismiss();
    }
}
