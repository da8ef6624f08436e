package org.evvotor;

import android.view.View;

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
        org.evvotor.playback.LoadingDialog.current().dismiss();
    }
}
