/*
 * Defines the interstitial listener for this network, with one method per event: show, request,
 * ready, load failure, open, close, click, init failure and show failure, each given a string map.
 */
package in.co.cc.nsdk.ad.mobvista;

import java.util.HashMap;

public interface MobVistaCallback {
    void onInterstitialShowAd(HashMap<String, String> hm);
    void onInterstitialRequestSend(HashMap<String, String> hm);
    void onInterstitialReady(HashMap<String, String> hm);
    void onInterstitialLoadFailed(HashMap<String, String> hm);
    void onInterstitialOpen(HashMap<String, String> hm);
    void onInterstitialClose(HashMap<String, String> hm);
    void onInterstitialClick(HashMap<String, String> hm);
    void onInterstitialInitFailed(HashMap<String, String> hm);
    void onInterstitialShowFailed(HashMap<String, String> hm);
}
