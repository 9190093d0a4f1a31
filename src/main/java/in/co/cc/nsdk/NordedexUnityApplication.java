/*
 * Sets up the SDKs the app uses when the process starts. onCreate reads settings from string
 * resources looked up by name and starts PAgent only if its flag resource is exactly "true". It
 * then splices the analytics settings into one JSON config string and passes that string, with the
 * app secret, to NAZARASDK.init before setting the app version and base URL. Facebook app-event
 * logging is started last, in its own try block, and MultiDex is installed in attachBaseContext,
 * which runs before onCreate.
 */
package in.co.cc.nsdk;

import android.adgyde.com.agdygetest.PAgent;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import in.co.cc.nsdk.analytics.FlurryAnalyticsManager;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class NordedexUnityApplication extends Application {
    private Context mContext;
    /**
     * These fields hold raw resource text that onCreate splices unchanged into the config JSON;
     * any field whose lookup is not reached keeps null.
     */
    String flurry_enable = null;
    String flurry_app_key = null;
    String td_enable = null;
    String td_key = null;
    String td_db_name = null;
    String td_table_name = null;
    String nsdk_events = null;
    String game_events = null;
    String firebase_name = null;
    /**
     * Public and static so other code can read the flag after onCreate; it is null before then, or
     * if its resource lookup throws.
     */
    public static String adgyde_enable=null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        FlurryAnalyticsManager.enableLogBeforeInit(true);
        // The PAgent resources sit in their own try block, so a missing one does not stop the
        // analytics resources below from being read.
        try {
            adgyde_enable = this.getResources().getString(ViewUtil.getResId(mContext, "adgyde_enable", "string"));
            String adgyde_appKey = this.getResources().getString(ViewUtil.getResId(mContext, "adgyde_appKey", "string"));
            String adgyde_channel = this.getResources().getString(ViewUtil.getResId(mContext, "adgyde_channel", "string"));
            String adgyde_debug = this.getResources().getString(ViewUtil.getResId(mContext, "adgyde_debug", "string"));
            // Only the exact, case-sensitive text "true" enables PAgent; "TRUE" or "1" leaves it
            // uninitialised.
            if (adgyde_enable.equals("true")) {
                PAgent.init(this, adgyde_appKey, adgyde_channel);
                Log.e("Pepper", "adgyde_appKey " +adgyde_appKey);
                PAgent.flush();
                PAgent.setDebugEnabled(adgyde_debug.equals("true"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If one read here throws, that field and every later one stay null, and string
        // concatenation writes the word null into the JSON; for example, a failing td_key read
        // makes the TREASUREDATA key the quoted text "null" and nsdk_events a bare null.
        try {
            this.flurry_enable = this.getResources().getString(ViewUtil.getResId(mContext, "flurry_enable", "string"));
            this.flurry_app_key = this.getResources().getString(ViewUtil.getResId(mContext, "flurry_app_key", "string"));
            this.td_enable = this.getResources().getString(ViewUtil.getResId(mContext, "td_enable", "string"));
            this.td_key = this.getResources().getString(ViewUtil.getResId(mContext, "td_key", "string"));
            this.td_db_name = this.getResources().getString(ViewUtil.getResId(mContext, "td_db_name", "string"));
            this.td_table_name = this.getResources().getString(ViewUtil.getResId(mContext, "td_table_name", "string"));
            this.nsdk_events = this.getResources().getString(ViewUtil.getResId(mContext, "nsdk_events", "string"));
            this.game_events = this.getResources().getString(ViewUtil.getResId(mContext, "game_events", "string"));
            this.firebase_name = this.getResources().getString(ViewUtil.getResId(mContext, "firebase_name", "string"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The enable, nsdk_events, game_events and firebase_name values are inserted without
        // quotes, so their resource text must already be valid JSON: true or false for the flags,
        // and a quoted string for firebase_name.
        String initConfigJson = "{\"packetzoom\":{\"enable\":false,\"key\":\"xyz\",\"key2\":\"xyza\"},\"google\":{\"enable\":true,\"client_id\":\"client_id\",\"client_secret\":\"client_secret\",\"redirect_uri\":\"https://developers.google.com\",\"scope\":\"https://www.googleapis.com\"},\"analytics\":[{\"name\":\"FLURRY\",\"enable\":" + this.flurry_enable + ",\"key\":\"" + this.flurry_app_key + "\"},{\"name\":\"TREASUREDATA\",\"enable\":" + this.td_enable + ",\"databaseName\":\"" + this.td_db_name + "\",\"tableName\":\"" + this.td_table_name + "\",\"key\":\"" + this.td_key + "\",\"nsdk_events\":" + this.nsdk_events + ",\"game_events\":" + this.game_events + "},{\"name\": \"FIREBASE\",\"enable\": true,\"key\": " + this.firebase_name + ", \"nsdk_events\": true, \"game_events\": true}],\"ad\":{\"incentive\":[{\"name\":\"sequential\",\"sequential\":true,\"enable\":true,\"cache_top_priority\":true,\"retry_video\":4,\"retry_interstitial\":4}]},\"push\":[{\"name\":\"gcm\",\"enable\":true,\"sender_id\":\"YOUR_GCM_SENDER_ID\",\"server_key\":\"YOUR_GCM_SERVER_KEY\"}],\"game\":{},\"leaderboard\":[]}";
        NAZARASDK.Logger.setLogLevel(Log.INFO);
        HashMap<String, String> params = new HashMap<String, String>();
        // Unlike the earlier reads, this one is in no try block, so an exception from it leaves
        // onCreate before NAZARASDK.init runs.
        String app_secret = this.getResources().getString(ViewUtil.getResId(mContext, "app_secret", "string"));
        android.util.Log.e("NSDK","====== Application app_secret loaded");
        params.put("x-nordedex-app-secret-key", app_secret);
        params.put("AppConfig_INITIAL_CONFIG", initConfigJson);
        NAZARASDK.init(this, params);
        NAZARASDK.App.updateVersion("1.00");
        NAZARASDK.URL.changeBaseURL("https://api.example/api/v1");

        // Facebook setup runs after NAZARASDK.init and catches its own exceptions, so a failure
        // here is only logged.
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            AppEventsLogger.activateApp(this);
            logger.logEvent("fb_mobile_activate_app");
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        } catch (Exception ex) {
            android.util.Log.e("NSDK", "Excpetion in facebook " + ex.toString());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // when onCreate first uses them.
        MultiDex.install(this);
    }
}
