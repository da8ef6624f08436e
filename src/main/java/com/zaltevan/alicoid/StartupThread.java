package com.zaltevan.alicoid;

/**
 * Moves the WakeOnLan work off the calling thread.
 */
final class StartupThread extends Thread {
    final CommandProcessor controller;
    private String label, number;

    public StartupThread(CommandProcessor controller, String label, String number) {
        this.controller = controller;
        this.label = label;
        this.number = number;
    }

    @Override
    public final void run() {
        // Only number is used here.
        new WakeOnLan(number);
    }
}
