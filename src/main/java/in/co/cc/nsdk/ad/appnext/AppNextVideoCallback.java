/*
 * Defines the video ad listener for this network, with one method per event from show and request
 * through load, open, click, close, error and video end, each given a string map.
 */
package in.co.cc.nsdk.ad.appnext;

import java.util.HashMap;

public interface AppNextVideoCallback {
    void onShowVideo(HashMap<String, String> hm);
    void onAdRequestSend(HashMap<String, String> hm);
    void OnAdLoaded(HashMap<String, String> hm);
    void OnAdOpened(HashMap<String, String> hm);
    void OnAdClicked(HashMap<String, String> hm);
    void OnAdClosed(HashMap<String, String> hm);
    void OnAdError(HashMap<String, String> hm);
    void OnVideoEnded(HashMap<String, String> hm);
}
