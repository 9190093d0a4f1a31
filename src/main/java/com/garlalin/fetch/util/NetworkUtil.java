/*
 * Answers connection questions from the active network reported by ConnectivityManager, and reads
 * the operator and Wi-Fi speed from TelephonyManager and WifiManager. The Wi-Fi and mobile checks
 * share isConnected, which requires the active network to be connected and of the given type, so
 * at most one of them is true at a time. The class extends the base NetworkUtil of
 * in.co.cc.nsdk.utils and inherits its members.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Connection facts for ad requests and media choice.
 */
public class NetworkUtil extends in.co.cc.nsdk.utils.NetworkUtil {

    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static NetworkInfo getActiveInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    private static boolean isConnected(Context context, int type) {
        NetworkInfo info = getActiveInfo(context);
        // A null active network, as when offline, reads as not connected.
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * Generation of the active mobile network: "2G", "3G", "4G", "5G" or "unknown".
     */
    public static String getNetworkClass(Context context) {
        // The subtype is the mobile radio type: the older types listed map to 2G, LTE to 4G, NR to
        // 5G, and every other subtype, such as UMTS or HSPA, to 3G.
        switch (getActiveInfo(context).getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "unknown";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    public static String getNetworkOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    /**
     * MCC followed by MNC, or "" when not registered.
     */
    public static String getNetworkOperator(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    /**
     * Wifi link speed in kbps, the unit of VAST MediaFile bitrates; -1 (no limit) on other
     * connections or when unknown.
     */
    public static int getLinkSpeed(Context context) {
        if (isConnectedWifi(context)) {
            // getLinkSpeed reports Mbps, so for example 54 becomes 54000 kbps.
            int mbps = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getLinkSpeed();
            // A speed of zero or below means the value is not known and falls through to -1.
            if (mbps > 0) {
                return mbps * 1000;
            }
        }
        return -1;
    }
}
