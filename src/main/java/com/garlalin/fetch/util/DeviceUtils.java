/*
 * Reads device identity from Build and the screen class from the current resources configuration,
 * with no caching.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Device facts sent with each ad request.
 */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        // The size bits are masked out first because screenLayout packs other flags too; the large
        // and xlarge values sort above normal and small.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
