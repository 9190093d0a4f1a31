/*
 * One callback. success tells whether response is stored JSON or error text.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the outcome of Api.updateAppAttributes: the stored attributes JSON, or the error. */
public interface UpdateAppObserver {
    void onAppUpdated(boolean success, String response);
}
