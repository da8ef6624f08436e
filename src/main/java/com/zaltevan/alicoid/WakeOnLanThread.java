/*
 * Builds a WakeOnLan for one MAC address on its own thread, so that work stays off the calling
 * thread.
 */
package com.zaltevan.alicoid;

final class WakeOnLanThread extends Thread {
    final CommandProcessor controller;
    private String pcName, mac;

    public WakeOnLanThread(CommandProcessor controller, String pcName, String mac) {
        this.controller = controller;
        this.pcName = pcName;
        this.mac = mac;
    }

    /**
     * Runs only after start() is called on this thread.
     */
    @Override
    public final void run() {
        // Only mac is used here.
        new WakeOnLan(mac);
    }
}
