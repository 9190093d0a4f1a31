/*
 * Both values arrive in one call, so the implementer must null-check data before using it.
 */
package in.co.cc.nsdk.subscription;

/** Answer of the subscription check: the server's message, and null data on a network error. */
public interface CheckSubscriptionCallback {
    void onResponse(String message, PurchaseData data);
}
