/*
 * Wraps the "nsdk_sp" preferences, which hold the SDK's app config, the first-launch and
 * notification flags, the email, the Firebase auth id and the GCM data. The app config is kept as
 * raw JSON text. getAppConfig parses it with Gson into SDKAppConfig, and updateAppConfig merges
 * top-level keys into it before saving.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.utils.NLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's SharedPreferences store: app config, flags and ids.
 */
public class SPManager {
    private static final String APP_CONFIG = "app_config";
    private final SharedPreferences mPrefs;

    private SPManager(Context c) {
        mPrefs = c.getSharedPreferences("nsdk_sp", Context.MODE_PRIVATE);
    }

    public static SPManager getInstance(Context c) {
        // Each call builds a new wrapper, but all wrappers read and write the same named file, so
        // a value saved through one is seen by the others.
        return new SPManager(c);
    }

    /** The stored app config JSON, else the "AppConfig_INITIAL_CONFIG" param, else "". */
    public String getAppConfigString() {
        // The fallback param is used only while no config has been saved. Once saveAppConfig runs,
        // the stored text wins.
        String json = mPrefs.getString(APP_CONFIG, NAZARASDK.getAllParams().get("AppConfig_INITIAL_CONFIG"));
        return json == null ? "" : json;
    }

    public SDKAppConfig getAppConfig() {
        try {
            // Gson returns null for empty text, so an absent config gives null, the same as
            // invalid JSON.
            return new Gson().fromJson(getAppConfigString(), SDKAppConfig.class);
        } catch (JsonSyntaxException e) {
            NLog.e("getAppConfig(), invalid config " + e);
            return null;
        }
    }

    public void saveAppConfig(String json) {
        mPrefs.edit().putString(APP_CONFIG, json).apply();
    }

    /** Top-level keys of json replace those of the current config. */
    public void updateAppConfig(String json) {
        try {
            String current = getAppConfigString();
            // An empty current config starts from an empty object, so the first update becomes the
            // whole config.
            JSONObject config = new JSONObject(current.length() == 0 ? "{}" : current);
            JSONObject update = new JSONObject(json);
            for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Whole values are replaced, and nested objects are not merged. For example,
                // current {ad:{x:1},game:2} updated with {ad:{y:3}} saves {ad:{y:3},game:2}.
                config.put(key, update.get(key));
            }
            saveAppConfig(config.toString());
        } catch (JSONException e) {
            // If either the stored config or the update is bad JSON, nothing is saved.
            NLog.e("updateAppConfig(), invalid config " + e);
        }
    }

    /** True once firstCallSDK(true) has been recorded. */
    public boolean isFirstLaunchSDK() {
        return mPrefs.getBoolean("first_call_sdk", false);
    }

    public void firstCallSDK(boolean called) {
        mPrefs.edit().putBoolean("first_call_sdk", called).apply();
    }

    public void initialSaveMCCMNC(String line) {
        mPrefs.edit().putString("mcc_mnc", line).apply();
    }

    public boolean getEnabledNotification() {
        return mPrefs.getBoolean("notification_enabled", false);
    }

    public void setEnabledNotification(boolean enabled) {
        mPrefs.edit().putBoolean("notification_enabled", enabled).apply();
    }

    public String getFirebaseAuthId() {
        return mPrefs.getString("firebase_auth_id", null);
    }

    public void setFirebaseAuthId(String id) {
        mPrefs.edit().putString("firebase_auth_id", id).apply();
    }

    public String getUserEmailId() {
        return mPrefs.getString("user_email_id", null);
    }

    public void setUserEmailId(String email) {
        mPrefs.edit().putString("user_email_id", email).apply();
    }

    public String getGCMId() {
        return mPrefs.getString("gcm_id", null);
    }

    /** The app version the GCM id was registered under. */
    public int getAppVersion() {
        return mPrefs.getInt("app_version", 0);
    }
}
