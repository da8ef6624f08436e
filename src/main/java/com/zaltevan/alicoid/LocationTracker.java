/*
 * Seeds the activity's lastLocation from the last known GPS fix, falling back to the network fix.
 * Outside debug mode, it asks both providers for updates delivered to a LocationUpdateListener.
 * That listener advances updateCount and uses it to decide when to stop updates.
 */
package com.zaltevan.alicoid;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public final class LocationTracker {
    AlicoidActivity activity;
    private LocationManager locationManager;
    int updateCount;
    LocationListener listener;

    public LocationTracker(AlicoidActivity owner)
    {
        activity = owner;
        locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationUpdateListener(this);
        activity.lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (activity.lastLocation == null) {
            activity.lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if(!AlicoidApplication.debugMode) {
            try {
                // Zero time and zero distance ask for every update. The IllegalArgumentException
                // thrown for a provider the device lacks is ignored, so the other provider still
                // registers.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            } catch(final IllegalArgumentException ex) { }
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
            } catch(final IllegalArgumentException ex) { }
        }
    }
}
