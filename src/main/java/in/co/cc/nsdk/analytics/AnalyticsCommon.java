/*
 * Abstract base that every analytics provider extends, so one caller can drive any provider
 * through the same lifecycle, session and event calls. Subclasses supply all the behaviour, and
 * nothing here holds state.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * What NordedexAnalytics calls on each provider.
 */
public abstract class AnalyticsCommon {
    public abstract void init(Context c, String key, boolean enable, boolean nsdk_events, boolean game_events);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStartSession(Activity a, String key, String message);

    public abstract void onEndSession(Activity a, String message);

    public abstract void logEvent(String eventId);

    /**
     * The varargs come after the map, so one parameter set can go with several event ids.
     */
    public abstract void logEvent(Map<String, String> paramMap, String... eventIds);

    public abstract void logEvent(String tableName, Map<String, String> event);

    public abstract void enableLog(boolean enable);
}
