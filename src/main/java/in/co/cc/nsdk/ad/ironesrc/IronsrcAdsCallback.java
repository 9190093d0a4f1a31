/*
 * Defines the interstitial listener for this network, with one method per event: init failure,
 * show, request, ready, load failure, open, close, show failure and click, each given a string
 * map.
 */
package in.co.cc.nsdk.ad.ironesrc;

import java.util.HashMap;

public interface IronsrcAdsCallback {
    void onInterstitialInitFailed(HashMap<String, String> hm);
    void onInterstitialShowAd(HashMap<String, String> hm);
    void onInterstitialRequestSend(HashMap<String, String> hm);
    void onInterstitialReady(HashMap<String, String> hm);
    void onInterstitialLoadFailed(HashMap<String, String> hm);
    void onInterstitialOpen(HashMap<String, String> hm);
    void onInterstitialClose(HashMap<String, String> hm);
    void onInterstitialShowFailed(HashMap<String, String> hm);
    void onInterstitialClick(HashMap<String, String> hm);
}
