/*
 * Fires one tracking URL as an HTTP GET with the app's user agent and a stored or newly
 * initialized cookie. Any Set-Cookie headers in the reply are merged into the cookie kept in
 * shared preferences, the same store AdRequester reads. The URL is marked tracked in SQLHelper
 * only when the status is below 400. applyCacheBuster gives the URL a fresh random value before it
 * is sent.
 */
package com.garlalin.fetch.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.util.CookieHandler;
import com.garlalin.fetch.util.UserAgent;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fires URL Request across the ad network. Updates the system with the reply.
 */
public class TrackerRequester {

	/**
	 * Fires the Url and update the database
	 * 
	 * @param context
	 *            Context
	 * @param tagURL
	 *            URL to be fired
	 */
	public static void requester(Context context, String tagURL) {

		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		SharedPreferences.Editor localStoreUpdater = localStore.edit();
		String useragent = UserAgent.getuA();
		MyLog.d("Fetcher/TrackerRequester","User agent is: "+useragent);

		HttpGet zget = new HttpGet();
		zget.setHeader("User-Agent",useragent);

		String zCkValue;
		// Uses the shared-preference cookie when one is stored, otherwise starts one with
		// CookieHandler.
		if (localStore.contains("Cookie")) {
			zCkValue = localStore.getString("Cookie", "");
		} else {
			zCkValue = CookieHandler.initializeCookie();
		}

		String zCkName = "Cookie";
		MyLog.d("Fetcher/TrackerRequester", "Cookie is: " + zCkValue);

		SQLHelper sqlHelper = SQLHelper.getInstance(context);

		try {
			// A URI that will not parse throws here, and the catch below ends the call without
			// tracking.
			zget.setURI(new URI(applyCacheBuster(tagURL.trim())));

			zget.setHeader(zCkName.trim(), zCkValue.trim());
			MyLog.d("Fetcher/TrackerRequester", "Cookie String = " + zCkValue);
			HttpClient zRequestClient = new DefaultHttpClient();

			HttpResponse zResponse = zRequestClient.execute(zget);
			if (zResponse != null) {

				MyLog.d("Fetcher/TrackerRequester", "Response received");
			}
			Header[] headers = zResponse.getHeaders("Set-Cookie");
			// Reloads the stored value, so the merge builds on a saved cookie when there is one,
			// not on a freshly initialized cookie.
			if (localStore.contains("Cookie")) {
				zCkValue = localStore.getString("Cookie", "");
			}
			// Saved before the status check, so error replies still update the cookie.
			localStoreUpdater.putString("Cookie", CookieHandler.mergeReqRespCookies(headers, zCkValue));
			localStoreUpdater.apply();
			int zResponseCode = zResponse.getStatusLine().getStatusCode();
			MyLog.d("Fetcher/TrackerRequester", "Response Received: " + zResponseCode);
			// Codes from 200 to 399 count as fired; 400 and up throw, which skips isTracked.
			if (zResponseCode < 400) {
				MyLog.i("Fetcher/TrackerRequester", "Url fired:" + tagURL);
			} else{
				throw new Exception("Error from Acme Server (Tracker). Response Code is :"+zResponseCode);
			}

			

			sqlHelper.isTracked(tagURL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/***
	 * Changes the value of cache buster
	 * 
	 * @param tagURL
	 *            URL whose "z=" param is to be replaced
	 * @return URL with a new random "z=" value, or null if tagURL is null
	 */
	public static String applyCacheBuster(String tagURL) {

		String modifiedTagURL = null;
		if (tagURL != null) {
			String[] params = tagURL.split(";");
			boolean randomParamUpdated = false;
			for (int i = 0; i < params.length; i++) {
				if (params[i] != null && params[i].startsWith("z=")) {
					MyLog.d("Fetcher/TrackerRequester", "Random param in TagURL is " + params[i]);
					params[i] = "z=" + Math.random();
					randomParamUpdated = true;
					break;
				}
			}

			if (randomParamUpdated) {
				modifiedTagURL = TextUtils.join(";", params);
			} else {
				modifiedTagURL = tagURL;
			}

		}
		return modifiedTagURL;
	}
}
