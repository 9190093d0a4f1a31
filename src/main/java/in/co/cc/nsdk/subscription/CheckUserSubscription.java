/*
 * Runs a subscription check for the current device and Google account, and shows dialogs that
 * either sell a subscription or send the user to another app. One shared instance holds the state:
 * enable() stores the configuration and decides, from semicolon-separated version and device-id
 * lists, whether the feature is on. init() then either reuses a stored email or opens the Google
 * account picker, whose result must come back through onActivityResult before checkSubscription
 * posts the device id and email to the configured URL and hands the reply to the
 * CheckSubscriptionCallback given to init. showDialog either drives a purchase through
 * SubscriptionBase and AddUserDetailsSubscription, reporting to a SubscriptionDialogListener, or
 * redirects, and user actions and results are sent as analytics events through TDLogEvent.
 */
package in.co.cc.nsdk.subscription;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.android.gms.common.AccountPicker;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.subscription.util.Purchase;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most members read and write sInstance instead of this, so getInstance must have run first and
 * calls should go through the object it returns; otherwise fields split between this object and
 * sInstance.
 */
public class CheckUserSubscription {
    private static String TAG = CheckUserSubscription.class.getSimpleName();

    /**
     * Created on first use from whatever mActivity is at that moment and kept afterward, so later
     * activity changes don't replace it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Replaced by init, setContext, showDialog and showCongratulationsDialog, so the most recent
     * caller's activity is the one used for the picker, dialogs, redirects and the connection
     * check in TDLogEvent.
     */
    private Activity mActivity;
    private ProgressDialog pDialog;
    /**
     * Set by showDialog; the purchase, close and back handlers call it without a null check, so a
     * non-null listener has to be passed.
     */
    private SubscriptionDialogListener subscriptionDialogListener;
    /**
     * Static, so only one subscription dialog and one congratulations dialog are tracked; each
     * show call replaces the reference, and the handlers read it when clicked, acting on whichever
     * dialog was built last.
     */
    private static Dialog subscriptionDialog;
    private static Dialog congratsDialog;


    private static CheckUserSubscription sInstance;

    /**
     * Creates the shared instance on first call and returns that same object every time after.
     */
    public static CheckUserSubscription getInstance() {
        if (sInstance == null) {
            sInstance = new CheckUserSubscription();
        }
        return sInstance;
    }

    /**
     * Only swaps the activity; a request queue already built keeps the context it was made with.
     */
    public void setContext(Activity activity) {
        mActivity = activity;
    }


    /**
     * Does nothing unless isEnabled() is true, which needs enable() to have been called with
     * matching settings. Otherwise it stores the activity and callback, then either checks at once
     * with the saved email or asks the user to pick a Google account first; in that case the check
     * only happens once the host forwards the picker result to onActivityResult.
     */
    public void init(Activity context, CheckSubscriptionCallback listener) {
        if (!isEnabled()) {
            MyLog("Subscription not initialised");
            return;
        }

        this.mActivity = context;
        this.mListener = listener;

        try {
            // A saved email means the picker was completed before, because onActivityResult stores
            // the chosen account here.
            String emailId = SPManager.getInstance(sInstance.mActivity).getUserEmailId();
            if (emailId == null) {
                Log.e(TAG, " %%%%%%%%%%%% EMAIL ID NOT STORED %%%%%%%%%%%%% ");

                // Limits the chooser to Google accounts; the result arrives with request code
                // 3444, which onActivityResult matches.
                Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null,
                        new String[]{"com.google"},
                        false, null, null, null, null);
                googlePicker.putExtra("overrideTheme", 1);
                googlePicker.putExtra("overrideCustomTheme", 0);
                sInstance.mActivity.startActivityForResult(googlePicker, 3444);

            } else {
                Log.e(TAG, " %%%%%%%%%%%% EMAIL ID ALREADY STORED %%%%%%%%%%%%% ");
                emailAddress = emailId;
                sInstance.checkSubscription();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Master switch from enable(); isEnabled can still return true without it when the device id
     * matches.
     */
    private boolean enable = false;
    private boolean test_enable = false;
    /**
     * Stored and logged, but checkSubscription sends an empty subscription_id rather than this
     * value.
     */
    public String subscriptionID = null;
    public String subscriptionURL = null;
    /**
     * Package opened by the redirect buttons, or shown in the Play Store when it isn't installed.
     */
    private String redir_app_package = null;
    public boolean debug = false;
    public String app_secret = null;
    public String license_key = null;
    /**
     * Only returned by getGratify_value; nothing else in this class reads it.
     */
    private int gratify_value;
    /**
     * Chooses what the subscribe button does: true starts a purchase through SubscriptionBase,
     * false dismisses the dialog and redirects to redir_app_package.
     */
    private boolean is_subscription = false;


    /**
     * Only written and read through setUserSubscribe and getUserSubscribe; nothing in this class
     * changes it on its own.
     */
    private boolean IS_USER_SUBSCRIBE = false;
    /**
     * Receives the result of checkSubscription for both parsed replies and network errors; set
     * only by init.
     */
    private CheckSubscriptionCallback mListener;
    /**
     * Empty until init reads a saved email or onActivityResult gets one from the picker; sent as
     * email_id.
     */
    private String emailAddress = "";

    /**
     * Raw semicolon-separated lists; enableVersion and enableDeviceId record whether the current
     * app version or user id appears in them.
     */
    private String versions, device_ids;
    private boolean enableVersion = false;
    private boolean enableDeviceId = false;


    /**
     * Stores all settings, then recomputes the version and device matches from the new lists, so
     * calling it again resets both flags before re-deriving them.
     */
    public void enable(boolean enable, String enable_version, String enable_device_id,
                       boolean test_enable, String subscriptionID, String subscriptionURL,
                       String redir_app_package, boolean debug, String app_secret, String license_key,
                       boolean is_subscription, int gratify_value) {
        Log.e(TAG, "enable " + enable + " " + subscriptionID + " debug " + debug + " " + subscriptionURL);
        this.enable = enable;
        this.versions = enable_version;
        this.device_ids = enable_device_id;
        this.test_enable = test_enable;
        this.subscriptionID = subscriptionID;
        this.subscriptionURL = subscriptionURL;
        this.redir_app_package = redir_app_package;
        this.app_secret = app_secret;
        this.debug = debug;
        this.license_key = license_key;
        this.gratify_value = gratify_value;
        this.is_subscription = is_subscription;

        // Must follow the assignments above, since the parse reads the fresh lists and isEnabled
        // reads the flags it sets.
        setVersionEnable(versions);
        setDeviceEnable(device_ids);
    }

    /**
     * Walks the list one token at a time and sets enableVersion on the first token equal to the
     * app version. For "1.0;1.2;2.0" with version 1.2, the first pass tests "1.0" and cuts the
     * string to "1.2;2.0", and the second pass matches "1.2". Matching is exact, so spaces around
     * a token prevent a match.
     */
    private void setVersionEnable(String localVersions) {
        sInstance.enableVersion = false;
        String tempVersionName = null;

        while (true) {
            // Ends the walk for a null or empty list, and also for the empty remainder left by a
            // trailing ';', as in "1.0;".
            if (localVersions == null || localVersions.isEmpty() || localVersions.equals("")) {
                sInstance.enableVersion = false;
                break;
            }

            if (localVersions.indexOf(';') == -1) { // if does not contain ; then whole string is only one
                tempVersionName = localVersions;
                if (tempVersionName.equals(NAZARASDK.Util.getAppVersion())) {
                    sInstance.enableVersion = true;
                    break;
                }

            } else {
                // Takes only the text before the first ';' as the current token.
                tempVersionName = localVersions.substring(0, localVersions.indexOf(';'));

                if (NAZARASDK.Util.getAppVersion().equals(tempVersionName)) {
                    sInstance.enableVersion = true;
                    break;
                }
            }


            // With no ';' left, the token just tested was the last one, so the walk ends without a
            // match.
            if (localVersions.indexOf(';') == -1) { // if does not contain ; then whole string is only one
                sInstance.enableVersion = false;
                break;
            } else {
                // Drops the tested token and its ';' so the next pass sees the rest of the list.
                localVersions = localVersions.substring(localVersions.indexOf(';') + 1);
            }

        }
        // Logs only the remainder at the point the walk stopped, not the full list.
        MyLog("===== setVersionEnable localVersions " + localVersions + " enableVersion " + sInstance.enableVersion);
    }

    /**
     * Same walk as setVersionEnable, matching each token against the SDK user id instead of the
     * app version: "a1;b2" with user id b2 matches on the second pass.
     */
    private void setDeviceEnable(String localDeviceIds) {
        sInstance.enableDeviceId = false;
        String tempDeviceID = null;

        while (true) {
            if (localDeviceIds == null || localDeviceIds.isEmpty() || localDeviceIds.equals("")) {
                sInstance.enableDeviceId = false;
                break;
            }

            if (localDeviceIds.indexOf(';') == -1) { // if does not contain ; then whole string is only one
                tempDeviceID = localDeviceIds;
                if (NAZARASDK.Util.getUserId().equals(tempDeviceID)) {
                    sInstance.enableDeviceId = true;
                    break;
                }

            } else {
                tempDeviceID = localDeviceIds.substring(0, localDeviceIds.indexOf(';'));

                if (NAZARASDK.Util.getUserId().equals(tempDeviceID)) {
                    sInstance.enableDeviceId = true;
                    break;
                }
            }


            if (localDeviceIds.indexOf(';') == -1) { // if does not contain ; then whole string is only one
                sInstance.enableDeviceId = false;
                break;
            } else {
                localDeviceIds = localDeviceIds.substring(localDeviceIds.indexOf(';') + 1);
            }

        }
        MyLog("===== setDeviceEnable localVersions " + localDeviceIds + " enableDeviceId " + sInstance.enableDeviceId);
    }

    public boolean isEnabled() {
        Log.e("NSDK_SUBS", "===== Mediation init enable " + sInstance.enable + " enableVersion " + sInstance.enableVersion + " enableDeviceId " + sInstance.enableDeviceId);
        // Java ranks && above ||, so this is (enable and a version match) or a device-id match; a
        // listed device id turns the feature on even when enable is false or the version isn't
        // listed.
        return sInstance.enable && sInstance.enableVersion || sInstance.enableDeviceId;
    }


    /**
     * Prints only when debug was set through enable().
     */
    public void MyLog(String msg) {
        if (sInstance != null && sInstance.debug) {
            Log.e(TAG, msg);
        }
    }

    public void setUserSubscribe(boolean flag) {
        sInstance.IS_USER_SUBSCRIBE = flag;
    }

    public boolean getUserSubscribe() {
        return sInstance.IS_USER_SUBSCRIBE;
    }

    public int getGratify_value(){
        return sInstance.gratify_value;
    }

    /**
     * Posts the device id and email as form fields to subscriptionURL with the app secret header,
     * through the shared Volley queue. A parsed reply goes to mListener with the server message; a
     * transport error goes to mListener with the error message and a null purchase. A reply that
     * fails to parse reaches neither.
     */
    private void checkSubscription() {
        String tag_json_obj = "json_obj_req_check_subscription";
        String url = sInstance.subscriptionURL;
        Log.v(TAG, url);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG + "_CHECK_SUBSCRIPTION", response);

                try {
                    // Parsing the json response
                    JSONObject jObject = new JSONObject(response);

                    // getString throws when either key is missing, which skips the callback
                    // entirely.
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");

                    // Default result when "data" is null or absent, carrying only the email.
                    PurchaseData purchaseData = new PurchaseData();
                    purchaseData.userEmail = emailAddress;
                    if (!jObject.isNull("data")) {
                        JSONArray jsonArray = jObject.getJSONArray("data");

                        // Each entry overwrites purchaseData, so only the last one is delivered:
                        // with two entries, the first is parsed and discarded. An empty array
                        // leaves the email-only default.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            purchaseData = new PurchaseData();

                            purchaseData.orderId = json.optString("order_id");
                            purchaseData.packageName = json.optString("package_name");
                            purchaseData.productId = json.optString("subscription_id");
                            // Missing times become 0.
                            purchaseData.purchaseTime = json.optLong("start_time_millis", 0);
                            purchaseData.expiryTime = json.optLong("expiry_time_millis", 0);
                            // Uses payment_state as an index into PurchaseState, defaulting to 1;
                            // a value outside the enum's range throws and, like any parse failure,
                            // skips the callback.
                            purchaseData.purchaseState = PurchaseState.values()[json.optInt("payment_state", 1)];
                            purchaseData.developerPayload = json.optString("developer_payload");
                            // Unlike the other fields, token is required; an entry without it
                            // throws and no callback is made.
                            purchaseData.purchaseToken = json.getString("token");
                            purchaseData.autoRenewing = json.optBoolean("auto_renewing");
                            purchaseData.userEmail = emailAddress;
                        }
                    }

                    // Every status, 200, 201 or anything else, produces the same call: the last
                    // entry parsed from "data", or one holding only the email when the server sent
                    // none, plus the server message.
                    if (status.equalsIgnoreCase("200")) {
                        mListener.onResponse(message, purchaseData);
                    } else if (status.equalsIgnoreCase("201")) {
                        mListener.onResponse(message, purchaseData);
                    } else {
                        mListener.onResponse(message, purchaseData);
                    }

                } catch (Exception e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // The callback gets the error message and a null purchase before the error type is
                // logged, so callers have to handle a null PurchaseData.
                mListener.onResponse(error.getMessage(), null);
                // In Volley NoConnectionError is a NetworkError, so it is taken by this first
                // branch and the NetworkError branch below only sees other connectivity errors.
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Log.e(TAG, "Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    Log.e(TAG, "AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    Log.e(TAG, "ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    Log.e(TAG, "Network Connectivity problem. Check you internet connection and try again.");
                } else if (error instanceof ParseError) {
                    Log.e(TAG, "ParseError. Try again");
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends the app_secret given to enable() with every check.
                headers.put("x-nordedex-app-secret-key", sInstance.app_secret);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // device_id is the SDK user id, the same value setDeviceEnable matches against.
                String deviceId = NAZARASDK.Util.getUserId();
                String subscriptionId = sInstance.subscriptionID;

                Map<String, String> params = new HashMap<String, String>();

                Log.d(TAG, "deviceId :: " + deviceId + "  &&  email id  :: " + emailAddress
                        + "  &&  subscriptionId :: " + subscriptionId + " is passing blank");

                params.put("device_id", deviceId);
                params.put("email_id", emailAddress);
                // subscription_id is always sent empty; subscriptionId above is read only for the
                // log line.
                params.put("subscription_id", "");

                return params;
            }
        };

        // Volley's DefaultRetryPolicy adds timeout times multiplier after each failure, so with
        // 1.0 the timeout doubles: 15 s for the first try, then 30, 60 and 120 s for the three
        // retries before the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                3,
                1.0f));
        // Adding request to request queue
        addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Built once from mActivity, which init sets before the first check.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mActivity);
        }

        return mRequestQueue;
    }

    private <T> void addToRequestQueue(Request<T> req, String tag) {
        // Falls back to the class name as tag when the given one is null or empty.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    /**
     * Builds and shows the subscription offer on the given activity, reporting to the listener:
     * onSuccess when purchase details were stored or already existed, onError for close, back or a
     * failed store. Each call builds a new dialog and replaces the static reference.
     */
    public void showDialog(Activity activity, String price, SubscriptionDialogListener subscriptionDialogListener) {
        if (sInstance != null) {
            sInstance.mActivity = activity;
            sInstance.subscriptionDialogListener = subscriptionDialogListener;

            // Overwrites any earlier dialog reference without dismissing the earlier dialog.
            subscriptionDialog = new Dialog(sInstance.mActivity);
            subscriptionDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            subscriptionDialog.setContentView(ViewUtil.getResId(sInstance.mActivity,
                    "activity_subscription_screen", "layout"));

            // Touches outside the dialog do not close it
            subscriptionDialog.setCanceledOnTouchOutside(false);
            // A back press still cancels, which runs the listener below and reports the same as
            // the close icon but under a different action name.
            subscriptionDialog.setCancelable(true);
            subscriptionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (subscriptionDialog.isShowing()) {
                        subscriptionDialog.dismiss();
                    }

                    sInstance.subscriptionDialogListener.onError("Close button press");

                    HashMap<String, String> parameter = new HashMap<String, String>();
                    parameter.put("action", "BACK_BUTTON_PRESSED");
                    sInstance.TDLogEvent(parameter);
                }
            });

            Button dialogButton = (Button) subscriptionDialog.findViewById(ViewUtil.getResId(sInstance.mActivity,
                    "subscribe_button", "id"));
            // Starts the subscription purchase, or redirects to the other app
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "..........User still not subscribed.....");

                    if(sInstance.is_subscription) {
                        // Only a successful purchase is handled here; the dialog stays open until
                        // the details are stored.
                        SubscriptionBase.getInstance(sInstance.mActivity).subscribe(new SubscriptionBase.SubscriptionFinishedListener() {
                            @Override
                            public void onSuccess(Purchase info) {
                                Log.e(TAG, "^^^^^^^^^ onProductPurchased() called with: productId = [" + info.getSku()
                                        + "], details = [" + info.toString() + "]");

                                HashMap<String, String> param = new HashMap<String, String>();
                                param.put("action", "SUBSCRIPTION_SUCCESS");
                                param.put("product_id", info.getSku());
                                param.put("trans_details", info.toString());
                                sInstance.TDLogEvent(param);

                                // Stores the purchase with AddUserDetailsSubscription and picks
                                // the listener outcome from the exact result string it returns,
                                // ignoring case.
                                new AddUserDetailsSubscription(sInstance.mActivity, info, new AddUserDetailsSubscription.UserDetailsSubscriptionCallback() {
                                    @Override
                                    public void onResponse(String result) {
                                        HashMap<String, String> parameter = new HashMap<String, String>();

                                        // Only this string and "Duplicate Subscription" count as
                                        // success; any other result, including a different
                                        // wording, goes to onError.
                                        if (result.equalsIgnoreCase("Added Successfully!")) {
                                            Log.e(TAG, "..........Subscription details added..... ");
                                            sInstance.subscriptionDialogListener.onSuccess("Subscription details added");

                                            parameter.put("product_id", info.getSku());
                                            parameter.put("trans_details", info.toString());
                                            parameter.put("action", "SUBSCRIPTION_ADDED_SUCCESS");
                                            sInstance.TDLogEvent(parameter);

                                            if (subscriptionDialog.isShowing()) {
                                                subscriptionDialog.dismiss();
                                            }

                                        } else if (result.equalsIgnoreCase("Duplicate Subscription")) {
                                            Log.e(TAG, "..........Duplicate subscription details added..... ");
                                            sInstance.subscriptionDialogListener.onSuccess("Duplicate subscription details added");

                                            parameter.put("product_id", info.getSku());
                                            parameter.put("trans_details", info.toString());
                                            parameter.put("action", "DUPLICATE_SUBSCRIPTION_ADDED");
                                            sInstance.TDLogEvent(parameter);

                                            if (subscriptionDialog.isShowing()) {
                                                subscriptionDialog.dismiss();
                                            }

                                        } else {
                                            // The dialog stays open on this path; only the two
                                            // success paths dismiss it.
                                            Log.e(TAG, "..........Error in adding subscription details.....");
                                            sInstance.subscriptionDialogListener.onError("Error in adding subscription details");

                                            parameter.put("product_id", info.getSku());
                                            parameter.put("trans_details", info.toString());
                                            parameter.put("action", "ERROR_ADDING_SUBSCRIPTION");
                                            sInstance.TDLogEvent(parameter);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // Dismissed first, then the user is sent to redir_app_package: its Play
                        // Store page if the package isn't installed, otherwise its launch
                        // activity.
                        if (subscriptionDialog.isShowing()) {
                            subscriptionDialog.dismiss();
                        }

                        if (!GeneralUtil.isAppInstalled(sInstance.mActivity, sInstance.redir_app_package)) {
                            GeneralUtil.openGameInPlayStore(sInstance.mActivity, sInstance.redir_app_package);
                        } else {
                            Intent launchIntent = sInstance.mActivity.getPackageManager().getLaunchIntentForPackage(sInstance.redir_app_package);
                            sInstance.mActivity.startActivity(launchIntent);
                        }
                    }
                }
            });

            ImageView closeButton = (ImageView) subscriptionDialog.findViewById(ViewUtil.getResId(sInstance.mActivity,
                    "subscribe_close_imageView", "id"));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The close icon reports the same onError as a back press but logs
                    // CLOSE_BUTTON_PRESSED.
                    if (subscriptionDialog.isShowing()) {
                        subscriptionDialog.dismiss();
                    }

                    sInstance.subscriptionDialogListener.onError("Close button press");

                    HashMap<String, String> parameter = new HashMap<String, String>();
                    parameter.put("action", "CLOSE_BUTTON_PRESSED");
                    sInstance.TDLogEvent(parameter);
                }
            });

            TextView priceTextView = (TextView) subscriptionDialog.findViewById(
                    ViewUtil.getResId(sInstance.mActivity, "subscribe_price_value_textView", "id"));

            // A null or empty price leaves the layout's own text in place.
            if (price != null && price.length() > 0) {

                Log.e(TAG, "------------ before skuPrice: " + price);
                int dotIndex = price.indexOf(".");
                // Cuts at the first '.', so "99.00" shows as "99" and "1,299.50" as "1,299"; a
                // price with no '.' is shown whole.
                String skuPrice = dotIndex >= 0 ? price.substring(0, dotIndex) : price;
                Log.e(TAG, "------------ after skuPrice: " + skuPrice);

                priceTextView.setText(skuPrice);
            }


            // Only the show step is posted to the UI thread; everything above runs on the caller's
            // thread.
            sInstance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subscriptionDialog.show();
                }
            });

            // Logged as soon as show is posted, not after the dialog appears.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("action", "SUBSCRIPTION_DIALOG_SHOWN_SUCCESS");
            sInstance.TDLogEvent(param);

        }
    }

    /**
     * Builds a dialog offering the other app; unlike showDialog it has no listener, so its buttons
     * only log events and, for download, redirect.
     */
    public void showCongratulationsDialog(Activity activity) {
        if (sInstance != null) {
            sInstance.mActivity = activity;

            // Replaces the static reference the same way showDialog does.
            congratsDialog = new Dialog(sInstance.mActivity);
            congratsDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            congratsDialog.setContentView(ViewUtil.getResId(sInstance.mActivity,
                    "bheem_activity_congratulations_screen", "layout"));

            // Touches outside the dialog do not close it
            congratsDialog.setCanceledOnTouchOutside(false);
            congratsDialog.setCancelable(true);
            congratsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (congratsDialog.isShowing()) {
                        congratsDialog.dismiss();
                    }

                    HashMap<String, String> parameter = new HashMap<String, String>();
                    parameter.put("action", "CONGRATS_BACK_BUTTON_PRESSED");
                    sInstance.TDLogEvent(parameter);
                }
            });

            Button dialogButton = (Button) congratsDialog.findViewById(ViewUtil.getResId(sInstance.mActivity,
                    "bheem_congratulations_download_button", "id"));
            // if button is clicked, close the custom dialog and redirect to the other app
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "..........Download button clicked :: Redirecting to App.....");

                    if (congratsDialog.isShowing()) {
                        congratsDialog.dismiss();
                    }

                    HashMap<String, String> parameter = new HashMap<String, String>();
                    parameter.put("action", "CONGRATS_DOWNLOAD_BUTTON_PRESSED");
                    sInstance.TDLogEvent(parameter);

                    // Same redirect as the subscribe button's non-purchase path.
                    if (!GeneralUtil.isAppInstalled(sInstance.mActivity, sInstance.redir_app_package)) {
                        GeneralUtil.openGameInPlayStore(sInstance.mActivity, sInstance.redir_app_package);
                    } else {
                        Intent launchIntent = sInstance.mActivity.getPackageManager().getLaunchIntentForPackage(sInstance.redir_app_package);
                        sInstance.mActivity.startActivity(launchIntent);
                    }
                }
            });

            ImageView closeButton = (ImageView) congratsDialog.findViewById(ViewUtil.getResId(sInstance.mActivity,
                    "bheem_congratulations_close_imageView", "id"));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (congratsDialog.isShowing()) {
                        congratsDialog.dismiss();
                    }

                    HashMap<String, String> parameter = new HashMap<String, String>();
                    parameter.put("action", "CONGRATS_CLOSE_BUTTON_PRESSED");
                    sInstance.TDLogEvent(parameter);
                }
            });

            sInstance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    congratsDialog.show();
                }
            });

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("action", "CONGRATULATIONS_DIALOG_SHOWN_SUCCESS");
            sInstance.TDLogEvent(param);

        }
    }


    /**
     * Dismisses and clears both dialogs and disposes the purchase helper for the current activity.
     * Each dialog reference is nulled, so a second call skips them.
     */
    public void onDestroy() {
        if (sInstance != null) {
            if (subscriptionDialog != null) {
                if (subscriptionDialog.isShowing()) {
                    subscriptionDialog.dismiss();
                }
                subscriptionDialog = null;
            }

            if (congratsDialog != null) {
                if (congratsDialog.isShowing()) {
                    congratsDialog.dismiss();
                }
                congratsDialog = null;
            }

            // Runs only when an activity has been set, since SubscriptionBase is looked up with
            // it.
            if (sInstance != null && sInstance.mActivity != null
                    && SubscriptionBase.getInstance(sInstance.mActivity) != null) {
                SubscriptionBase.getInstance(sInstance.mActivity).dispose();
            }
        }
    }


    /**
     * Adds user_id and an online/offline connection flag to the caller's map, changing it in
     * place, and sends it as a nordedex_google_subscription event. A null map sends nothing.
     */
    public void TDLogEvent(HashMap<String, String> param) {
        if (param != null) {
            param.put("user_id", NAZARASDK.Util.getUserId());

            // Uses the activity last stored in mActivity for the connection check.
            if (NetworkUtil.isConnected(sInstance.mActivity)) {
                param.put("connection", "online");
            } else {
                param.put("connection", "offline");
            }
            NAZARASDK.Analytics.TDLogEvent("nordedex_google_subscription", param);
        }
    }

    /**
     * Has to receive the host activity's results: code 3444 with RESULT_OK saves the chosen
     * account and runs the check; code 5485 goes to the purchase helper; anything else, including
     * a cancelled picker, is only logged, and the init callback is never called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(TAG, "000000000000000 onActivityResult: requestCode :: " + requestCode);

        if (requestCode == 3444 && resultCode == Activity.RESULT_OK) {
            // AccountManager.KEY_ACCOUNT_NAME holds the chosen account's name, which is its email
            // address.
            emailAddress = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

            Log.e(TAG, "1111111111111111 onActivityResult: Email id :: " + emailAddress);

            // Saved so the next init finds it and skips the picker.
            SPManager.getInstance(sInstance.mActivity).setUserEmailId(emailAddress);

            try {
                sInstance.checkSubscription();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (requestCode == 5485) {
            Log.e(TAG, "33333333333333 onActivityResult 3333333333333333333 ");
            // Passed to the IabHelper whatever the result code; its return value only chooses
            // which line is logged.
            if (!SubscriptionBase.getInstance(mActivity).getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                Log.e(TAG, " ********** Entered onActivityResult ************ sb.handleActivityResult :: " + "0000000000000");
            } else {
                Log.e(TAG, "44444444444444 onActivityResult 44444444444444444444 ");

            }

        } else {
            Log.e(TAG, "22222222222222 onActivityResult: User cancelled the pop up....");

        }

    }


}
