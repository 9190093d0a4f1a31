/*
 * Coins arrive as a double, so fractional amounts can be reported.
 */
package in.co.cc.nsdk.fyber;

/** Answer of the virtual currency request: the coins earned since the last request, or an error. */
public interface FyberGetCoinsCallback {
    void onCoinsReceived(double coins);

    void onError(String errorMsg);
}
