/*
 * Judges each new fix against the activity's lastLocation using age first, then accuracy. Accepted
 * fixes are stored and counted in the tracker. The shared listener is unregistered from all
 * providers at once.
 */
package com.zaltevan.alicoid;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
    final LocationTracker tracker;

    LocationUpdateListener(LocationTracker tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public final void onProviderDisabled(String provider)
    {

    }

    @Override
    public final void onProviderEnabled(String provider)
    {

    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    }


    @Override
    public final void onLocationChanged(Location location)
    {
        // Keeps the better fix; stops listening once a fix is rejected or after more than 10 updates
        boolean accepted = true;
        // With no previous fix, the first one is always accepted.
        if(tracker.activity.lastLocation != null) {
            long timeDelta = location.getTime() - tracker.activity.lastLocation.getTime();
            // The threshold is two minutes in milliseconds. For example, a fix 150000 ms after the
            // stored one is accepted whatever its accuracy, and one 150000 ms before it is
            // rejected.
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0L;

            if(isSignificantlyNewer) {
                accepted = true;
            } else if(isSignificantlyOlder) {
                accepted = false;
            } else {
                // Accuracy is a radius in metres, so smaller is better. The cast truncates toward
                // zero: for example, 10.6 against 10.0 gives 0, which counts as neither better nor
                // worse.
                int accuracyDelta = (int)(location.getAccuracy()
                        - tracker.activity.lastLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isFromSameProvider = false;
                String provider = location.getProvider();
                String lastProvider = tracker.activity.lastLocation.getProvider();
                if(provider != null) {
                    isFromSameProvider = provider.equals(lastProvider);
                }
                if(isMoreAccurate) {
                    accepted = true;
                } else if(isNewer && !isLessAccurate) {
                    accepted = true;
                } else {
                    accepted = false;
                }
            }
        }
        if(accepted) {
            tracker.activity.lastLocation = location;
            // lastLocation is stored before the count check, so the eleventh accepted fix is kept
            // even though updates stop after it.
            tracker.updateCount += 1;
            if(tracker.updateCount > 10) {
                LocationManager locationManager = (LocationManager)tracker.activity.
                        getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeUpdates(tracker.listener);
                return;
            }
        } else {
            LocationManager locationManager = (LocationManager)tracker.activity.
                    getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(tracker.listener);
        }

    }
}
