package com.nordedex.rewardsmodule;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

public class RMUtils {
    /** The rewards API address; ends with "/". */
    public static String baseUrl = "";
    public static boolean debug = false;

    public static String getDeviceID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isConnectingToInternet(Activity activity) {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void printLog(String level, String msg) {
        if (debug) {
            if ("e".equals(level)) {
                Log.e("RewardsModule", msg);
            } else {
                Log.v("RewardsModule", msg);
            }
        }
    }
}
