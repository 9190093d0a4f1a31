/* Stand-in for the adgyde attribution agent. */
package android.adgyde.com.agdygetest;

import android.content.Context;

public final class PAgent {
    public static void init(Context c, String appKey, String channel) { }

    public static void flush() { }

    public static void setDebugEnabled(boolean b) { }
}
