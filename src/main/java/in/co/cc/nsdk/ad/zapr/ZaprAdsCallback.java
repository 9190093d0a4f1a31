/*
 * Contract for an interstitial's events from request through load, show, click and close, plus
 * load failure; every method gets a String-to-String HashMap of details.
 */
package in.co.cc.nsdk.ad.zapr;

import java.util.HashMap;

public interface ZaprAdsCallback {
    void onShowInterstitialAd(HashMap<String, String> hm);
    void onInterstitialAdRequestSend(HashMap<String, String> hm);
    void onInterstitialAdLoaded(HashMap<String, String> hm);
    void onInterstitialAdShown(HashMap<String, String> hm);
    void onInterstitialAdClicked(HashMap<String, String> hm);
    void onInterstitialAdClosed(HashMap<String, String> hm);
    void onFailedToLoadInterstitialAd(HashMap<String, String> hm);
}
