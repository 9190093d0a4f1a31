/*
 * Receives DFPManager's video events; each map holds "Ad Network" DFP, "Ad type" Video and
 * "Action", and is reused and cleared for the next event.
 */
package in.co.cc.nsdk.ad.dfp;

import java.util.HashMap;

public interface DFPVideoCallback {
    void onShowDFPVideo(HashMap<String, String> hm);
    void onDFPVideoRequestSend(HashMap<String, String> hm);
    void onDFPVideoClosed(HashMap<String, String> hm);
    void onDFPVideoLoaded(HashMap<String, String> hm);
    void onDFPVideoRewarded(HashMap<String, String> hm);
    void onDFPVideoErrorReceived(HashMap<String, String> hm);
}
