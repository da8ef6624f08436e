/*
 * Advances the button's two spin angles by 5 and 3 degrees, wrapping at 360, and requests a redraw
 * each time it runs.
 */
package com.zaltevan.alicoid.ui;

final class ButtonSpinTask implements Runnable {
    final AlicoidButton button;

    ButtonSpinTask(AlicoidButton button) {
        this.button = button;
    }

    @Override
    public final void run() {
        button.spinOffset = (button.spinOffset + 5) % 360;
        button.spinPhase = (button.spinPhase + 3) % 360;
        button.invalidate();
    }
}
