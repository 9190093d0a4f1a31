/*
 * One callback. success tells whether response is stored JSON or error text.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the outcome of Api.updateUserDetails: the stored profile JSON, or the error. */
public interface UpdateUserProfileObserver {
    void onUserProfileUpdated(boolean success, String response);
}
