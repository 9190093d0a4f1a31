/*
 * Sends one purchase to the subscription server as a form POST as soon as the object is built;
 * nothing else on the object is used. The URL and secret come from the CheckUserSubscription
 * singleton, and the device id and email come from the SDK. The callback always gets exactly one
 * string: the reply's message field, the raw reply, or the error text.
 */
package in.co.cc.nsdk.subscription;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.subscription.util.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a purchase with the subscription server: the same form POST as the check, with the
 * bought subscription_id and the purchase data. The callback gets the server's message.
 */
public class AddUserDetailsSubscription {
    public interface UserDetailsSubscriptionCallback {
        void onResponse(String result);
    }

    public AddUserDetailsSubscription(final Activity activity, final Purchase purchase,
                                      final UserDetailsSubscriptionCallback callback) {
        final CheckUserSubscription subscription = CheckUserSubscription.getInstance();
        // The URL is read when the request is built, so it must be set on CheckUserSubscription
        // before this constructor runs.
        StringRequest request = new StringRequest(Request.Method.POST, subscription.subscriptionURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            callback.onResponse(new JSONObject(response).getString("message"));
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that has no message key, is passed on
                            // whole.
                            callback.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text "null" rather than
                // passing null.
                callback.onResponse(String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when the request is sent, so the secret is read at that
                // moment.
                headers.put("x-nordedex-app-secret-key", subscription.app_secret);
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The body is also built at send time, so the device id and email are read then.
                params.put("device_id", NAZARASDK.Util.getUserId());
                params.put("email_id", SPManager.getInstance(activity).getUserEmailId());
                params.put("subscription_id", purchase.getSku());
                params.put("purchase_data", purchase.getOriginalJson());
                return params;
            }
        };
        VolleyHelper.addToRequestQueue(activity, request);
    }
}
