/*
 * Every server call flows through call(). A persisted request is written to the on-device queue
 * with its body fixed at that moment and its listener discarded, so neither the observer nor the
 * local-state updates tied to the reply happen for it. An immediate request goes to send(), which
 * first refreshes an expired access token, and then request() builds the Volley StringRequest.
 * Reply handlers update TokenManager, UserManager or AppManager before telling the observer. All
 * token state lives in TokenManager.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.FirebaseAnalyticsManager;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.constants.NetworkConstants.URL;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.sync.SyncService;
import in.co.cc.nsdk.sync.SyncTask;
import in.co.cc.nsdk.utils.GeneralUtil;

import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's calls to its server: NetworkConstants.BASE_URL (read at each call) plus the URL's
 * path, with the app secret from the params and the access token as bearer. With persist the
 * request is queued on the device and sent by SyncService; otherwise the observer, which may be
 * null, hears the outcome on the main thread.
 */
public class ApiManager {
    /**
     * This string is both the header name and the key under which the secret is read from
     * NAZARASDK.getAllParams().
     */
    private static final String SECRET_HEADER = "x-nordedex-app-secret-key";
    /**
     * For these URLs, send() goes straight to request() even when the stored token is expired.
     * Only that pre-send refresh is skipped: getHeaders still adds a bearer token whenever one is
     * held.
     */
    private static final EnumSet<URL> NO_TOKEN = EnumSet.of(URL.AUTH_CREATE, URL.AUTH_LOGIN, URL.REFRESH_ACCESS_TOKEN, URL.INSTALL_REFERRER_EVENT);
    /**
     * Created once by getsInstance; later calls return it and ignore their Context.
     */
    private static ApiManager sInstance;
    private final Context mContext;

    /** Hears one request's outcome: the response, or the error. */
    public interface ResponseListener {
        void onResponse(boolean success, String response);
    }

    private ApiManager(Context c) {
        mContext = c;
    }

    public static synchronized ApiManager getsInstance(Context c) {
        if (sInstance == null) {
            // Keeping the application context rather than the caller's means an Activity passed in
            // is not held beyond the call.
            sInstance = new ApiManager(c.getApplicationContext());
        }
        return sInstance;
    }

    /** True when an access token is held and not expired; an expired one starts a refresh. */
    public boolean validateAccessToken() {
        TokenManager tokens = TokenManager.getsInstance(mContext);
        // The refresh runs asynchronously with a null listener, so this returns false at once and
        // only a later call sees the renewed token.
        if (tokens.isExpired()) {
            refresh(null);
            return false;
        }
        // Reached only when isExpired is false; the answer is then just whether a token is held.
        return tokens.getAccessToken() != null;
    }

    public void apiInit(InitApiObserver observer, boolean persist, int priority) {
        // Login always fills UserManager from the reply, whereas apiCreate leaves that choice to
        // its caller.
        auth(URL.AUTH_LOGIN, observer, persist, priority, true);
    }

    /** updateLocal: fill UserManager from the reply. */
    public void apiCreate(InitApiObserver observer, boolean persist, int priority, boolean updateLocal) {
        auth(URL.AUTH_CREATE, observer, persist, priority, updateLocal);
    }

    private void auth(URL url, final InitApiObserver observer, boolean persist, int priority, final boolean updateLocal) {
        // Login and create send the same identity document; only the path differs.
        HashMap<String, String> identity = new HashMap<String, String>();
        // The device id comes from the SDK params under the key DEVIE_ID; a missing key puts null
        // in the map.
        identity.put("device_id", NAZARASDK.getAllParams().get("DEVIE_ID"));
        identity.put("advertising_id", DeviceManager.getsInstance(mContext).getAdvertisingId());
        identity.put("fcm_token", FirebaseManager.getFirebaseInstanceId(mContext));
        identity.put("model", DeviceManager.getsInstance(mContext).getModel());
        identity.put("os", DeviceManager.getsInstance(mContext).getOs());
        identity.put("app_version", AppManager.getsInstance(mContext).getAppVersion());
        // With persist set to true this listener is never called, because call() forwards it only
        // to send().
        call(url, Request.Method.POST, GeneralUtil.mapToJson(identity), persist, priority, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    // An unparseable reply becomes an empty object, so the optJSONObject lookups
                    // below give null instead of throwing.
                    JSONObject json = json(response);
                    // Tokens are stored before the observer runs, so observer code can already
                    // make authorised calls.
                    TokenManager.getsInstance(mContext).updateTokens(GeneralUtil.jsonToMap(json.optJSONObject("token")));
                    if (updateLocal) {
                        UserManager.getsInstance(mContext).fill(json.optJSONObject("user"));
                    }
                    // Firebase sign-in with the reply's custom token, once Firebase auth is set up.
                    if (FirebaseManager.getInstance().getFirebaseAuthInstance() != null) {
                        FirebaseAnalyticsManager.getInstance().enableNotification(response);
                    }
                }
                // The observer hears failures too, receiving the server's error body or the Volley
                // error text as the response.
                if (observer != null) {
                    observer.onApiInit(success, response);
                }
            }
        });
    }

    public void getUserProfile(final UserProfileObserver observer, boolean persist, int priority) {
        // The body is null, so getBody returns null and no payload is sent.
        call(URL.GET_USER_PROFILE, Request.Method.GET, null, persist, priority, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    // The whole reply object goes to UserManager, whereas auth passes only its
                    // user member.
                    UserManager.getsInstance(mContext).fill(json(response));
                }
                if (observer != null) {
                    observer.onUserProfileReceived(success, response);
                }
            }
        });
    }

    /** updateLocal: fill UserManager from the reply (the profile as the server stored it). */
    public void updateUserProfile(final UpdateUserProfileObserver observer, boolean persist, int priority, final boolean updateLocal) {
        // The body is a snapshot taken now; with persist, later edits to UserManager are not part
        // of the queued request.
        String body = UserManager.getsInstance(mContext).toJson().toString();
        call(URL.UPDATE_USER_PROFILE, Request.Method.PUT, body, persist, priority, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                // On failure the local profile is left as it was, whatever updateLocal says.
                if (success && updateLocal) {
                    UserManager.getsInstance(mContext).fill(json(response));
                }
                if (observer != null) {
                    observer.onUserProfileUpdated(success, response);
                }
            }
        });
    }

    public void getAppAttributes(final AppAttributeObserver observer, boolean persist, int priority) {
        call(URL.GET_APP_ATTRIBUTES, Request.Method.GET, null, persist, priority, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    // Only a successful reply replaces the AppManager state.
                    AppManager.getsInstance(mContext).fill(json(response));
                }
                if (observer != null) {
                    observer.onAppAttributesReceived(success, response);
                }
            }
        });
    }

    public void updateAppAttributes(final UpdateAppObserver observer, boolean persist, int priority) {
        // A snapshot of the local attributes at call time, as in updateUserProfile; the reply is
        // not applied back.
        String body = AppManager.getsInstance(mContext).toJson().toString();
        call(URL.UPDATE_APP_ATTRIBUTES, Request.Method.PUT, body, persist, priority, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (observer != null) {
                    observer.onAppUpdated(success, response);
                }
            }
        });
    }

    public void deleteAppAttributes(final DeleteAppObserver observer, boolean persist, int priority) {
        // No body is sent, and the reply goes to the observer untouched.
        call(URL.DELETE_APP_ATTRIBUTES, Request.Method.DELETE, null, persist, priority, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (observer != null) {
                    observer.onAppDeleted(success, response);
                }
            }
        });
    }

    /** A GET to NetworkConstants.INSTALL_REFERRER_BASE_URL with the map as its query. */
    public void sendInstallReferrer(HashMap<String, String> map, final InstallReferrerObserver observer, boolean persist, int priority) {
        Uri.Builder query = new Uri.Builder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // appendQueryParameter percent-encodes each key and value, so a key ref with value a b
            // becomes ref=a%20b. The order of pairs follows HashMap iteration and is not fixed.
            query.appendQueryParameter(e.getKey(), e.getValue());
        }
        // The encoded query travels as the body argument; request() appends it to the referrer
        // base URL instead of using the URL's path.
        call(URL.INSTALL_REFERRER_EVENT, Request.Method.GET, query.build().getEncodedQuery(), persist, priority, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (observer != null) {
                    observer.onInstallReferrerSend(success, response);
                }
            }
        });
    }

    public void event(JSONObject eventData, ResponseListener listener, boolean persist, int priority) {
        // eventData is serialised here, so changes to it after this call have no effect; the
        // listener may be null.
        call(URL.EVENT_POST, Request.Method.POST, eventData.toString(), persist, priority, listener);
    }

    public void enablePush(NotificationToggleListener observer, boolean persist, int priority) {
        push(URL.ENABLE_NOTIFICATIONS, true, observer, persist, priority);
    }

    public void disablePush(NotificationToggleListener observer, boolean persist, int priority) {
        push(URL.DISABLE_NOTIFICATIONS, false, observer, persist, priority);
    }

    private void push(URL url, final boolean enable, final NotificationToggleListener observer, boolean persist, int priority) {
        // JSONObject.quote escapes the token and wraps it in double quotes, so the hand-built body
        // stays valid JSON.
        String body = "{\"fcm_token\":" + JSONObject.quote(FirebaseManager.getFirebaseInstanceId(mContext)) + "}";
        call(url, Request.Method.POST, body, persist, priority, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (observer != null) {
                    // The error text is passed only on failure; on success the observer gets null
                    // plus the enable flag it asked for.
                    observer.onNotificationToggle(success, enable, success ? null : response);
                }
            }
        });
    }

    private void call(URL url, int method, String body, boolean persist, int priority, ResponseListener listener) {
        if (persist) {
            // The queue stores the URL as its enum constant name, not as a path, and never stores
            // the listener.
            SyncTask.persist(mContext, url.name(), method, body, priority);
            // The service is started on every persist; it is what sends the queued work.
            SyncService.startService(mContext);
        } else {
            send(url, method, body, listener);
        }
    }

    /** Sends now, refreshing an expired access token first; the listener may be null. */
    public void send(final URL url, final int method, final String body, final ResponseListener listener) {
        // Example: with an expired token, a GET_USER_PROFILE call first posts the refresh token.
        // On success the profile request goes out with the new bearer token read in getHeaders. On
        // failure the listener gets false with the refresh reply, and the profile request is never
        // sent.
        if (!NO_TOKEN.contains(url) && TokenManager.getsInstance(mContext).isExpired()) {
            // Nothing here merges refreshes, so two sends made while the token is expired start
            // two refresh requests.
            refresh(new ResponseListener() {
                @Override
                public void onResponse(boolean success, String response) {
                    if (success) {
                        request(url, method, body, listener);
                    } else if (listener != null) {
                        listener.onResponse(false, response);
                    }
                }
            });
        } else {
            request(url, method, body, listener);
        }
    }

    private void refresh(final ResponseListener listener) {
        // The refresh token goes in a hand-built JSON body, quoted the same way as the FCM token
        // in push.
        String body = "{\"refresh_token\":" + JSONObject.quote(TokenManager.getsInstance(mContext).getRefreshToken()) + "}";
        // This calls request() directly, skipping send(), so the expiry check cannot loop back
        // into another refresh.
        request(URL.REFRESH_ACCESS_TOKEN, Request.Method.POST, body, new ResponseListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    // Only a successful reply updates the tokens; a failed refresh leaves the
                    // expired ones in place.
                    TokenManager.getsInstance(mContext).updateTokens(GeneralUtil.jsonToMap(json(response).optJSONObject("token")));
                }
                if (listener != null) {
                    listener.onResponse(success, response);
                }
            }
        });
    }

    /**
     * This is the one place a Volley request is built; every path reaches the network through
     * here.
     */
    private void request(URL url, int method, final String body, final ResponseListener listener) {
        // For the install referrer the body is the query string.
        String address = url == URL.INSTALL_REFERRER_EVENT
                ? NetworkConstants.INSTALL_REFERRER_BASE_URL + body : NetworkConstants.BASE_URL + url.getUrl();
        // Volley counts only 2xx statuses as success; any other status reaches the error listener
        // below.
        StringRequest req = new StringRequest(method, address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    listener.onResponse(true, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // For an HTTP error reply the listener gets its body decoded as UTF-8; with no
                    // reply at all, such as a timeout, it gets the error's string form.
                    listener.onResponse(false, error.networkResponse != null
                            ? new String(error.networkResponse.data, Charset.forName("UTF-8")) : String.valueOf(error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds the headers when it performs the request, so a token refreshed
                // after queuing is the one that is sent.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(SECRET_HEADER, NAZARASDK.getAllParams().get(SECRET_HEADER));
                String access = TokenManager.getsInstance(mContext).getAccessToken();
                // When no access token is held, as before the first login, there is no
                // Authorization header at all.
                if (access != null) {
                    headers.put("Authorization", "Bearer " + access);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // This content type is declared for every request, including GETs and the referrer
                // call.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A null body yields null, which Volley treats as no body.
                return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
            }
        };
        VolleyHelper.addToRequestQueue(mContext, req);
    }

    /**
     * Parses a reply leniently: text that is not a JSON object, such as the plain word OK, gives
     * an empty object instead of an exception.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
