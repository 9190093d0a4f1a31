/*
 * One callback. success tells whether response is the reply or error text.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the outcome of Api.deleteAppAttributes: the server reply, or the error. */
public interface DeleteAppObserver {
    void onAppDeleted(boolean success, String response);
}
