/* Stand-in for the TreasureData SDK: events kept per database.table until uploaded, sessions, first run. */
package com.treasuredata.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreasureData {
    private String database;
    /** Pending and uploaded events of every client, keyed by "database.table". */
    public static final Map<String, List<Map<String, Object>>> events = new HashMap<>(), uploaded = new HashMap<>();
    private final SharedPreferences prefs;

    /**
     * The apiKey is ignored here, though TreasureData sends it with each upload.
     */
    public TreasureData(Context c, String apiKey) {
        prefs = c.getSharedPreferences("treasuredata_standin", Context.MODE_PRIVATE);
    }

    public static void enableLogging() { }

    public void setDefaultDatabase(String db) { database = db; }

    public void enableAutoAppendDeviceInfo() { }

    public void addEvent(String table, Map<String, ?> event) {
        events.computeIfAbsent(database + "." + table, k -> new ArrayList<>()).add(new HashMap<>(event));
    }

    /**
     * Nothing is sent over the network, unlike TreasureData; pending events only move into
     * uploaded.
     */
    public void uploadEvents() {
        for (Map.Entry<String, List<Map<String, Object>>> t : events.entrySet())
            uploaded.computeIfAbsent(t.getKey(), k -> new ArrayList<>()).addAll(t.getValue());
        events.clear();
    }

    public void startSession(String table) {
        addEvent(table, Collections.singletonMap("td_session_event", "start"));
    }

    public void endSession(String table) {
        addEvent(table, Collections.singletonMap("td_session_event", "end"));
    }

    public boolean isFirstRun() { return !prefs.getBoolean("first_run_done", false); }

    public void clearFirstRun() { prefs.edit().putBoolean("first_run_done", true).apply(); }
}
