/*
 * Contract for an ad's events from request and readiness through start, finish and close, plus
 * errors; each arrives with a String-to-String HashMap of details.
 */
package in.co.cc.nsdk.ad.unity;

import java.util.HashMap;

public interface UnityAdsCallback {
    void onUnityAdsShow(HashMap<String, String> hm);
    void onUnityAdsRequestSend(HashMap<String, String> hm);
    void onUnityAdsReady(HashMap<String, String> hm);
    void onUnityAdsStart(HashMap<String, String> hm);
    void onUnityAdsClosed(HashMap<String, String> hm);
    void onUnityAdsFinish(HashMap<String, String> hm);
    void onUnityAdsError(HashMap<String, String> hm);
}
