/* Stand-in for the Facebook SDK core: does nothing. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context c) { }

    public static void setIsDebugEnabled(boolean b) { }

    public static void addLoggingBehavior(LoggingBehavior b) { }
}
