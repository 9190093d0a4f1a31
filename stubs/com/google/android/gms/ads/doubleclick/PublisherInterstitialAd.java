/* Stand-in for Google Mobile Ads' DFP PublisherInterstitialAd: behaves as the InterstitialAd stand-in. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
    public PublisherInterstitialAd(Context context) { super(context); }
}
