/*
 * Contract for an ad's events from request to readiness, start, finish and close, or error, each
 * delivered with a String-to-String HashMap.
 */
package in.co.cc.nsdk.ad.zedo;

import java.util.HashMap;

public interface ZedoCallback {
    void onZedoShow(HashMap<String, String> hm);
    void onZedoRequestSend(HashMap<String, String> hm);
    void onZedoReady(HashMap<String, String> hm);
    void onZedoStart(HashMap<String, String> hm);
    void onZedoFinish(HashMap<String, String> hm);
    void onZedoClosed(HashMap<String, String> hm);
    void onZedoError(HashMap<String, String> hm);
}
