/*
 * One callback. success tells whether response holds JSON or error text.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the outcome of Api.getAppAttributes: the attributes JSON, or the error. */
public interface AppAttributeObserver {
    void onAppAttributesReceived(boolean success, String response);
}
