/*
 * Sends one GET per call with a new HTTP client and returns the body together with the updated
 * cookie string. The caller must pass that cookie into its next request, or the server's
 * Set-Cookie values are lost between calls.
 */
package com.garlalin.fetch.request;

import com.garlalin.fetch.util.CookieHandler;
import com.garlalin.fetch.util.UserAgent;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches an ad tag over HTTP.
 */
public class ZAdRequester {

    /**
     * GETs the URL with the SDK user agent and the cookie.
     *
     * @return {"Response": body, "Cookie": the cookie merged with the reply's Set-Cookie}, or null
     *         when the server answers with an error status
     */
    public JSONObject processRequest(String url, String cookie) throws Exception {
        // Each call owns its client; the finally block shuts its connections down even when
        // execute throws or an error status returns null.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(url);
            get.setHeader("User-Agent", UserAgent.getuA());
            get.setHeader("Cookie", cookie);
            HttpResponse response = client.execute(get);
            // A status of 400 or above gives null rather than an exception, while network failures
            // still throw.
            if (response.getStatusLine().getStatusCode() >= 400) {
                return null;
            }
            JSONObject result = new JSONObject();
            result.put("Response", EntityUtils.toString(response.getEntity(), "UTF-8"));
            result.put("Cookie", CookieHandler.mergeReqRespCookies(response.getHeaders("Set-Cookie"), cookie));
            return result;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
