/*
 * One callback carrying the outcome, the notification state and the error text.
 */
package in.co.cc.nsdk.network.observers;

/** Hears the outcome of turning server push on or off; error is null on success. */
public interface NotificationToggleListener {
    void onNotificationToggle(boolean success, boolean isEnable, String error);
}
