/*
 * Stops a timer item's countdown when its progress bar leaves the window, swallowing any exception
 * that stop throws; attaching does nothing.
 */
package com.zaltevan.alicoid.ui.chat;

import android.view.View;

final class TimerAttachListener implements View.OnAttachStateChangeListener {
    final TimerItem owner;

    TimerAttachListener(TimerItem timerItem) {
        owner = timerItem;
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        try {
            owner.stop();
        } catch (Exception ignored) {

        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {

    }
}
