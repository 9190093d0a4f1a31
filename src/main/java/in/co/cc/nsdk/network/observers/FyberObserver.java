/*
 * Two callbacks split the outcome: earned coins, or the error text.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the coins earned in the Fyber offerwall, or the error. */
public interface FyberObserver {
    void onFyberCoinsReceived(int coins);

    void onFyberError(String error);
}
