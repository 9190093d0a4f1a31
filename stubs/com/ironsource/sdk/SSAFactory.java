/* Stand-in for the IronSource SSAFactory: app-start reports go nowhere. */
package com.ironsource.sdk;

import android.content.Context;

public class SSAFactory {
    public static SSAFactory getAdvertiserInstance() { return new SSAFactory(); }

    public void reportAppStarted(Context context) {}
}
