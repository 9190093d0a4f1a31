/* Stand-in for the IronSource SDK: init makes a rewarded video available; failNextLoad (test switch) makes the next video availability or interstitial load fail. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public static boolean failNextLoad;
    private static RewardedVideoListener videoListener;
    private static InterstitialListener interstitialListener;
    private static boolean videoReady, interstitialReady;

    public static void setRewardedVideoListener(RewardedVideoListener l) { videoListener = l; }

    public static void setInterstitialListener(InterstitialListener l) { interstitialListener = l; }

    public static void setUserId(String userId) {}

    public static void setAdaptersDebug(boolean debug) {}

    public static void setLogListener(LogListener l) {}

    /**
     * Ignores the activity and app key and only starts one rewarded video load, unlike the real
     * SDK, which initializes with the key.
     */
    public static void init(Activity activity, String appKey) { loadVideo(); }

    private static boolean takeFail() {
        boolean f = failNextLoad;
        failNextLoad = false;
        return f;
    }

    private static void loadVideo() {
        boolean ok = !takeFail();
        new Handler(Looper.getMainLooper()).post(() -> {
            videoReady = ok;
            videoListener.onRewardedVideoAvailabilityChanged(ok);
        });
    }

    public static boolean isRewardedVideoAvailable() { return videoReady; }

    public static void showRewardedVideo() {
        if (!videoReady) return;
        videoReady = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            videoListener.onRewardedVideoAdOpened();
            videoListener.onRewardedVideoAdStarted();
            // onRewardedVideoAdEnded is never fired here, though the real SDK sends it when the
            // video finishes.
            videoListener.onRewardedVideoAdRewarded(new Placement());
            videoListener.onRewardedVideoAdClosed();
            loadVideo();
        });
    }

    public static void loadInterstitial() {
        boolean fail = takeFail();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
            else { interstitialReady = true; interstitialListener.onInterstitialAdReady(); }
        });
    }

    public static boolean isInterstitialReady() { return interstitialReady; }

    public static void showInterstitial() {
        if (!interstitialReady) return;
        interstitialReady = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}
}
