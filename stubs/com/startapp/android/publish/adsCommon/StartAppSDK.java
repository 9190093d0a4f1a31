/* Stand-in for the StartApp SDK entry point. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    /**
     * Empty here, though StartApp's init starts its SDK.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {}

    public static void enableReturnAds(boolean enable) {}
}
