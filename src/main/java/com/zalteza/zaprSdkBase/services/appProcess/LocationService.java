/*
 * Runs synchronously on the caller's thread and reads cached fixes only. It always ends by posting
 * the completion broadcast, whether a location was found, none existed or permission was missing.
 * Coordinates are stored as strings and the fix time as milliseconds.
 */
package com.zalteza.zaprSdkBase.services.appProcess;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zalteza.zaprSdkBase.utils.Logger;

/**
 * Stores the newest last known location of the enabled providers in the prefs "zapr_location",
 * then tells LocationJobService it is done. The broadcast is posted, because the job registers
 * its receiver after this call.
 */
public class LocationService {
    public static void updateLocation(final Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location latest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The fix with the newest time wins, and a provider without a fix is skipped.
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
            // With no fix at all, the previously stored location stays.
            if (latest != null) {
                context.getSharedPreferences("zapr_location", Context.MODE_PRIVATE).edit()
                        .putString("latitude", String.valueOf(latest.getLatitude()))
                        .putString("longitude", String.valueOf(latest.getLongitude()))
                        .putLong("time", latest.getTime()).apply();
            }
        } catch (SecurityException e) {
            // A missing location permission is only logged; the job still completes.
            Logger.printStackTrace(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocationJobService.ACTION_LOCATION_UPDATE_JOB_COMPLETE));
            }
        });
    }
}
