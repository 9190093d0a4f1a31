/*
 * Contract for a video ad flow: initialisation, request, caching result, display, completion,
 * skip, close, reward and availability. Every method receives the event details as a
 * String-to-String HashMap and returns nothing to the caller.
 */
package in.co.cc.nsdk.ad.pokkt;

import java.util.HashMap;

public interface PokktVideoCallback {
    void onPokktInitialised(HashMap<String, String> hm);
    void onPokktShowVideo(HashMap<String, String> hm);
    void onPokktVideoRequestSend(HashMap<String, String> hm);
    void onAdCachingCompleted(HashMap<String, String> hm);
    void onAdCachingFailed(HashMap<String, String> hm);
    void onAdClosed(HashMap<String, String> hm);
    void onAdCompleted(HashMap<String, String> hm);
    void onAdDisplayed(HashMap<String, String> hm);
    void onAdGratified(HashMap<String, String> hm);
    void onAdSkipped(HashMap<String, String> hm);
    void onAdAvailabilityStatus(HashMap<String, String> hm);
}
