/*
 * Keeps the server's tokens in the "nsdk_tokens" preferences, with one instance per process.
 * updateTokens stores each given pair as a string. When expires_in is present it also stores an
 * absolute expiry time, which isExpired compares against the clock.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's tokens, kept on the device: "access_token", "refresh_token" and "expires_in"
 * (seconds, turned into an expiry time when stored).
 */
public class TokenManager {
    private static TokenManager sInstance;
    private final SharedPreferences mPrefs;

    private TokenManager(Context c) {
        mPrefs = c.getSharedPreferences("nsdk_tokens", Context.MODE_PRIVATE);
    }

    public static synchronized TokenManager getsInstance(Context c) {
        if (sInstance == null) {
            sInstance = new TokenManager(c.getApplicationContext());
        }
        return sInstance;
    }

    public void clearTokens() {
        // Removes every key, the expiry time included, so isExpired returns false afterwards.
        mPrefs.edit().clear().apply();
    }

    public void updateTokens(HashMap<String, String> tokens) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, String> t : tokens.entrySet()) {
            editor.putString(t.getKey(), t.getValue());
        }
        if (tokens.get("expires_in") != null) {
            // Seconds become absolute milliseconds. For example, "3600" at clock 1,000,000 stores
            // 4,600,000. A non-numeric value throws before apply, so no token from the call is
            // written.
            editor.putLong("expires_at", System.currentTimeMillis() + 1000 * Long.parseLong(tokens.get("expires_in")));
        }
        editor.apply();
    }

    public String getAccessToken() {
        return mPrefs.getString("access_token", null);
    }

    public String getRefreshToken() {
        return mPrefs.getString("refresh_token", null);
    }

    /** True when an access token is held and its expiry time has passed. */
    public boolean isExpired() {
        long expiresAt = mPrefs.getLong("expires_at", 0);
        // With no expiry stored, the token counts as not expired.
        return getAccessToken() != null && expiresAt != 0 && System.currentTimeMillis() >= expiresAt;
    }
}
