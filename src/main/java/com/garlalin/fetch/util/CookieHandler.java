/*
 * Merges the cookie string sent with a request and the Set-Cookie headers of its reply into the
 * string for the next request, beginning with initializeCookie.
 */
package com.garlalin.fetch.util;

import android.text.TextUtils;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ad server's cookies as one "a=1; b=2" string.
 */
public class CookieHandler {

    /**
     * The cookie sent before the server has set any.
     */
    public static String initializeCookie() {
        return "";
    }

    /**
     * The request's cookies with the name=value pairs of the Set-Cookie headers merged in; their
     * attributes (Path, Expires...) are dropped.
     */
    public static String mergeReqRespCookies(Header[] setCookie, String requestCookie) {
        // The LinkedHashMap keeps first-seen order, and a later put under the same name replaces
        // the value. Example: request "a=1; b=2" with Set-Cookie "b=3; Path=/" gives "a=1; b=3".
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        for (String pair : requestCookie.split(";")) {
            put(cookies, pair);
        }
        for (Header header : setCookie) {
            put(cookies, header.getValue().split(";")[0]);
        }
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            pairs.add(cookie.getKey() + "=" + cookie.getValue());
        }
        return TextUtils.join("; ", pairs);
    }

    private static void put(Map<String, String> cookies, String pair) {
        int eq = pair.indexOf('=');
        // eq > 0 drops pieces with no "=" or an empty name, such as a bare attribute.
        if (eq > 0) {
            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }
}
