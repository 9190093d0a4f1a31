/* Stand-in for the Facebook SDK core: records initialisation. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static boolean initialized;

    public static void sdkInitialize(Context c) { initialized = true; }

    public static void setIsDebugEnabled(boolean b) { }

    public static void addLoggingBehavior(LoggingBehavior b) { }
}
