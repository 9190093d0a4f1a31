/*
 * Gives every SDK request one shared Volley queue and the same settings: a timeout read from
 * DEFAULT_TIMEOUT_MS when the request is enqueued, no retries and no response cache.
 */
package in.co.cc.nsdk.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The request queue shared by the SDK's server calls, and their retry policy.
 */
public class VolleyHelper {

    /** Timeout of each request; NAZARASDK.Util.setReuqestTimeout changes it. */
    public static int DEFAULT_TIMEOUT_MS = 15000;
    private static RequestQueue sRequestQueue;

    public static synchronized RequestQueue getRequestQueue(Context c) {
        // Created once, from the application context, and reused for every later request.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * A change to DEFAULT_TIMEOUT_MS affects only requests added after the change.
     */
    public static <T> void addToRequestQueue(Context c, Request<T> req) {
        // No retry here: failed persisted requests stay queued for the next sync.
        req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, every call reaches the server and never gets a stored reply.
        req.setShouldCache(false);
        getRequestQueue(c).add(req);
    }
}
