/*
 * Downloads and parses one JSON document per call on the calling thread, with a new client that is
 * shut down in finally. Any network or JSON failure is thrown to the caller.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches the publisher config JSON.
 */
public class JSONParser {

    /**
     * GETs the JSON (the only method used) and stores its version stamp, the Last-Modified header
     * or else a hash of the body, as "ModifiedDate" in the ZWE preferences, where
     * ZedoWatchAndEngage compares it with the stamp of the config last applied.
     */
    public JSONObject makeHttpRequest(String url, String method, Context context) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(url);
            get.setHeader("User-Agent", DefaultManager.getZedoUserAgent(context));
            HttpResponse response = client.execute(get);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Parsing comes before the stamp is stored, so a body that is not JSON leaves the
            // previous stamp in place.
            JSONObject json = new JSONObject(body);
            Header lastModified = response.getFirstHeader("Last-Modified");
            context.getSharedPreferences(DefaultManager.SHARED_PREF_SCOPE, Context.MODE_PRIVATE).edit()
                    .putString("ModifiedDate", lastModified != null ? lastModified.getValue() : String.valueOf(body.hashCode())).apply();
            return json;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
