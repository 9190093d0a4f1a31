/*
 * Sends the calls of a rewards backend for one game through Volley and reports each result to an
 * observer callback supplied by the caller. The constructor stores the activity and game id in
 * static fields and starts a fetch of the active campaigns at once. That fetch caches the raw
 * reply in SharedPreferences and in static state, which isCampaignsAvailable and
 * getCampaignsResponse read. checkIfUserIsWinner fetches the campaigns again to fill the static
 * date fields and timeRemaining, then calls checkUserIsWinner, which records mWinnerCampaignID.
 * submitWinnerDetails reads that id, so it belongs after a winner check succeeds. The other
 * request methods are independent GET or POST calls that share the same device-info header, retry
 * policy and lazily created request queue.
 */
package com.nordedex.rewardsmodule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are static, so constructing a second instance overwrites the activity, game id,
 * dates and winner id that the first instance sees. deviceId, the request queue and timeRemaining
 * stay per instance.
 */
public class RewardsInitFetch {

	/**
	 * Used for connectivity checks, SharedPreferences and creating the request queue. Because it
	 * is static, every instance uses the activity of the newest constructed instance.
	 */
	private static Activity mActivity;
	/**
	 * Created on first use by getRequestQueue and reused for each later request of this instance.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Read once in the constructor. It fills the device segment of the winner URL, the header
	 * value, and the DeviceId, IMEI and device_id form fields.
	 */
	private String deviceId;
	/**
	 * Set by each constructor and read by the URLs and form fields of every instance. Only
	 * isUserWinner takes its own game id instead.
	 */
	private static String gameId = "";
	/**
	 * Starts empty, and this class only sets it back to "" when it is null or the text "null".
	 * With a device id of abc, the header therefore reads abc|||.
	 */
	private static String gcmId = "";

	/**
	 * Filled by checkIfUserIsWinner from campaigns whose frequency is Daily. The daily pair is
	 * only logged, while the weekly pair is what the failure callbacks pass to the caller.
	 */
	private static String strDailyStartDate;
	private static String strDailyEndDate;
	private static String strWeeklyStartDate;
	private static String strWeeklyEndDate;
	/**
	 * Holds the remaining period of the last campaign parsed with a non-empty value, raised to 0
	 * if negative. It is passed to every onFailure of the winner flow.
	 */
	private long timeRemaining = 0;

	/**
	 * Holds the campaignid of the last Data entry in a winning reply. It is blank until a winner
	 * check succeeds, and submitWinnerDetails sends it as CampaignId.
	 */
	private static String mWinnerCampaignID = "";
	private final static String TAG = "RewardsInitFetch";
	/**
	 * Set true only by a reply with Success true and a non-empty Data array. A reply without
	 * campaigns, or no reply and no cache, sets it false. A failed request with a cached reply
	 * leaves it unchanged.
	 */
	private static boolean isCampaignsAvailable = false;
	/**
	 * Raw JSON text of the latest campaign reply that had campaigns, or the cached reply when the
	 * live one could not be fetched.
	 */
	private static String strCampaignsResponse = "";
	
	public RewardsInitFetch(Activity mActivity, String gameId) {
		RewardsInitFetch.mActivity = mActivity;
		// deviceId is assigned before the fetch below, so the header built at send time carries
		// it.
		deviceId = RMUtils.getDeviceID(RewardsInitFetch.mActivity);
		RewardsInitFetch.gameId = gameId;
		// The fetch is asynchronous, so isCampaignsAvailable() still returns its old value when
		// the constructor returns.
		this.getActiveRewardsCampaigns(gameId);
	}

	/**
	 * Fetches the active campaigns again to refresh the dates and timeRemaining, then always asks
	 * the winner endpoint, whatever the campaign result. mListener is called through
	 * checkUserIsWinner, the offline branch or a failed request. A parse exception here ends with
	 * no callback.
	 */
	public void checkIfUserIsWinner(final CheckIfWinnerObserver mListener) {
		
		// Connectivity is checked once, before sending. With no connection the caller gets
		// onFailure straight away with blank dates, and the cached campaign reply is not
		// consulted.
		if(RMUtils.isConnectingToInternet(mActivity)) {

		String tag_json_obj = "json_obj_req_get_active_reward_campaigns";

		// Same endpoint as getActiveRewardsCampaigns, but this handler parses dates and the
		// remaining period instead of caching the reply.
		String url = RMUtils.baseUrl + "activecampaign" + "/" + RewardsInitFetch.gameId;
		RMUtils.printLog("v", url);
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {
							JSONObject mainJObject = new JSONObject(response);
							String isSuccess = mainJObject.getString("Success");

							// Success is compared ignoring case, so True and TRUE count as well.
							if (isSuccess.equalsIgnoreCase("true")) {
								JSONArray mainJsonArray = mainJObject
										.getJSONArray("Data");
								int jArrayLength = mainJsonArray.length();
								RMUtils.printLog("v", "Campaigns Array length :: "
										+ jArrayLength);
								if (jArrayLength > 0) {

									// Each entry overwrites the shared fields. With several
									// campaigns, the last Daily entry, the last Weekly entry and
									// the last non-empty remainingPeriod win.
									for (int i = 0; i < jArrayLength; i++) {
										JSONObject jObject = mainJsonArray
												.getJSONObject(i);
										String strFrequencyType = jObject
												.getString("frequency");// frequency
										
										String strTimeRemaining = jObject
												.getString("remainingPeriod");
										
										// An empty remainingPeriod keeps the previous
										// timeRemaining, whether it came from an earlier entry or
										// an earlier call.
										if(strTimeRemaining.length() > 0) {
											
											// A value of -120 becomes 0 and 3600 stays 3600. Text
											// that is not a whole number throws
											// NumberFormatException, and the catch below ends the
											// call.
											timeRemaining = Long.valueOf(strTimeRemaining);
											if(timeRemaining < 0) {
												timeRemaining = 0;
											}
										}

										// org.json's getString returns the text "null" for a JSON
										// null, and that text is treated like a missing frequency,
										// so such entries set no dates.
										if (strFrequencyType != null
												&& !strFrequencyType.equalsIgnoreCase("null")
												&& strFrequencyType.length() > 0) {

											// The match ignores case, and any other frequency
											// value sets no dates.
											if (strFrequencyType
													.equalsIgnoreCase("Daily")) {
												strDailyStartDate = jObject
														.getString("validfrom");
												strDailyEndDate = jObject
														.getString("validto");
												RMUtils.printLog("e",
														"Daily - Start Date :: "
																+ strDailyStartDate);
												RMUtils.printLog("e",
														"Daily - End date :: "
																+ strDailyEndDate);

											} else if (strFrequencyType
													.equalsIgnoreCase("Weekly")) {
												strWeeklyStartDate = jObject.
														getString("validfrom");
												strWeeklyEndDate = jObject
														.getString("validto");

												// Only the text before the first space is kept, so a
												// validfrom of "A B" becomes "A", and a value with
												// no space is kept whole. The daily dates keep their
												// full text.
												String[] splittedStartDateArray = strWeeklyStartDate
														.split(" ");
												String[] splittedEndDateArray = strWeeklyEndDate
														.split(" ");
												strWeeklyStartDate = splittedStartDateArray[0];
												strWeeklyEndDate = splittedEndDateArray[0];
												RMUtils.printLog("e",
														"Weekly - Start Date :: "
																+ strWeeklyStartDate);
												RMUtils.printLog("e",
														"Weekly - End date :: "
																+ strWeeklyEndDate);
											}
										}
									}

									// The winner check runs after the loop, so its failure
									// callback passes on the dates and timeRemaining just parsed.
									checkUserIsWinner(gameId, new CheckIfWinnerObserver() {
										@Override
										public void onSuccess() {
											RMUtils.printLog("e", "User is the Winner");
											mListener.onSuccess();
										}
										@Override
										public void onFailure(String startDate,
												String endDate, long timeInSeconds) {
											RMUtils.printLog("e", "No Winners");
											mListener.onFailure(startDate, endDate, timeInSeconds);
										}
									});

								} else {
									// With an empty Data array, the dates and timeRemaining keep
									// values from earlier calls, and the failure callback passes
									// those on.
									RMUtils.printLog("e", "No Campaigns availbale - 1");
									checkUserIsWinner(gameId, new CheckIfWinnerObserver() {
										@Override
										public void onSuccess() {
											RMUtils.printLog("e", "User is the Winner 111111");
											mListener.onSuccess();
										}
										@Override
										public void onFailure(String startDate,
												String endDate, long timeInSeconds) {
											RMUtils.printLog("e", "No Winners");
											mListener.onFailure(startDate, endDate, timeInSeconds);
										}
									});
									
									
								}
							} else {
								// A Success other than true still reaches the winner check, again
								// with dates left over from earlier calls.
								RMUtils.printLog("e", "No Campaigns availbale - 2");
								checkUserIsWinner(gameId, new CheckIfWinnerObserver() {
									@Override
									public void onSuccess() {
										RMUtils.printLog("e", "User is the Winner 111111");
										mListener.onSuccess();
									}
									@Override
									public void onFailure(String startDate,
											String endDate, long timeInSeconds) {
										RMUtils.printLog("e", "No Winners");
										mListener.onFailure(startDate, endDate, timeInSeconds);
									}
								});
							}

						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						RMUtils.printLog("e", "Error: " + error.getMessage());
						// TimeoutError and NoConnectionError are checked first because
						// NoConnectionError extends Volley's NetworkError. Without this order it
						// would be logged as a NetworkError. The branches only choose the log
						// text.
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {

							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}

						// Reported as "not a winner", as the winner check reports its errors.
						mListener.onFailure(strWeeklyStartDate, strWeeklyEndDate,
								timeRemaining);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// Volley asks for headers when it sends the request, so deviceId and gcmId are
				// read at that moment, not when the request was built. For example, abc and ""
				// give abc|||.
				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};

		// With Volley's DefaultRetryPolicy the first timeout is 30000 ms, with up to 3 retries. A
		// multiplier of 1.0 doubles the timeout on each retry, giving 30 s, 60 s, 120 s and 240 s,
		// so up to four attempts.
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
		} else {
			// Called without any request, so the observer runs synchronously inside
			// checkIfUserIsWinner.
			mListener.onFailure("", "", timeRemaining);
			RMUtils.printLog("e", "No Campaigns availbale - 3");
		}
	}

	/**
	 * Reached only from checkIfUserIsWinner. The listener it gets is a wrapper that logs and
	 * forwards to the caller's observer.
	 */
	private void checkUserIsWinner(String gameId, final CheckIfWinnerObserver mListener) {

		String tag_json_obj = "json_obj_req_get_check_user_is_winner";

		// Builds the path iscampaignwinner/<gameId>/<deviceId>. For game 12 and device abc that is
		// iscampaignwinner/12/abc.
		String url = RMUtils.baseUrl + "iscampaignwinner" + "/" + gameId + "/" + deviceId;

		RMUtils.printLog("v", url);
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {

							JSONObject jObject = new JSONObject(response);

							// optString gives "" for a missing key, so only an explicit false (in
							// any case) counts as not a winner. Any other value, including a
							// missing key, takes the winner branch.
							String strIsSuccess = jObject.optString("Success");
							String strMsg = jObject.optString("Message");

							// ------------------ Failure message ---------------
							if (strIsSuccess.equalsIgnoreCase("false")) {
								RMUtils.printLog("v", "Message ::" + strMsg);
								RMUtils.printLog("e", "......User is not winner.....");

								mListener.onFailure(strWeeklyStartDate, strWeeklyEndDate,
										timeRemaining);
							} else {
								RMUtils.printLog("e", "......User is winner.....0000000");

								// getJSONArray throws when Data is missing or is not an array. The
								// catch then ends the call, and no callback reaches the observer.
								JSONArray mainJsonArray = jObject.getJSONArray("Data");
								int jArrayLength = mainJsonArray.length();
								if (jArrayLength > 0) {
									for (int i = 0; i < jArrayLength; i++) {
										JSONObject mObject = mainJsonArray
												.getJSONObject(i);

										// Each entry overwrites the id, so
										// [{"campaignid":"7"},{"campaignid":"9"}] stores 9. An
										// entry without campaignid stores "", and an empty array
										// leaves the earlier id.
										mWinnerCampaignID = mObject
												.optString("campaignid");

									}

								}

								// onSuccess fires even when the Data array is empty, as long as
								// the array itself parsed.
								mListener.onSuccess();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RMUtils.printLog("e", "Error: " + error.getMessage());

						if (error instanceof TimeoutError || error instanceof NoConnectionError) {

							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}

						mListener.onFailure(strWeeklyStartDate, strWeeklyEndDate,
								timeRemaining);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}

	/**
	 * Claims the prize for mWinnerCampaignID with blank name, mobile and email fields. Network
	 * errors are reported to mListener as a failed submission.
	 */
	public void submitWinnerDetails(final CheckWinnerDetailsSubmitted mListener) {

		String tag_json_obj = "json_obj_req_get_submit_winner_details";

		// Volley encodes the map from getParams as an application/x-www-form-urlencoded body for
		// this POST.
		String url = RMUtils.baseUrl + "claimprize";
		RMUtils.printLog("v", "SubmitWinnerDetails Url:: " + url);
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", "Winner details response :: " + response);

						try {
							JSONObject jObject = new JSONObject(response);
							String isSuccess = jObject.getString("Success");
							String strSuccessMsg = jObject.getString("Message");
							RMUtils.printLog("v", "isSuccess ::" + isSuccess);
							// Unlike the campaign checks, this match is case-sensitive, so "True"
							// counts as a failed submission. A missing Success or Message key
							// throws into the catch, and no callback is made.
							if (isSuccess.equals("true")) {
								RMUtils.printLog("v", "Message ::" + strSuccessMsg);
								mListener.onWinnerDetailsSubmitted(true);
							} else {
								mListener.onWinnerDetailsSubmitted(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						RMUtils.printLog("e", "Error: " + error.getMessage());
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {
							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}

						mListener.onWinnerDetailsSubmitted(false);
					}

				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the body, so mWinnerCampaignID is read at send
				// time. Before any winning check it is "".
				Map<String, String> params = new HashMap<String, String>();

				params.put("CampaignId", mWinnerCampaignID);
				params.put("DeviceId", deviceId);
				params.put("GameId", gameId);
				params.put("GCMId", gcmId);
				params.put("IMEI", deviceId);
				// submitWinnerRewardsDetails posts this same form to the same URL, using
				// caller-supplied values for these fields and for CampaignId and Type.
				params.put("Name", "");
				params.put("MobileNo", "");
				params.put("EmailId", "");
				params.put("Type", "Reward");

				RMUtils.printLog("e", ".....Params submitting....submitWinnerDetails()");
				RMUtils.printLog("e", "GameId::" + gameId);
				RMUtils.printLog("e", "CampaignId::" + mWinnerCampaignID);
				RMUtils.printLog("e", "DeviceId::" + deviceId);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// A null or "null" gcmId is reset in the shared static field, so later headers
				// from any instance also see "".
				if (gcmId == null || gcmId.equalsIgnoreCase("null")) {
					gcmId = "";
				}
				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);

	}

	/**
	 * Runs only from the constructor and has no observer. Its results land only in the static
	 * fields that isCampaignsAvailable and getCampaignsResponse read. Online it fetches and caches
	 * the reply; offline or on error it falls back to the last cached reply.
	 */
	private void getActiveRewardsCampaigns(String gameID) {

		if(RMUtils.isConnectingToInternet(mActivity)) {

		String tag_json_obj = "json_obj_req_get_active_reward_campaigns";

		String url = RMUtils.baseUrl + "activecampaign" + "/" + gameID;
		RMUtils.printLog("v", url);
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {
							// The raw reply is cached before parsing, so even a reply with Success
							// false, or JSON that fails to parse, replaces the previous cache.
							SharedPreferences.Editor editor = mActivity
									.getSharedPreferences(
											"RM_ACTIVE_CAMPAIGN_RESPONSE_PREFS",
											Context.MODE_PRIVATE).edit();
							// clear() empties the whole preference file first, so the file holds
							// only this one key. commit() writes synchronously on the delivery
							// thread.
							editor.clear();
							editor.putString("RM_ACTIVE_CAMPAIGN_RESPONSE",
									response);
							editor.commit();

							JSONObject mainJObject = new JSONObject(response);
							String isSuccess = mainJObject.getString("Success");
							if (isSuccess.equalsIgnoreCase("true")) {
								JSONArray mainJsonArray = mainJObject
										.getJSONArray("Data");
								int jArrayLength = mainJsonArray.length();
								RMUtils.printLog("v", "Campaigns Array length :: "
										+ jArrayLength);
								// strCampaignsResponse is updated only when campaigns exist. An
								// empty list turns the flag false but keeps the older text.
								if (jArrayLength > 0) {
									isCampaignsAvailable = true;
									strCampaignsResponse = response;
								} else {

									isCampaignsAvailable = false;
								}
							} else {

								isCampaignsAvailable = false;
							}

						} catch (Exception e) {
							e.printStackTrace();

						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						RMUtils.printLog("e", "Error: " + error.getMessage());
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {

							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}

						// Falls back to the cache from an earlier fetch, which may itself be a
						// reply without campaigns. isCampaignsAvailable is not touched in this
						// branch.
						String strRMResponse = mActivity.getSharedPreferences(
								"RM_ACTIVE_CAMPAIGN_RESPONSE_PREFS",
								Context.MODE_PRIVATE).getString(
										"RM_ACTIVE_CAMPAIGN_RESPONSE", "");
						// "" is the default for a missing key, so length 0 means nothing was ever
						// cached.
						if (strRMResponse.length() > 0) {

							RMUtils.printLog("e", "OFFLINE MODE :: strCrossPromoResponse: "
									+ strRMResponse);
							strCampaignsResponse = strRMResponse;

						} else {

							RMUtils.printLog("e", " ********* NO INTERNET CONNECTIVITY ********** 11111");
							isCampaignsAvailable = false;
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
		
		} else {
			
			// Same cache fallback as the error listener, taken when there is no connection before
			// sending.
			String strRMResponse = mActivity.getSharedPreferences("RM_ACTIVE_CAMPAIGN_RESPONSE_PREFS", Context.MODE_PRIVATE).
					getString("RM_ACTIVE_CAMPAIGN_RESPONSE", "");
			
			if(strRMResponse.length() > 0) {
				
				RMUtils.printLog("e", "OFFLINE MODE :: strCrossPromoResponse: "+strRMResponse);
				strCampaignsResponse = strRMResponse;
				
			} else {
				
				RMUtils.printLog("e", " ********* NO INTERNET CONNECTIVITY ********** 000000");
				isCampaignsAvailable = false;
			}
		}

	}
	
	/**
	 * Reflects only the last finished fetch. Read right after construction, it still gives the
	 * earlier value, which is false by default.
	 */
	public static boolean isCampaignsAvailable() {
		
		return isCampaignsAvailable;
	}
	
	/**
	 * Returns "" until a reply with campaigns, or a cached reply, has been stored.
	 */
	public static String getCampaignsResponse() {
		
		return strCampaignsResponse;
	}

	
	
	
	/**
	 * The gameId parameter, not the static field, forms the URL. The raw reply goes to onSuccess
	 * unparsed and sets no shared fields, unlike checkUserIsWinner.
	 */
	public void isUserWinner(final String gameId,
			final IsWinnerObserver mListener) {
		String tag_json_obj = "json_obj_req_get_check_user_is_winner";

		String url = RMUtils.baseUrl + "iscampaignwinner" + "/" +gameId+ "/" + deviceId;

		RMUtils.printLog("v", url);
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {

							// Exceptions thrown by the observer's onSuccess are caught here,
							// printed and dropped.
							mListener.onSuccess(response);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RMUtils.printLog("e", "Error: " + error.getMessage());

						if (error instanceof TimeoutError || error instanceof NoConnectionError) {

							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}
						// Every Volley error reaches the observer as the same fixed message,
						// whatever its type.
						mListener.onFailure("Try again later");

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}
	

	/**
	 * Posts campaign, gift and level together with this device's id. The raw reply goes to
	 * onSuccess without checking Success.
	 */
	public void checkIfUserIsLevelBaseWinner(final String campaignId, final String giftId,
			final String level, final LevelBaseWinnerObserver mListener) {

		String tag_json_obj = "json_obj_req_get_submit_level_base_winners";


		String url = RMUtils.baseUrl + "levelbase-winner" ;
		RMUtils.printLog("v", "SubmitLevelBaseWinner Url:: " + url);
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				RMUtils.printLog("e", "Winner details response :: " + response);

				try {

					mListener.onSuccess(response);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				RMUtils.printLog("e", "Error: " + error.getMessage());
				if (error instanceof TimeoutError || error instanceof NoConnectionError) {
					RMUtils.printLog("e", "Network timeout. Try again");
				} else if (error instanceof AuthFailureError) {

					RMUtils.printLog("e", "AuthFailureError. Try again");
				} else if (error instanceof ServerError) {

					RMUtils.printLog("e", "ServerError. Try again");
				} else if (error instanceof NetworkError) {

					RMUtils.printLog("e", "NetworkError. Try again");
				} else if (error instanceof ParseError) {

					RMUtils.printLog("e", "ParseError. Try again");
				}

				mListener.onFailure("Try again later");
			}

		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();

				params.put("campaign_id", campaignId);
				params.put("device_id", deviceId);
				// This method has no gameId parameter, so this is the static field set by the
				// latest constructor.
				params.put("game_id", gameId);
				params.put("gift_id", giftId);
				params.put("level", level);

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				if (gcmId == null || gcmId.equalsIgnoreCase("null")) {
					gcmId = "";
				}
				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}
	
	
	/**
	 * The static game id and the campaign id go into the query as g and c, so game 12 and campaign
	 * 5 give leaderboard-reward?g=12&c=5. The raw reply is passed on.
	 */
	public void getLeaderboardRewards(final String campaignId,
			final LeaderboardRewardsObserver mListener) {
		String tag_json_obj = "json_obj_req_get_leaderboard_rewards";

		String url = RMUtils.baseUrl + "leaderboard-reward" +"?g="+gameId+"&c="+campaignId;

		RMUtils.printLog("v", url);
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {

							mListener.onSuccess(response);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RMUtils.printLog("e", "Error: " + error.getMessage());

						if (error instanceof TimeoutError || error instanceof NoConnectionError) {

							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}
						mListener.onFailure("Try again later");

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}
	
	
	/**
	 * Same flow as getLeaderboardRewards, sent to levelbase-reward with the same g and c query.
	 */
	public void getLevelBaseRewards(final String campaignId,
			final LevelBaseRewardsObserver mListener) {
		String tag_json_obj = "json_obj_req_get_level_base_rewards";

		String url = RMUtils.baseUrl + "levelbase-reward" +"?g="+gameId+"&c="+campaignId;

		RMUtils.printLog("v", url);
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", response);

						try {

							mListener.onSuccess(response);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RMUtils.printLog("e", "Error: " + error.getMessage());

						if (error instanceof TimeoutError || error instanceof NoConnectionError) {

							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}
						mListener.onFailure("Try again later");

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}

	/**
	 * Same claimprize POST as submitWinnerDetails, but it sends the caller's campaign id, type,
	 * name, email and mobile instead of mWinnerCampaignID, "Reward" and blanks.
	 */
	public void submitWinnerRewardsDetails(final String campaignId, final String type, final String strName,
			final String strEmail, final String strMobile, final CheckWinnerDetailsSubmitted mListener) {

		String tag_json_obj = "json_obj_req_get_submit_winner_details";

		String url = RMUtils.baseUrl + "claimprize";
		RMUtils.printLog("v", "SubmitWinnerDetails Url:: " + url);
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", "Winner details response :: " + response);

						try {
							JSONObject jObject = new JSONObject(response);
							String isSuccess = jObject.getString("Success");
							String strSuccessMsg = jObject.getString("Message");
							RMUtils.printLog("v", "isSuccess ::" + isSuccess);
							// Case-sensitive match. A missing Success or Message key throws into
							// the catch, and no callback is made.
							if (isSuccess.equals("true")) {
								RMUtils.printLog("v", "Message ::" + strSuccessMsg);
								mListener.onWinnerDetailsSubmitted(true);
							} else {
								mListener.onWinnerDetailsSubmitted(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						RMUtils.printLog("e", "Error: " + error.getMessage());
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {
							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}
						
						// Every network error reports the submission as not done, the same as a
						// reply whose Success is not "true".
						mListener.onWinnerDetailsSubmitted(false);

					}

				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("CampaignId", campaignId);
				params.put("DeviceId", deviceId);
				params.put("GameId", gameId);
				params.put("GCMId", gcmId);
				params.put("IMEI", deviceId);
				params.put("Name", strName);
				params.put("MobileNo", strMobile);
				params.put("EmailId", strEmail);
				params.put("Type", type);

				RMUtils.printLog("e", ".....Params submitting....submitWinnerRewardsDetails()");
				RMUtils.printLog("e", "GameId::" + gameId);
				RMUtils.printLog("e", "CampaignId::" + campaignId);
				RMUtils.printLog("e", "DeviceId::" + deviceId);
				RMUtils.printLog("e", "Name::" + strName);
				RMUtils.printLog("e", "MobileNo::" + strMobile);
				RMUtils.printLog("e", "EmailId::" + strEmail);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				if (gcmId == null || gcmId.equalsIgnoreCase("null")) {
					gcmId = "";
				}
				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}
	
	
	/**
	 * Posts a score for this device and the static game id. The userName argument travels as
	 * user_id and strTag as tag.
	 */
	public void submitScore(final String gameName, final String score, final String userName, final String strTag,
			final ScorePostObserver mListener) {

		String tag_json_obj = "json_obj_req_get_score_post";

		String url = RMUtils.baseUrl + "postscore";
		RMUtils.printLog("v", "ScorePost Url:: " + url);
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", "Score Post details response :: " + response);

						try {
							JSONObject jObject = new JSONObject(response);
							// Both keys are required. If either is missing, the catch ends the
							// call and neither onSuccess nor onFailure runs.
							String isSuccess = jObject.getString("Success");
							String strSuccessMsg = jObject.getString("Message");
							RMUtils.printLog("v", "isSuccess ::" + isSuccess);
							RMUtils.printLog("v", "Message ::" + strSuccessMsg);
							if (isSuccess.equals("true")) {
								mListener.onSuccess();
							} else {
								// On a non-"true" Success, the server's Message text goes to
								// onFailure. Network errors pass "Try again later" instead.
								mListener.onFailure(strSuccessMsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						RMUtils.printLog("e", "Error: " + error.getMessage());
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {
							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}
						mListener.onFailure("Try again later");

					}

				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("device_id", deviceId);
				params.put("game_id", gameId);
				params.put("game_name", gameName);
				params.put("score", score);
				params.put("user_id", userName);
				params.put("tag", strTag);

				RMUtils.printLog("e", ".....Params submitting....submitScore()");
				RMUtils.printLog("e", "GameId::" + gameId);
				RMUtils.printLog("e", "Game Name::" + gameName);
				RMUtils.printLog("e", "Score::" + score);
				RMUtils.printLog("e", "User Name::" + userName);
				RMUtils.printLog("e", "Tag::" + strTag);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				if (gcmId == null || gcmId.equalsIgnoreCase("null")) {
					gcmId = "";
				}
				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}
	
	
	public void getPlayerProfile(final GetPlayerProfileObserver mListener) {

		String tag_json_obj = "json_obj_req_get_player_profile";

		// Builds the query from this device and the static game id; device abc and game 12 give
		// playerprofile?device_id=abc&game_id=12.
		String url = RMUtils.baseUrl + "playerprofile" + "?device_id="+deviceId+"&game_id="+gameId;

		RMUtils.printLog("v", url);
		StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				RMUtils.printLog("e", response);

				try {

					JSONObject jObject = new JSONObject(response);
					String isSuccess = jObject.getString("Success");
					RMUtils.printLog("e", "isSuccess :: "+isSuccess);
					if (isSuccess.equalsIgnoreCase("true")) {

						// This reply uses a lowercase "data" object, not the "Data" array of the
						// campaign calls. A missing name, mobilenumber or emailid key throws into
						// the catch, and no callback is made.
						JSONObject dataObject = jObject.getJSONObject("data");
						String name = dataObject.getString("name");
						String mobileNo = dataObject.getString("mobilenumber");
						String emailId = dataObject.getString("emailid");

						RMUtils.printLog("e", "name:"+name+" && mobileNo:"+mobileNo+" && emailId:"+emailId);
						mListener.onSuccess(name, mobileNo, emailId);
					} else {

						mListener.onFailure();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				RMUtils.printLog("e", "Error: " + error.getMessage());

				if (error instanceof TimeoutError || error instanceof NoConnectionError) {

					RMUtils.printLog("e", "Network timeout. Try again");
				} else if (error instanceof AuthFailureError) {

					RMUtils.printLog("e", "AuthFailureError. Try again");
				} else if (error instanceof ServerError) {

					RMUtils.printLog("e", "ServerError. Try again");
				} else if (error instanceof NetworkError) {

					RMUtils.printLog("e", "NetworkError. Try again");
				} else if (error instanceof ParseError) {

					RMUtils.printLog("e", "ParseError. Try again");
				}
				// onFailure takes no argument here, so the caller cannot tell a network error from
				// a reply whose Success is not true.
				mListener.onFailure();

			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}
	
	
	/**
	 * Posts name, email and mobile for this device and the static game id to playerprofile, the
	 * same path that getPlayerProfile reads with GET.
	 */
	public void addPlayerProfileDetails(final String strName, final String strEmail, final String strMobile,
			final AddPlayerProfileDetailsObserver mListener) {

		String tag_json_obj = "json_obj_req_add_player_profile_details";

		String url = RMUtils.baseUrl + "playerprofile";
		RMUtils.printLog("v", "AddPlayerProfileDetails Url:: " + url);
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						RMUtils.printLog("e", "Player Profile details response :: " + response);

						try {
							JSONObject jObject = new JSONObject(response);
							String isSuccess = jObject.getString("Success");
							RMUtils.printLog("v", "isSuccess ::" + isSuccess);
							// Case-sensitive match. Replies with other values and network errors
							// both report false.
							if (isSuccess.equals("true")) {
								mListener.onPlayerDetailsSubmitted(true);
							} else {
								mListener.onPlayerDetailsSubmitted(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						RMUtils.printLog("e", "Error: " + error.getMessage());
						if (error instanceof TimeoutError || error instanceof NoConnectionError) {
							RMUtils.printLog("e", "Network timeout. Try again");
						} else if (error instanceof AuthFailureError) {

							RMUtils.printLog("e", "AuthFailureError. Try again");
						} else if (error instanceof ServerError) {

							RMUtils.printLog("e", "ServerError. Try again");
						} else if (error instanceof NetworkError) {

							RMUtils.printLog("e", "NetworkError. Try again");
						} else if (error instanceof ParseError) {

							RMUtils.printLog("e", "ParseError. Try again");
						}
						
						mListener.onPlayerDetailsSubmitted(false);

					}

				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("device_id", deviceId);
				params.put("game_id", gameId);
				params.put("name", strName);
				params.put("email_id", strEmail);
				params.put("mobile_number", strMobile);

				RMUtils.printLog("e", ".....Params submitting....addPlayerProfileDetails()");
				RMUtils.printLog("e", "GameId::" + gameId);
				RMUtils.printLog("e", "Name::" + strName);
				RMUtils.printLog("e", "MobileNo::" + strMobile);
				RMUtils.printLog("e", "Email::" + strEmail);
				RMUtils.printLog("e", "DeviceId::" + deviceId);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				if (gcmId == null || gcmId.equalsIgnoreCase("null")) {
					gcmId = "";
				}
				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}
	
	
	/**
	 * Adding request to request queue
	 *
	 * @param req
	 * @param tag
	 */
	private <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG. The tag lets requests be cancelled as a group
		// with RequestQueue.cancelAll(tag).
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * Creating request queue
	 *
	 * @return RequestQueue
	 */
	private RequestQueue getRequestQueue() {
		// Created with whatever static mActivity is current at first use, then reused for every
		// request of this instance.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mActivity);
		}
		return mRequestQueue;
	}
	
	
	/**
	 * Sends the same GET as getPlayerProfile, with the same tag, and only logs the reply or error.
	 * No observer is told of the outcome.
	 */
	public void getFyberResponse() {

		String tag_json_obj = "json_obj_req_get_player_profile";

		String url = RMUtils.baseUrl + "playerprofile" + "?device_id="+deviceId+"&game_id="+gameId;

		RMUtils.printLog("v", url);
		StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				RMUtils.printLog("e", response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				RMUtils.printLog("e", "Error: " + error.getMessage());

				if (error instanceof TimeoutError || error instanceof NoConnectionError) {

					RMUtils.printLog("e", "Network timeout. Try again");
				} else if (error instanceof AuthFailureError) {

					RMUtils.printLog("e", "AuthFailureError. Try again");
				} else if (error instanceof ServerError) {

					RMUtils.printLog("e", "ServerError. Try again");
				} else if (error instanceof NetworkError) {

					RMUtils.printLog("e", "NetworkError. Try again");
				} else if (error instanceof ParseError) {

					RMUtils.printLog("e", "ParseError. Try again");
				}

			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				RMUtils.printLog("e", "Headers: " + deviceId + "||" + gcmId + "|");
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Nordedex-X-Device-Info", deviceId + "||" + gcmId + "|");
				return headers;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		addToRequestQueue(strReq, tag_json_obj);
	}
}
