/*
 * Unregisters a clock item's time receiver when its analog clock view leaves the window; attaching
 * does nothing.
 */
package com.zaltevan.alicoid.ui.chat;

import android.view.View;

final class ClockAttachListener implements View.OnAttachStateChangeListener {
    final ClockItem owner;

    ClockAttachListener(ClockItem clockItem) {
        owner = clockItem;
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        try {
            // Exceptions are swallowed because unregisterReceiver throws when the receiver is no
            // longer registered.
            owner.context.unregisterReceiver(owner.timeTickReceiver);
        } catch (Exception ignored) {

        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {

    }
}
