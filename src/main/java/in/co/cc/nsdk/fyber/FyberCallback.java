/*
 * Implementers hear one of three things: the ad is available, it is not (with the ad format), or
 * the request failed (with a description).
 */
package in.co.cc.nsdk.fyber;

/** Result of the offer wall request. */
public interface FyberCallback {
    void onAdAvailable();

    void onAdNotAvailable(String adFormat);

    void onRequestError(String description);
}
