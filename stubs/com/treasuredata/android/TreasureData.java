/* Stand-in for the TreasureData SDK: events kept per database.table until uploaded, sessions, first run. */
package com.treasuredata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TreasureData {
    public static boolean logging;
    public final String apiKey;
    public String database, sessionId;
    public boolean deviceInfo;
    /** Pending and uploaded events of every client, keyed by "database.table". */
    public static final Map<String, List<Map<String, Object>>> events = new HashMap<>(), uploaded = new HashMap<>();
    private final SharedPreferences prefs;

    public TreasureData(Context c, String apiKey) {
        this.apiKey = apiKey;
        prefs = c.getSharedPreferences("treasuredata_standin", Context.MODE_PRIVATE);
    }

    public static void enableLogging() { logging = true; }

    public void setDefaultDatabase(String db) { database = db; }

    public void enableAutoAppendDeviceInfo() { deviceInfo = true; }

    public void addEvent(String table, Map<String, ?> event) {
        Map<String, Object> e = new HashMap<>(event);
        if (deviceInfo) e.put("td_model", Build.MODEL);
        if (sessionId != null) e.put("td_session_id", sessionId);
        events.computeIfAbsent(database + "." + table, k -> new ArrayList<>()).add(e);
    }

    public void uploadEvents() {
        for (Map.Entry<String, List<Map<String, Object>>> t : events.entrySet())
            uploaded.computeIfAbsent(t.getKey(), k -> new ArrayList<>()).addAll(t.getValue());
        events.clear();
    }

    public void startSession(String table) {
        sessionId = UUID.randomUUID().toString();
        addEvent(table, Collections.singletonMap("td_session_event", "start"));
    }

    public void endSession(String table) {
        addEvent(table, Collections.singletonMap("td_session_event", "end"));
        sessionId = null;
    }

    public boolean isFirstRun() { return !prefs.getBoolean("first_run_done", false); }

    public void clearFirstRun() { prefs.edit().putBoolean("first_run_done", true).apply(); }
}
