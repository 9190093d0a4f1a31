/*
 * One callback shared by two calls. success tells how to read response.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the outcome of Api.apiInit / apiCreate: the server reply, or the error. */
public interface InitApiObserver {
    void onApiInit(boolean success, String response);
}
