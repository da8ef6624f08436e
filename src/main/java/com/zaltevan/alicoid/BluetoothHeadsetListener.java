/*
 * Receives the headset profile proxy and keeps it, along with a connected device, in static fields
 * shared across the app. It flags the owning activity when a device is in the connected state.
 * When the service goes away, only the headset field is cleared.
 */
package com.zaltevan.alicoid;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import java.util.List;

public final class BluetoothHeadsetListener implements BluetoothProfile.ServiceListener {
    public static BluetoothHeadset headset;
    /**
     * This field ends up holding the last device in the connected list, so with several devices
     * the last one wins. It is not reset when the service disconnects.
     */
    public static BluetoothDevice pairedDevice;
    public boolean connected = false;
    private AlicoidActivity activity;

    public BluetoothHeadsetListener(AlicoidActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceDisconnected(final int profile) {
        headset = null;
    }

    @Override
    public final void onServiceConnected(final int profile, final BluetoothProfile proxy) {
        try {
            // Proxies of any other type are ignored, and failures are only printed.
            if(proxy instanceof BluetoothHeadset) {
                headset = (BluetoothHeadset)proxy;
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                for(BluetoothDevice device : devices) {
                    pairedDevice = device;
                    int connectionState = headset.getConnectionState(pairedDevice);
                    switch (connectionState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            connected = true;
                            activity.bluetoothScoActive = true;
                        break;
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
