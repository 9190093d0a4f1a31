/*
 * Base of the attribute stores. Each subclass names its own preferences file and saves every value
 * as a string under its key. Subclasses write with put and read with get. toJson flattens the
 * whole file for sending, and fill writes a server reply back key by key. The caller's extra
 * params are merged into the stored ones rather than replacing them.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attributes kept in SharedPreferences, one string per JSON key, so they survive a restart.
 * "additional_params" holds a JSON object of the caller's extra key/values.
 */
public abstract class AttributeStore {
    private static final String ADDITIONAL = "additional_params";
    private final SharedPreferences mPrefs;

    AttributeStore(Context c, String name) {
        mPrefs = c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    String get(String key) {
        return mPrefs.getString(key, null);
    }

    void put(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once.
        mPrefs.edit().putString(key, value).apply();
    }

    public String getCreatedOnTime() {
        return get("created_on");
    }

    public String getUpdatedOnTime() {
        return get("updated_on");
    }

    public void clearAdditionalParam() {
        mPrefs.edit().remove(ADDITIONAL).apply();
    }

    /** Merges the params into the stored ones. */
    public void updateAdditionalParams(HashMap<String, String> params) {
        // The stored JSON is parsed to a map and the new params overwrite keys that match, while
        // the rest stay. For example, stored {a:1,b:2} merged with {b:3} saves {a:1,b:3}.
        HashMap<String, String> all = new HashMap<String, String>(GeneralUtil.jsonToMap(get(ADDITIONAL)));
        all.putAll(params);
        put(ADDITIONAL, GeneralUtil.mapToJson(all));
    }

    JSONObject getAdditional() {
        return new JSONObject(GeneralUtil.jsonToMap(get(ADDITIONAL)));
    }

    /** Everything held, as the JSON the server takes. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
                // The additional params go out as a nested object, not as the escaped string that
                // is stored. Every other key goes out as its raw stored value.
                json.put(e.getKey(), e.getKey().equals(ADDITIONAL) ? getAdditional() : e.getValue());
            }
        } catch (JSONException e) {
            NLog.e("attributes to json failed " + e);
        }
        return json;
    }

    /** Stores each value the server sent, replacing the local one. */
    public void fill(JSONObject json) {
        if (json == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every key in the reply overwrites the local value, and keys the reply lacks keep
            // their old values. optString turns numbers and nested objects into their text.
            editor.putString(key, json.optString(key));
        }
        editor.apply();
    }
}
