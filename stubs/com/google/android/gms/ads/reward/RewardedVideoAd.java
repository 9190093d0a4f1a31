/* Stand-in for Google Mobile Ads' RewardedVideoAd: load fires loaded, show fires opened, started, rewarded, closed. */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener l) { listener = l; }

    /**
     * Ignores the ad unit id and request, and loads unless MobileAds.failNextLoad is set, whereas
     * the real SDK loads for the given unit.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        boolean fail = MobileAds.failNextLoad;
        MobileAds.failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) listener.onRewardedVideoAdFailedToLoad(3);
            else { loaded = true; listener.onRewardedVideoAdLoaded(); }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        });
    }
}
