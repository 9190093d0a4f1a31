/* Stand-in for the Play services advertising id client: one stable id per install, tracking not limited. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info INFO = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context c)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Never blocks or throws, even on the main thread, where the real client throws
        // IllegalStateException.
        return INFO;
    }

    public static class Info {
        private final String id;

        Info(String id) { this.id = id; }

        public String getId() { return id; }

        public boolean isLimitAdTrackingEnabled() { return false; }
    }
}
