/*
 * Declares eight callbacks, each receiving a map of string keys to string values that describes
 * one ad event named by the method.
 */
package in.co.cc.nsdk.ad.dfp;

import java.util.HashMap;

public interface DFPInterstitialCallback {
    void onShowAd(HashMap<String, String> hm);
    void onAdRequestSend(HashMap<String, String> hm);
    void onSkipEnable(HashMap<String, String> hm);
    void OnAdLoaded(HashMap<String, String> hm);
    void OnAdClicked(HashMap<String, String> hm);
    void OnAdClosed(HashMap<String, String> hm);
    void OnAdError(HashMap<String, String> hm);
    void OnAdOpened(HashMap<String, String> hm);
}
