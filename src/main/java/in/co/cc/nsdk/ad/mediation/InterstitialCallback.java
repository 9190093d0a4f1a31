/*
 * Defines the interstitial events of the mediation layer: show, request, load, open, close, click
 * and error, each with a string map of details.
 */
package in.co.cc.nsdk.ad.mediation;

import java.util.HashMap;

public interface InterstitialCallback {
    void onShowAd(HashMap<String, String> hm);
    void onAdRequestSend(HashMap<String, String> hm);
    void onAdLoaded(HashMap<String, String> hm);
    void onAdOpened(HashMap<String, String> hm);
    void onClosed(HashMap<String, String> hm);
    void onAdClicked(HashMap<String, String> hm);
    void onErrorReceived(HashMap<String, String> hm);
}
