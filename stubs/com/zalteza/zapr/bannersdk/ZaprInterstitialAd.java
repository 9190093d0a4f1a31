/* Stand-in for the Zapr SDK's interstitial: load fires onInterstitialAdLoaded (or the failure), show fires shown then closed. */
package com.zalteza.zapr.bannersdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zaprSdkBase.Zapr;

public class ZaprInterstitialAd {
    private ZaprInterstitialAdEventListener listener;
    private boolean ready;

    public ZaprInterstitialAd(Activity activity) {}

    public void setTestModeEnabled(boolean enabled) {}

    public void setRequestForPermissionsEnabled(boolean enabled) {}

    public void setInterstitialAdEventListener(ZaprInterstitialAdEventListener l) { listener = l; }

    public void setAdUnitId(String adUnitId) {}

    public void setAdServerUrl(String url) {}

    public void setAdStatusListener(AdStatusListener l) {}

    public void loadInterstitialAd() {
        boolean fail = Zapr.failNextLoad;
        Zapr.failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) listener.onFailedToLoadInterstitialAd(204, "no fill");
            else { ready = true; listener.onInterstitialAdLoaded(); }
        });
    }

    public void showInterstitialAd() {
        if (!ready) return;
        ready = false;
        // Displays nothing and reports closed straight after shown, unlike a real interstitial,
        // which stays on screen until the user dismisses it.
        new Handler(Looper.getMainLooper()).post(() -> { listener.onInterstitialAdShown(); listener.onInterstitialAdClosed(); });
    }

    public void destroy() {}
}
