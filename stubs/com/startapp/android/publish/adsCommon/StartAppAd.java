/* Stand-in for the StartApp SDK's interstitial: load fires onReceiveAd, show fires adDisplayed then adHidden; failNextLoad (test switch) makes the next load fail. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public static boolean failNextLoad;
    private boolean ready;

    public StartAppAd(Context context) {}

    public static void disableSplash() {}

    public void loadAd(AdEventListener l) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) { errorMessage = "No fill"; l.onFailedToReceiveAd(this); }
            else { ready = true; l.onReceiveAd(this); }
        });
    }

    public boolean isReady() { return ready; }

    public void showAd(AdDisplayListener l) {
        if (!ready) return;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> { l.adDisplayed(this); l.adHidden(this); });
    }

    public void onResume() {}

    public void onPause() {}

    /**
     * Does nothing, where the real SDK shows its exit ad on back press.
     */
    public void onBackPressed() {}
}
