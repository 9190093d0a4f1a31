/*
 * AdMob ad lifecycle callbacks: request sent, loaded, failed, opened, shown and closed, each with
 * a string map.
 */
package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

public interface AdMobAdsCallback {
    void onShowAd(HashMap<String, String> hm);
    void onAdRequestSend(HashMap<String, String> hm);
    void onAdClosed(HashMap<String, String> hm);
    void onAdFailedToLoad(HashMap<String, String> hm);
    void onAdOpened(HashMap<String, String> hm);
    void onAdLoaded(HashMap<String, String> hm);
}
