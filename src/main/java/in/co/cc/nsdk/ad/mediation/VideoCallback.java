package in.co.cc.nsdk.ad.mediation;

import java.util.HashMap;

/**
 * Defines the video events of the mediation layer: show, request, download done, start, finish,
 * completion, skip, close and error, each given a string map of details.
 */
public interface VideoCallback {
    void onShowVideo(HashMap<String, String> hm);
    void onAdRequestSend(HashMap<String, String> hm);
    void onDownloadCompleted(HashMap<String, String> hm);
    void onAdStarted(HashMap<String, String> hm);
    void onAdFinished(HashMap<String, String> hm);
    void onAdCompleted(HashMap<String, String> hm);
    void onAdSkipped(HashMap<String, String> hm);
    void onClosed(HashMap<String, String> hm);
    void onErrorReceived(HashMap<String, String> hm);
}
