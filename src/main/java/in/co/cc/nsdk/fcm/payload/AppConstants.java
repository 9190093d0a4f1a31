/*
 * Holds constant string keys, numeric ids and a base URL, with nested classes grouping in-app
 * frequency, trigger and display values, notification source types and event-type names.
 */
package in.co.cc.nsdk.fcm.payload;

public class AppConstants {

    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String PUSH_OPEN = "open";
    public static final String DELETE = "delete";
    /**
     * The int ids here and below (10, 11, 20, 30, 40) are all distinct, so code comparing against
     * them can tell each apart; a new id should not reuse one of these values.
     */
    public static final int DELETE_ID = 10;
    public static final int PUSH_OPEN_ID = 11;
    public static final String PUSH_OPEN_ENDPOINT = "open_endpoint";
    public static final String PUSH_OPEN_TYPE = "open_type";
    public static final String INTENT_IDENTIFIER = "INTENT_IDENTIFIER";
    public static final String PUSH_TYPE = "push_type";
    public static String GCM = "GCM";
    public static String RESIZE_IMAGE = "resize_image";
    public static String DEEP_LINK = "deepLink";
    public static final int IMAGE_DEEPLINK_ID = 20;
    public static final int NEXT_BUTTON = 30;
    public static final int PREV_BUTTON = 40;
    public static String NOTIFICATION_ID ="notificationId";
    public static String PAYLOAD ="qgPayload";
    public static String INDEX ="index";
    public static String BASE_URL = "https://dev-api.example";



    public static final class InApp {
        public static final String MSG_FRE_ONCE_DAY = "ONCE_A_DAY";
        public static final String MSG_FRE_EVERY_TIME = "EVERY_TIME";
        public static final String TRIGGER_ON_LAUNCH = "ON_APP_LAUNCH";
        public static final String DISPLAY_AT_TIME = "AT_DISPLAY_TIME";
        public static final String DISPLAY_NOW = "NOW";
    }


    public static final class NotificationType {
        public static final String FILE = "FILE";
        public static final String DEFAULT = "DEFAULT";
        public static final String URL = "URL";
        public static final String DRAWABLE = "DRAWABLE";
        public static final String URI = "URI";
    }


    /**
     * These values differ from their field names (DELETED is "Dismiss", OPENED is "Open"), so
     * match incoming strings against the values, not the names.
     */
    public static class EventTypes {
        public static final String DELETED = "Dismiss";
        public static final String RECEIVED = "Received";
        public static final String OPENED = "Open";
        public static final String NOTIFICATION = "Notification";
    }

}
