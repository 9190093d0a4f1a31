/* Stand-in for Google Mobile Ads' MobileAds; failNextLoad (test switch) makes the next AdMob/DFP load fail. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static boolean failNextLoad;

    /**
     * Returns a new RewardedVideoAd on every call, whereas the real SDK hands out a singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) { return new RewardedVideoAd(); }

    static boolean takeFail() {
        boolean f = failNextLoad;
        failNextLoad = false;
        return f;
    }
}
