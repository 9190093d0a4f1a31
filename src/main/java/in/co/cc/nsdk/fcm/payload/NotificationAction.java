package in.co.cc.nsdk.fcm.payload;

/**
 * A button of one showcase image.
 */
public class NotificationAction extends Action {
}
