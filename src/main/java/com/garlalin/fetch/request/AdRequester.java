package com.garlalin.fetch.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.garlalin.fetch.MyLog;
import com.garlalin.fetch.parse.ParserFactory;
import com.garlalin.fetch.parse.ZParser;
import com.garlalin.fetch.util.DeviceUtils;
import com.garlalin.fetch.util.NetworkUtil;
import com.garlalin.fetch.util.UserAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Triggers Request across the ad network. Takes the input as Tag URL and update
 * the system with the response.
 * <p>
 * Records the Custom Targeting with the request.
 */
public class AdRequester {

	private static final String CT_SDK_VERSION = "v";
	private static final String CT_OS_VERSION = "osv";
	private static final String CT_OS_NAME = "osn";
	private static final String CT_CONNECTION_TYPE = "con";
	private static final String CT_DEVICE_TYPE = "typ";
	private static final String CT_MANUFACTURER = "mnf";
	private static final String CT_MODEL_NUMBER = "mdu";
	private static final String CT_MODEL_NAME = "mdn";
	private static final String CT_LATITUDE = "lat";
	private static final String CT_LONGITUDE = "long";
	private static final String CT_CITY = "cty";
	private static final String CT_REGION = "rgn";
	private static final String CT_COUNTRY = "cn";
	private static final String CT_CARRIER_NAME = "crn";
	private static final String CT_MCC = "mcc";
	private static final String CT_MNC = "mnc";
	private static final String CT_LANGUAGE = "lng";
	private static final String CT_IFA = "ifa";
	private static final String CT_APP_NAME = "ap";
	private static final String CT_VERSION_NAME = "vsn";

	private static final String FILLER_IFA = "mp";

	private static AdRequester instance = null;
	private String tag = null;
	// Tag從外部需要替換的變數, 所以另開一個variable
	private String wrapperTag = null;
	private Context context = null;
	private boolean flagTMY = false;
	private String cookie = null;
	private int depth = 0;
	// 是否已經重設tag回原始版本
	private boolean resetFlag = false;

	/**
	 * At -1 the check in request() always passes and depth only reaches the parser. A positive
	 * value would refuse requests once depth reaches it.
	 */
	private static final int LIMIT_DEPTH_WRAPPER = -1;

	/**
	 * Builds the single instance of Ad Requester
	 * 
	 * @param cntxt
	 *            Context
	 * @param tagURL
	 *            Tag URL for the Ad
	 * @param isDebug
	 *            True if Live Ads flag to be set
	 */
	private AdRequester(Context cntxt, String tagURL, boolean isDebug) {

		tag = tagURL;
		context = cntxt;
		flagTMY = isDebug;
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		SharedPreferences.Editor localStoreUpdater = localStore.edit();
		localStoreUpdater.remove("isWrapperRequest");
		localStoreUpdater.apply();
	}

	/**
	 * Returns the Instance of Ad Requester
	 * 
	 * @param cntxt
	 *            Context
	 * @param tagURL
	 *            Tag URL for the Ad
	 * @param isDebug
	 *            True if Live Ads flag to be set
	 * @return Instance of the Ad Requester
	 */
	public static AdRequester getInstance(Context cntxt, String tagURL, boolean isDebug) {

		// Only the first call's arguments are used; later calls get the existing instance with its
		// original context, tag and debug flag.
		if (instance == null) {
			synchronized (AdRequester.class) {
				if (instance == null) {
					instance = new AdRequester(cntxt, tagURL, isDebug);
				}
			}
		}
		return instance;
	}

	/**
	 * Triggers Requests
	 * 
	 * @return True if request successful and data parsed successfully
	 */
	public boolean request() {

		// Stays false unless parsing reports success; a null reply, a missing Response or any
		// exception all yield false, and exceptions are only logged.
		boolean retValue = false;
		// 確認wrapper層是否在限制範圍內, 若depth為-1則表示沒有限制
		boolean withinDepthLimit = LIMIT_DEPTH_WRAPPER == -1 || depth < LIMIT_DEPTH_WRAPPER;
		if (withinDepthLimit) {
			ZAdRequester zAdRequester = RequesterFactory.getRequester(tag);
			try {
				// 若之前觸發setWrapper, 需將tag換成wrapper的tag
				JSONObject jsonObject = zAdRequester.processRequest(resetFlag ? wrapperTag : buildTag(), getCookie());
				if (jsonObject != null) {
					// Get the response and do processing
					if (!jsonObject.isNull("Cookie")) {
						// Cookie handling
						SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
						SharedPreferences.Editor localStoreUpdater = localStore.edit();
						localStoreUpdater.putString("Cookie", jsonObject.getString("Cookie"));
						localStoreUpdater.apply();
					}
					if (!jsonObject.isNull("Response")) {
						ZParser zParser = ParserFactory.getParser(context, jsonObject.getString("Response"));
						try {
							// depth tells the parser how many wrapper levels deep this response
							// is.
							retValue = zParser.parse(depth);
						} catch (Exception e) {
							Log.e("Fetcher/AdRequester", "Error in parsing response - " + e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				Log.e("Fetcher/AdRequester", "Error in requesting tag url - " + e.getMessage());
			}
		}
		return retValue;
	}

	/**
	 * Returns the Cookie to be used in this Ad Request
	 * 
	 * @return CookieId if has
	 */
	// ad request正常的話, response會塞cookie到shared preference
	// 此時cookie是空的, 所以會回傳""
	// 在wrapper時, 因為前面response已經設定好cookie, 所以這裡會回傳cookie
	private String getCookie() {

		// Empty rather than null when no cookie has been stored.
		String retCookieVal = "";
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		if (localStore.contains("Cookie")) {
			retCookieVal = localStore.getString("Cookie", "");
		}
		return retCookieVal;
	}

	/**
	 * Set the tag with tag wrapper(用外部wrapper tag取代原本tag, 且這個tag只有一次)
	 * 
	 * @param tag
	 *            String
	 * 
	 */
	public void setWrapperTag(String tag) {

		// While resetFlag is set, request() sends this tag exactly as given, with no cache buster,
		// tmy or ct parameters. Each call adds one to depth, so pair it with resetTag.
		wrapperTag = tag;
		resetFlag = true;
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		SharedPreferences.Editor localStoreUpdater = localStore.edit();
		depth++;
		localStoreUpdater.putBoolean("isWrapperRequest", true);
		localStoreUpdater.apply();
	}

	/**
	 * Reset the tag to original tag
	 */
	public void resetTag() {

		wrapperTag = null;
		resetFlag = false;
		// depth never drops below zero, so an unmatched call leaves it at 0.
		if (depth > 0) {
			depth--;
		}
	}

	/**
	 * Builds the Tag URL together with Custom Params
	 * 
	 * @return Tag URL String
	 */
	private String buildTag() {

		// Random, LiveAd, FillId, CustomTarget
		return tag + Math.random() + getTMYTag() + getFillerIfa() + getCTTag();
	}

	/**
	 * Returns the Live Ads flag as String
	 * 
	 * @return TMY Tag
	 */
	private String getTMYTag() {

		// Empty when not in debug, so the tmy parameter is left out entirely.
		return flagTMY ? "&tmy=1" : "";
	}

	/**
	 * Returns the filler param: Appnext Placement Id, advertising ID and
	 * opt-out state
	 * 
	 * @return String
	 */
	private String getFillerIfa() {

		// Fields are joined by commas in a fixed order, e.g. placement "p1", ad id "abc" and no
		// opt-out give "&mp=p1,abc,false".
		return "&" + FILLER_IFA + "=" + getFillerPlacementID() + "," + getGoogleAdvId() + "," + getOptOutState();
	}

	/**
	 * Returns the Appnext Placement Id as String
	 * 
	 * @return String
	 */
	private String getFillerPlacementID() {

		return context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE).getString("appNextPlacementId", "");
	}

	/**
	 * Returns the Custom Tags Param as String
	 * 
	 * @return CT Param in String
	 */
	private String getCTTag() {

		String deviceType;
		// Each entry is written "key:value^", the last one included, e.g.
		// "typ:Tablet^osn:Android^".
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(CT_MANUFACTURER).append(":").append(DeviceUtils.getManufacturer()).append("^");
		stringBuilder.append(CT_MODEL_NAME).append(":").append(DeviceUtils.getModelName()).append("^");
		stringBuilder.append(CT_MODEL_NUMBER).append(":").append(DeviceUtils.getModelName()).append("^");

		if (DeviceUtils.isTablet(context)) {
			deviceType = "Tablet";
		} else {
			deviceType = "SmartPhone";
		}
		stringBuilder.append(CT_DEVICE_TYPE).append(":").append(deviceType).append("^");
		// Mobile data is checked first; with neither mobile nor wifi connected, con is left out.
		if (NetworkUtil.isConnectedMobile(context)) {
			stringBuilder.append(CT_CONNECTION_TYPE).append(":").append(NetworkUtil.getNetworkClass(context)).append("^");
		} else if (NetworkUtil.isConnectedWifi(context)) {
			stringBuilder.append(CT_CONNECTION_TYPE).append(":").append("wifi").append("^");
		}
		stringBuilder.append(CT_OS_NAME).append(":").append("Android").append("^");
		stringBuilder.append(CT_VERSION_NAME).append(":").append(DeviceUtils.getAndroidVersion()).append("^");
		stringBuilder.append(CT_OS_VERSION).append(":").append(DeviceUtils.getSdkVersion()).append("^");
		SharedPreferences localStore = context.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE);
		String lat = localStore.getString("latitude", "");
		String lon = localStore.getString("longitude", "");

		// Location is sent only when both coordinates are stored and non-empty.
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
			stringBuilder.append(CT_LATITUDE).append(":").append(lat).append("^");
			stringBuilder.append(CT_LONGITUDE).append(":").append(lon).append("^");
		}

		stringBuilder.append(CT_COUNTRY).append(":").append(context.getResources().getConfiguration().locale.getCountry()).append("^");

		if (!TextUtils.isEmpty(NetworkUtil.getNetworkOperatorName(context))) {
			stringBuilder.append(CT_CARRIER_NAME).append(":").append(NetworkUtil.getNetworkOperatorName(context)).append("^");
			// MCC and MNC from the network operator code
			String networkOperator = NetworkUtil.getNetworkOperator(context);

			if (!TextUtils.isEmpty(networkOperator)) {
				// The operator code is the three-digit MCC followed by the MNC: "310260" gives mcc
				// 310, mnc 260.
				stringBuilder.append(CT_MCC).append(":").append(networkOperator.substring(0, 3)).append("^");
				stringBuilder.append(CT_MNC).append(":").append(networkOperator.substring(3)).append("^");
			}
		}
		stringBuilder.append(CT_LANGUAGE).append(":").append(Locale.getDefault().getLanguage()).append("^");
		// Empty when the advertising ID is unavailable; the key is still sent.
		stringBuilder.append(CT_IFA).append(":").append(getGoogleAdvId()).append("^");

		// append appname and version name if exist

		if (UserAgent.getAppName().length() > 0) {
			stringBuilder.append(CT_APP_NAME).append(":").append(UserAgent.getAppName()).append("^");
		}

		stringBuilder.append(CT_SDK_VERSION).append(":").append(UserAgent.getVersionName()).append("^");
		// End of append app and version name

		MyLog.d("CT= ", stringBuilder.toString());

		// Encoded so the separators survive inside one query value: "typ:Tablet^" becomes
		// "typ%3ATablet%5E".
		return "&ct=" + URLEncoder.encode(stringBuilder.toString());
	}

	/**
	 * To get the application advertising ID, needed in all ad requests
	 * 
	 * @return Advertising ID, or empty if unavailable
	 */

	private String getGoogleAdvId() {

		String adId = "";
		AdvertisingIdClient.Info adInfo;
		try {
			// Blocks on Play services and must not be called on the main thread, so request() has
			// to run in the background.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null) {
				adId = adInfo.getId();

			} else {

				adId = "";
			}
		} catch (IOException e) {
			e.printStackTrace();

		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();

		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();

		}
		return adId;
	}

	/**
	 * User has opted out ads if TRUE
	 * 
	 * @return Limit ad tracking state, true if unavailable
	 */
	private boolean getOptOutState() {

		// Defaults to true, so any failure to read the setting is reported as opted out.
		boolean state = true;
		AdvertisingIdClient.Info adInfo;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null) {
				state = adInfo.isLimitAdTrackingEnabled();
			} else {
				state = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		return state;
	}
}
