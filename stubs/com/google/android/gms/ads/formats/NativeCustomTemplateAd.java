/* Stand-in for Google Mobile Ads' DFP custom template ad: assets "Caption" (text) and "MainImage"; a click opens the ad. */
package com.google.android.gms.ads.formats;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

import java.util.Arrays;
import java.util.List;

public class NativeCustomTemplateAd {
    private final AdListener listener;

    public NativeCustomTemplateAd(AdListener listener) { this.listener = listener; }

    public CharSequence getText(String asset) { return "Caption".equals(asset) ? "Stand-in ad" : null; }

    public NativeAd.Image getImage(String asset) { return "MainImage".equals(asset) ? new NativeAd.Image() : null; }

    public List<String> getAvailableAssetNames() { return Arrays.asList("Caption", "MainImage"); }

    /**
     * Does nothing here; the real ad reports an impression to the ad server.
     */
    public void recordImpression() {}

    public void performClick(String asset) {
        new Handler(Looper.getMainLooper()).post(() -> { listener.onAdOpened(); listener.onAdLeftApplication(); });
    }

    public interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    public interface OnCustomClickListener {}
}
