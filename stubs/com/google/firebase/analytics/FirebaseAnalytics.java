/* Stand-in for Firebase Analytics: records the user id and logged events. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public String userId;
    public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context c) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) { events.add(new AbstractMap.SimpleEntry<>(name, params)); }

    public void setUserId(String id) { userId = id; }

    /**
     * Drops user properties, which the real Firebase Analytics records.
     */
    public void setUserProperty(String name, String value) { }
}
