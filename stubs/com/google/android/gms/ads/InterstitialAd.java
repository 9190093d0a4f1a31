/* Stand-in for Google Mobile Ads' InterstitialAd: load fires onAdLoaded (onAdFailedToLoad for the ad unit "none", which has no fill), show fires onAdOpened then onAdClosed. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;
    private String unit;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { unit = adUnitId; }

    public void setAdListener(AdListener l) { listener = l; }

    public void loadAd(AdRequest request) {
        // Loads even with no ad unit id set, whereas the Google Mobile Ads SDK throws
        // IllegalStateException then.
        boolean fail = "none".equals(unit) || MobileAds.takeFail();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) listener.onAdFailedToLoad(3);
            else { loaded = true; listener.onAdLoaded(); }
        });
    }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> { listener.onAdOpened(); listener.onAdClosed(); });
    }
}
