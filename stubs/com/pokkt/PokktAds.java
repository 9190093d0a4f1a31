/* Stand-in for the Pokkt SDK: caching fires *CachingCompleted, a show fires displayed, (video: completed, gratified,) closed; failNextLoad (test switch) makes the next caching fail; thirdPartyUserId keeps the id given. */
package com.pokkt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PokktAds {
    public static boolean failNextLoad;

    public static void setPokktConfig(String appId, String securityKey, Activity activity) {}

    public static String thirdPartyUserId;

    public static void setThirdPartyUserId(String userId) { thirdPartyUserId = userId; }

    private static boolean takeFail() {
        boolean f = failNextLoad;
        failNextLoad = false;
        return f;
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static class Debugging {
        public static void shouldDebug(Context context, boolean debug) {}
    }

    public static class VideoAd {
        private static VideoAdDelegate delegate;
        /**
         * One flag serves all screens, so caching any screen lets showRewarded play for every
         * other screen, whereas the real SDK caches each screen separately.
         */
        private static boolean cached;

        public static void setDelegate(VideoAdDelegate d) { delegate = d; }

        public static void cacheRewarded(String screen) {
            boolean fail = takeFail();
            post(() -> {
                if (fail) delegate.videoAdCachingFailed(screen, true, "no fill");
                else { cached = true; delegate.videoAdCachingCompleted(screen, true, 1); }
            });
        }

        public static void showRewarded(String screen) {
            if (!cached) return;
            cached = false;
            post(() -> {
                delegate.videoAdDisplayed(screen, true);
                delegate.videoAdCompleted(screen, true);
                delegate.videoAdGratified(screen, true, 1);
                delegate.videoAdClosed(screen, true);
            });
        }

        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screen, boolean isRewarded, double reward);
            void videoAdSkipped(String screen, boolean isRewarded);
            void videoAdFailedToShow(String screen, boolean isRewarded, String error);
            void videoAdDisplayed(String screen, boolean isRewarded);
            void videoAdCompleted(String screen, boolean isRewarded);
            void videoAdClosed(String screen, boolean isRewarded);
            void videoAdCachingFailed(String screen, boolean isRewarded, String error);
            void videoAdAvailabilityStatus(String screen, boolean isRewarded, boolean available);
            void videoAdGratified(String screen, boolean isRewarded, double reward);
        }
    }

    public static class Interstitial {
        private static InterstitialDelegate delegate;
        /**
         * Likewise shared by every screen, unlike the real SDK's per-screen cache.
         */
        private static boolean cached;

        public static void setDelegate(InterstitialDelegate d) { delegate = d; }

        public static void cacheNonRewarded(String screen) {
            boolean fail = takeFail();
            post(() -> {
                if (fail) delegate.interstitialCachingFailed(screen, false, "no fill");
                else { cached = true; delegate.interstitialCachingCompleted(screen, false, 0); }
            });
        }

        public static void showNonRewarded(String screen) {
            if (!cached) return;
            cached = false;
            post(() -> { delegate.interstitialDisplayed(screen, false); delegate.interstitialClosed(screen, false); });
        }

        public interface InterstitialDelegate {
            void interstitialCachingCompleted(String screen, boolean isRewarded, double reward);
            void interstitialSkipped(String screen, boolean isRewarded);
            void interstitialFailedToShow(String screen, boolean isRewarded, String error);
            void interstitialDisplayed(String screen, boolean isRewarded);
            void interstitialCompleted(String screen, boolean isRewarded);
            void interstitialClosed(String screen, boolean isRewarded);
            void interstitialCachingFailed(String screen, boolean isRewarded, String error);
            void interstitialGratified(String screen, boolean isRewarded, double reward);
            void interstitialAvailabilityStatus(String screen, boolean isRewarded, boolean available);
        }
    }
}
