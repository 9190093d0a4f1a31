/*
 * Holds the SDK's configuration and runtime state as mutable static fields, initialized here with
 * built-in defaults. PreferenceLoader overwrites many of them, from a remote JSON in
 * setPreferences or from stored preferences in initPreferences. setCurrentLocation writes a device
 * location both to the ZWE preference file and to the latitude, longitude and locationTime fields.
 * setDownloadPath routes a downloaded asset's local path to one of four fields by key name.
 * getZedoUserAgent reads a stored user-agent from the publisher preference file.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;

import java.util.Dictionary;
import java.util.Hashtable;

public class DefaultManager {

    public static Context applicationContext;

    public static String sdkVersion = "1.0.0";
    public static String jsonVersion = "1.0.0";

    public static boolean isWEEnabled = true;
    public static boolean isInitialized = false;
    public static boolean isAdAvailable = false;
    public static boolean isTrackerFiring = false;
    public static String tagURL = "";
    /**
     * setPreferences replaces startTime and endTime from adParams, and initPreferences restores
     * them from ZWE keys of the same names.
     */
    public static int startTime = 0;
    public static int endTime = 24;
    /**
     * Stays -1 until a JSON supplies DeviceCap; it is stored in the publisher preference file, not
     * the ZWE file.
     */
    public static int deviceCap = -1;

    public static String publisherText = "To Win Reward, Watch Video And Answer The Question";
    public static int messageTimer = 10;
    public static String fontFileLink = "http://fonts.adserver.example/font/ProximaNova-Light.otf";
    /**
     * Together with fontFileLink and the two icon URLs below, downloadAssets passes this to
     * UtilsDownloader with a key such as replayIconPath, matching a case in setDownloadPath.
     */
    public static String replayIcon = "http://images.adserver.example/jsc/images/zplayer/inarticle-Replay-Btn.png";
    public static String closeIcon = "http://images.adserver.example/jsc/images/zplayer/inarticle-Close-Btn.png";
    public static String submitIcon = "http://images.adserver.example/jsc/images/zplayer/inarticle-Play-Btn.png";
    public static String layoutBackgroundColor = "#BF000000";
    public static String qTextColor = "#4E4F50";
    public static String aTextColor = "#2E7161";
    public static String hintTextColor = "#7f7f7f";
    public static int maxAttemptCounter = 3;
    public static int charCountToVerify = 3;

    public static int adWatchCounter = 0;
    public static String dateToday = ""; // will store date in string
    public static String acceptedCharSet = ".";
    /**
     * Filled by setCurrentLocation, and restored by initPreferences from the keys key_latitude,
     * key_longitude and key_loc_time.
     */
    public static String latitude = "";
    public static String longitude = "";
    public static String locationTime = "";

    /**
     * These stay empty until setDownloadPath is called, or until initPreferences finds ZWE
     * preference keys with the same names.
     */
    public static String replayIconPath = "";
    public static String closeIconPath = "";
    public static String submitIconPath = "";
    public static String fontFilePath = "";

    public static boolean isActivityOn = false;
    public static boolean isCycleRequestorRunning = false;
    public static boolean urlFireState = true;
    public static boolean trackingNonLinear = false;
    public static boolean trackingNonLinearWrapper = false;
    static long adMediaExpiryDuration = 259200000;

    public static boolean pauseMonitor = false;


    public static int AdId = 0;

    public static Dictionary<String, String> TVs = new Hashtable<String, String>();

    public static long epochTime = 0;

    public static String ckvar1 = "ZCBC=1";
    public static String capStr1 = "";
    public static String capStr2 = "";
    /**
     * Name of the preference file used by setCurrentLocation, setPreferences and initPreferences.
     * The separate "com.garlalin.preference.publisher" file holds deviceCap, appNextPlacementId
     * and userAgentFromContext.
     */
    public static final String SHARED_PREF_SCOPE = "ZWE";

    public static final String WELogTag = "ZWE_SDK";
    /**
     * initPreferences restores this from the ZWE key "Cookie".
     */
    public static String cookieValue = "";


    public static int WifiBuffer = 1024*64;   // 64 K buffer
    public static int DataBuffer = 1024*8;    // 8 K  buffer 
    public static int ConnectionType = ConnectivityManager.TYPE_WIFI;

    /**
     * Stored as a string preference, so initPreferences parses it with Integer.parseInt.
     */
    public static int VASTEntryCounter = 0;
    public static boolean excptn = false;
    public static boolean Vast_srv = false;
    public static String appNextPlacementId = "";

    /**
     * mlocation must be non-null. Each value is stored as String.valueOf of the number, so a
     * latitude of 12.5 becomes "12.5", both in the file and in the static field.
     */
    public static void setCurrentLocation(Context mContext, Location mlocation) {

        SharedPreferences _sharedPref = mContext.getSharedPreferences(SHARED_PREF_SCOPE, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = _sharedPref.edit();
        mEditor.putString("key_latitude", String.valueOf(mlocation.getLatitude()));
        latitude = String.valueOf(mlocation.getLatitude());
        mEditor.putString("key_longitude", String.valueOf(mlocation.getLongitude()));
        longitude = String.valueOf(mlocation.getLongitude());
        mEditor.putString("key_loc_time", String.valueOf(mlocation.getTime()));
        // the above call returns time in milis'
        locationTime = String.valueOf(mlocation.getTime());
        // commit writes to disk before returning, unlike the apply calls in PreferenceLoader.
        mEditor.commit();
    }

    /**
     * Only the static field changes; nothing is written to preferences. A key that matches no case
     * is ignored, and a null key throws NullPointerException from the String switch.
     */
    public static final void setDownloadPath(String key, String path) {
        switch (key) {
            case "replayIconPath":
                replayIconPath = path;
                break;
            case "closeIconPath":
                closeIconPath = path;
                break;
            case "submitIconPath":
                submitIconPath = path;
                break;
            case "fontFilePath":
                fontFilePath = path;
                break;

        }
    }

    /**
     * Falls back to the http.agent system property when the publisher file has no
     * userAgentFromContext entry.
     */
    public static final String getZedoUserAgent(Context mContext) {
        SharedPreferences localStorePubPref = mContext.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
        return localStorePubPref.getString("userAgentFromContext", System.getProperty("http.agent"));
    }

    public static boolean resetVAST(Context mContext) {
        return false;
    }
}
