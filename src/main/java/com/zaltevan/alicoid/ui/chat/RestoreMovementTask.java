/*
 * Reinstalls the shared link movement on a TextView once ClickableLinkMovement's two-second delay
 * ends; it reads the singleton when it runs and does not use the stored owner.
 */
package com.zaltevan.alicoid.ui.chat;

import android.widget.TextView;

final class RestoreMovementTask implements Runnable {
    final ClickableLinkMovement owner;
    private final TextView textView;

    RestoreMovementTask(ClickableLinkMovement clickableLinkMovement, TextView v) {
        owner = clickableLinkMovement;
        textView = v;
    }

    @Override
    public final void run() {
        textView.setMovementMethod(ClickableLinkMovement.getInstance());
    }
}
