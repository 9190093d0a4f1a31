/* Stand-in for Unity Ads: initialize makes "rewardedVideo" ready, show fires start then finish(COMPLETED) and reloads; failNextLoad (test switch) makes the next load fire onUnityAdsError. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public static boolean failNextLoad;
    private static IUnityAdsListener listener;
    private static boolean ready;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INTERNAL_ERROR }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener l) {
        listener = l;
        load();
    }

    /**
     * testMode is ignored here; Unity Ads serves test ads when it is true.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener l, boolean testMode) {
        initialize(activity, gameId, l);
    }

    /**
     * Empty here; Unity Ads turns on its debug logging.
     */
    public static void setDebugMode(boolean debug) {}

    private static void load() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "no fill");
            else { ready = true; listener.onUnityAdsReady("rewardedVideo"); }
        });
    }

    public static void show(Activity activity) {
        if (!ready) return;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onUnityAdsStart("rewardedVideo");
            listener.onUnityAdsFinish("rewardedVideo", FinishState.COMPLETED);
            load();
        });
    }
}
