/*
 * Stores whole objects in a named SharedPreferences file by turning them into JSON with Gson and
 * back. Writes stay pending on one editor per instance until commit, except removal, which commits
 * at once.
 */
package in.co.cc.nsdk.fcm.payload;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON strings in a SharedPreferences file.
 */
public class ComplexPreferences {
    /**
     * One Gson serves every instance; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        // The object is serialised now, so later changes to it are not stored unless putObject is
        // called again.
        editor.putString(key, gson.toJson(object));
    }

    public void commit() {
        // This is a synchronous write of everything staged on this editor.
        editor.commit();
    }

    /** The object stored under the key, or null when there is none. */
    public <T> T getObject(String key, Class<T> c) {
        String json = preferences.getString(key, null);
        // Gson needs the class to rebuild the object, and stored text that does not fit it makes
        // fromJson throw.
        return json == null ? null : gson.fromJson(json, c);
    }

    public void removeObject(String key) {
        // This commit also writes any putObject values still pending on the same editor.
        editor.remove(key).commit();
    }
}
