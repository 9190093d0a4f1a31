/*
 * Contract for a video ad's events: request, readiness, start, click, finish, player close and
 * completion, and errors. Every callback receives the event's details as a String-to-String
 * HashMap.
 */
package in.co.cc.nsdk.ad.startapp;

import java.util.HashMap;

public interface StartAppVideoCallback {
    void onShowVideo(HashMap<String, String> hm);
    void onVideoAdRequestSend(HashMap<String, String> hm);
    void onVideoAdError(HashMap<String, String> hm);
    void onAdReady(HashMap<String, String> hm);
    void onVideoAdStarted(HashMap<String, String> hm);
    void onVideoAdClicked(HashMap<String, String> hm);
    void onVideoAdFinished(HashMap<String, String> hm);
    void onVideoPlayerClosed(HashMap<String, String> hm);
    void onVideoPlayerCompleted(HashMap<String, String> hm);
}
