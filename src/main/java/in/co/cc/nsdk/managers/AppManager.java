/*
 * Keeps the app's name and version as strings in the private "nsdk_app" preferences, through the
 * AttributeStore get and put, behind one instance per process that is created on first request.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

/**
 * The app's attributes, kept on the device. Api.updateAppAttributes sends them;
 * Api.getAppAttributes fills them from the server, which also sets the times.
 */
public class AppManager extends AttributeStore {
    private static AppManager sInstance;

    private AppManager(Context c) {
        super(c, "nsdk_app");
    }

    public static synchronized AppManager getsInstance(Context c) {
        if (sInstance == null) {
            // The application context is kept, so the single instance never holds on to a caller's
            // Activity.
            sInstance = new AppManager(c.getApplicationContext());
        }
        return sInstance;
    }

    public void updateVersion(String version) {
        put("version", version);
    }

    public String getAppVersion() {
        return get("version");
    }

    public void updateAppName(String name) {
        put("name", name);
    }

    public String getAppName() {
        return get("name");
    }
}
