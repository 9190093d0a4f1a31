/*
 * Single-method listener; implementers receive the new token string.
 */
package in.co.cc.nsdk.fcm;

/**
 * Told each new FCM registration token.
 */
public interface FCMTokenObserver {
    void onFCMTokenRefreshed(String token);
}
