/*
 * Holds the server base addresses and an enum that pairs each request with an id string and a path
 * string. The address fields are public, static and not final, so any code can reassign them while
 * the app runs.
 */
package in.co.cc.nsdk.constants;

/**
 * Any constants with respect to the network calls should be done in this class.
 */
public class NetworkConstants {

    public static String BASE_URL = "http://dev-api.example/api/v1";
    public static String INSTALL_REFERRER_BASE_URL = "http://referrer.example/ContentAPI/App.asmx/AppInstallTracking?";
    public static String BASE_URL_V2 = "http://203.0.113.10/api/v2";


    /**
     * Names for failure kinds; nothing in this enum carries a message or a number.
     */
    public static enum ErrorCodes {
        PARAM_ERROR, ADVERTISEMENT_ID_NOT_FETHED, PARSE_ERROR,UNABLE_TO_GET_GCM_TOKEN
        }

    /**
     * Several constants share one path (both profile calls, both notification calls, both event
     * calls), so only the id tells them apart.
     */
    public enum URL {
        AUTH_CREATE("AUTH_CREATE", "/users"),
        AUTH_LOGIN("AUTH_LOGIN", "/auth/login"),
        GET_USER_PROFILE("GET_USER_PROFILE", "/users/_self"),
        UPDATE_USER_PROFILE("UPDATE_USER_PROFILE", "/users/_self"),
        UPDATE_APP_ATTRIBUTES("UPDATE_APP_ATTRIBUTES", "/apps/_self"),
        GET_APP_ATTRIBUTES("GET_APP_ATTRIBUTES", "/apps/_self"),
        DELETE_APP_ATTRIBUTES("DELETE_APP_ATTRIBUTES", "/apps"),
        GET_NOTIFICATIONS("GET_NOTIFICATIONS", "/notifications"),
        POST_NOTIFICATIONS("POST_NOTIFICATIONS", "/notifications"),
        ENABLE_NOTIFICATIONS("ENABLE_NOTIFICATIONS", "/notifications/activate"),
        DISABLE_NOTIFICATIONS("DISABLE_NOTIFICATIONS", "/notifications/deactivate"),
        /**
         * The path keeps a literal $1 segment; nothing in this enum replaces it.
         */
        SUBSCRIBE_TOPIC("SUBSCRIBE_TOPIC", "/notifications/topics/$1/subscribe"),
        UNSUBSCRIBE_TOPIC("UNSUBSCRIBE_TOPIC", "/notifications/topics/$1/unsubscribe"),
        REFRESH_ACCESS_TOKEN("REFRESH_ACCESS_TOKEN", "/auth/token"),
        EVENT_POST("EVENT_POST", "/events"),
        LIFE_CYCLE_EVENTS("LIFE_CYCLE_EVENTS", "/events"),
        /**
         * The path is empty, so the request goes to whatever base address it is joined to.
         */
        INSTALL_REFERRER_EVENT("INSTALL_REFERRER_EVENT", "");

        String id;
        String url;

        URL(String id, String path) {
            this.id = id;
            this.url = path;
        }

        public String getId() {
            return this.id;
        }

        public String getUrl() {
            return this.url;
        }



    }

}
