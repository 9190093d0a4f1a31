/*
 * One callback. success tells whether response is profile JSON or error text.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the outcome of Api.getUserProfile: the profile JSON, or the error. */
public interface UserProfileObserver {
    void onUserProfileReceived(boolean success, String response);
}
