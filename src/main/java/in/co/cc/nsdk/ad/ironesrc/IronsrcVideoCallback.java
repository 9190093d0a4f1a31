package in.co.cc.nsdk.ad.ironesrc;

import java.util.HashMap;

/**
 * Defines the rewarded video listener for this network, with one method per event, each given a
 * string map; the availability method also receives a flag for whether a video is now available.
 */
public interface IronsrcVideoCallback {
    void onShowRewardedVideo(HashMap<String, String> hm);
    void onRewardedVideoRequestSend(HashMap<String, String> hm);
    void onRewardedVideoInitFail(HashMap<String, String> hm);
    void onRewardedVideoAdClosed(HashMap<String, String> hm);
    void onVideoAvailabilityChanged(HashMap<String, String> hm, boolean isAvailable);
    void onVideoStart(HashMap<String, String> hm);
    void onVideoEnd(HashMap<String, String> hm);
    void onRewardedVideoAdRewarded(HashMap<String, String> hm);
    void onRewardedVideoShowFail(HashMap<String, String> hm);
}
