package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Provider bound for TREASUREDATA. Its TD helpers have empty bodies, so calls routed here send
 * nothing.
 */
public class TreasureDataAnalyticsManager extends AnalyticsCommon {
    private static TreasureDataAnalyticsManager sInstance = null;
    private boolean enable = false;
    private static Context mContext = null;

    public static TreasureDataAnalyticsManager getInstance() {
        if (sInstance == null)
            sInstance = new TreasureDataAnalyticsManager();
        return sInstance;
    }

    /**
     * Always returns false.
     */
    public static boolean checkFirstRun() {
        return false;
    }

    public static void addFirstLaunchEvent(final String tableName, final Map<String, Object> event) {
    }

    public static void addEventTD(final String tableName, final Map<String, String> event) {
    }

    public static void uploadEventsTD() {
    }

    public static void enableDeviceInfoTD() {
    }

    public static void startSessionTD(final Context c) {
    }

    public static void endSessionTD(final Context c) {
    }

    public static void enableLogging() {
    }

    @Override
    public void init(final Context c, final String key, boolean debug, boolean nsdk_events, boolean game_events) {
    }

    @Override
    public void logEvent(String tableName, Map<String, String> event) {
        // A null event is dropped before it reaches addEventTD.
        if (event != null)
            this.addEventTD(tableName, event);
    }

    @Override
    public void onStartSession(final Activity a, final String key, String message) {
    }

    @Override
    public void onEndSession(final Activity a, String message) {
        // Uploads only when the singleton exists and its enable flag is set. The check reads
        // sInstance, not this.
        if (sInstance != null && sInstance.enable) {
            this.uploadEventsTD();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void logEvent(String events) {
    }

    @Override
    public void logEvent(Map<String, String> paramMap, String... events) {
    }

    @Override
    public void enableLog(boolean enable) {
    }
}
