/*
 * Holds the rewards module's global settings and small device helpers; the debug flag gates all
 * logging done through printLog.
 */
package com.nordedex.rewardsmodule;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import in.co.cc.nsdk.utils.NetworkUtil;

public class RMUtils {
    /** The rewards API address; ends with "/". */
    public static String baseUrl = "";
    /**
     * False by default, so printLog writes nothing until debug is set.
     */
    public static boolean debug = false;

    public static String getDeviceID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isConnectingToInternet(Activity activity) {
        return NetworkUtil.isConnected(activity);
    }

    public static void printLog(String level, String msg) {
        if (debug) {
            // Only the level "e" logs as an error; any other value, null included, logs as
            // verbose.
            if ("e".equals(level)) {
                Log.e("RewardsModule", msg);
            } else {
                Log.v("RewardsModule", msg);
            }
        }
    }
}
