/*
 * One callback. response is the reply when success is true, and error text otherwise.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the outcome of Api.sendInstallReferrer: the server reply, or the error. */
public interface InstallReferrerObserver {
    void onInstallReferrerSend(boolean success, String response);
}
