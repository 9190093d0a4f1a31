/*
 * Defines the rewarded video listener for this network, with one method per event, such as request
 * sent, loaded, started, rewarded, closed and load failure, each given a map of string details.
 */
package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

public interface AdMobVideoCallback {
    void onShowRewardedVideo(HashMap<String, String> hm);
    void onRewardedVideoRequestSend(HashMap<String, String> hm);
    void onRewardedVideoAdLoaded(HashMap<String, String> hm);
    void onRewardedVideoStarted(HashMap<String, String> hm);
    void onRewardedVideoAdClosed(HashMap<String, String> hm);
    void onRewarded(HashMap<String, String> hm);
    void onRewardedVideoAdFailedToLoad(HashMap<String, String> hm);
}
