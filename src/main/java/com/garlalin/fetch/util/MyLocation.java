/*
 * Picks a location synchronously from cached provider fixes and never requests a new fix, so a
 * device that has not located recently gets null.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Looks up the device location. The caller must hold a location permission.
 */
public class MyLocation {

    /**
     * Receives the location, or null when none is known.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Delivers the newest last known location of the enabled providers, at once.
     *
     * @return true if a location was found
     */
    public boolean getLocation(Context context, LocationResult result) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists enabled providers only, and the fix with the greatest time
        // wins; for example, a network fix at t=5 beats a gps fix at t=3.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // The callback runs on the calling thread before the method returns, even when the
        // location is null.
        result.gotLocation(best);
        return best != null;
    }
}
