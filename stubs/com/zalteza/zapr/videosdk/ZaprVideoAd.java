/* Stand-in for the Zapr SDK's video ad: load fires onAdReady (or onVideoAdError), show fires started, finished, player closed. */
package com.zalteza.zapr.videosdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.zalteza.zaprSdkBase.Zapr;

public class ZaprVideoAd {
    private ZaprVideoAdEventListener listener;
    private boolean ready;

    public ZaprVideoAd(Activity activity) {}

    public void setTestModeEnabled(boolean enabled) {}

    public void setRequestForPermissionsEnabled(boolean enabled) {}

    public void enableVideoAdCloseButton(boolean enabled) {}

    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener l) { listener = l; }

    public void setAdServerUrl(String url) {}

    public void setAdUnitId(String adUnitId) {}

    public void setMaxDuration(int seconds) {}

    public void setMinDuration(int seconds) {}

    public void setAdStatusListener(AdStatusListener l) {}

    public void loadAd() {
        boolean fail = Zapr.failNextLoad;
        Zapr.failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) listener.onVideoAdError(204, "no fill");
            else { ready = true; listener.onAdReady(new VideoAdResponse(), "ready"); }
        });
    }

    public void showVideoAd() {
        if (!ready) return;
        ready = false;
        // Plays no video and fires start, finish and close at once, whereas the SDK calls these as
        // playback actually progresses and the player is closed.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onVideoAdStarted();
            listener.onVideoAdFinished();
            listener.onVideoPlayerClosed();
        });
    }

    public void destroy() {}
}
