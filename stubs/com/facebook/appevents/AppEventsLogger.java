/* Stand-in for the Facebook app events logger: records activation and logged events. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static boolean activated;
    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context c) { return new AppEventsLogger(); }

    public static void activateApp(Application a) { activated = true; }

    public void logEvent(String name) { events.add(name); }
}
