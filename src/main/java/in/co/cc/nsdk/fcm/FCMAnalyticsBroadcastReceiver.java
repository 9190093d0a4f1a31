/*
 * Handles taps on and dismissals of push notifications. It reads the payload JSON and the
 * notification id from the "INTENT_IDENTIFIER" bundle extra, then branches on push_type. Image
 * deep links and carousel button clicks are handled first and return early. Otherwise the intent
 * action picks open or delete handling, which may launch an activity or link, tear down the
 * notification's stored state, and log a Firebase Analytics event. onReceive fills the instance
 * fields that the private helpers read, so the helpers only work after it has set them for the
 * current broadcast.
 */
package in.co.cc.nsdk.fcm;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.fcm.payload.CarouselNotification;
import in.co.cc.nsdk.fcm.payload.ComplexPreferences;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.NLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FCMAnalyticsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "FCMAnalyticsBroadcastReceiver";

    /**
     * onReceive's switch compares the intent action with these using exact, case-sensitive string
     * equality. Any other action falls through, and nothing is logged or cancelled.
     */
    public static final String ACTION_PUSH_DELETE = "in.co.cc.nsdk.fcm.intent.DELETE";
    public static final String ACTION_PUSH_OPEN = "in.co.cc.nsdk.fcm.intent.OPEN";

    /**
     * Event kinds passed to sendPushEvents, which compares them ignoring case to choose between
     * the discard and open events.
     */
    public static final String OPEN_PUSH="openPush";
    public static final String DISCARD_PUSH="discardPush";

    /**
     * Per-broadcast state that onReceive sets before any helper runs. pushOpenAction,
     * pushDeleteAction and cancelNotification read it instead of taking it as parameters.
     */
    private Bundle receivedBundle;
    private String pushType;

    /**
     * Static, so the values outlive a single receiver instance within the process. Each holds the
     * MESSAGE_ID of the latest intent of its kind, and sendPushEvents reports it in place of the
     * payload's messageId.
     */
    private static String lastOpenPushId = null;
    private static String lastDiscardPushId = null;

    /**
     * The payload parsed as a flat map, so every value is read as a string. sendPushEvents
     * rebuilds a JSONObject from it.
     */
    private Map<String, String> fcmPushPayloadMap;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "******************************* Inside onReceive() ************************* ");

        try {

            ComplexPreferences preferences = NAZARASDK.FirebaseNSDK.getComplexPreference();

            String intentAction = intent.getAction();


            // getBundleExtra returns null when the extra is absent. The next line then throws, and
            // the outer catch drops the whole broadcast silently.
            receivedBundle = intent.getBundleExtra("INTENT_IDENTIFIER");
            String json_payload = receivedBundle.getString("FCM_JSON_PAYLOAD");
            Log.e(TAG, "$$$$$$$$$$$$$$ Notification payload :: " + json_payload);

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type HashMap<String, String> at
            // runtime, which Gson needs to build a typed map.
            Type stringStringMap = new TypeToken<HashMap<String, String>>(){}.getType();
            fcmPushPayloadMap = gson.fromJson(json_payload, stringStringMap);

            JSONObject jsonObject = new JSONObject(fcmPushPayloadMap);
            // getString throws JSONException when messageId is missing, which aborts the receive.
            // Here the value is only logged.
            String messageId = jsonObject.getString("messageId");
            Log.i(TAG, " ^^^^^^^^^^^^^^^^^^^^ onReceive()  ::  NotificationId :: " + messageId);

            // Bundle.getInt returns 0 when the key is absent. The id, turned into its decimal
            // string (42 becomes "42"), is the key under which the payload was stored in
            // ComplexPreferences.
            int noti_id = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
            Log.i(TAG, " ^^^^^^^^^^^^^^^^^^^^ onReceive()  ::  noti_id :: " + noti_id);

            NotificationPayload notificationPayload = preferences.getObject(noti_id + "", NotificationPayload.class);

            pushType = receivedBundle.getString("push_type");
            NLog.e("PUSH TYPE :: " + pushType);

            // This type is handled before the intent action is looked at, so open and delete
            // intents of this type take the same path. A null push_type throws here and is
            // swallowed by the outer catch.
            if (pushType.equalsIgnoreCase("image_deeplink")) {
                NLog.e("^^^^^^^^^^^^^^^^^^^^^^  Inside push type - image_deeplink  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

                // The two-argument getString returns "default" when no value is mapped, so
                // deepLinkType is never null in practice. The final else covers "default" and any
                // unrecognised type.
                String deepLinkType = receivedBundle.getString("deeplinkType", "default");
                String deeplinkValue = receivedBundle.getString(AppConstants.DEEP_LINK);
                if (deepLinkType != null) {
                    if (deepLinkType.equalsIgnoreCase("native")) {

                        try {
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // receiver's non-activity context. CLEAR_TOP brings an existing
                            // instance forward and finishes the activities above it.
                            Intent i = new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context,deeplinkValue));
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Runs even when the launch failed, so the notification and its stored
                        // files are removed either way.
                        int notificationId = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
                        cancelNotification(context, notificationId);

                    } else if (deepLinkType.equalsIgnoreCase("external")) {
                        // An external link with no value does nothing, and the notification stays
                        // shown.
                        if (deeplinkValue != null) {

                            try {
                                // ACTION_VIEW lets the system pick a handler for the URI.
                                // ActivityNotFoundException means nothing on the device can open
                                // it.
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkValue));
                                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(viewIntent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            int notificationId = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
                            cancelNotification(context, notificationId);
                        }
                    } else{

                        try {
                            Intent i = new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context,""));
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        int notificationId = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
                        cancelNotification(context, notificationId);

                    }
                }
                // Returning here means image deep-link pushes never reach sendPushEvents, so no
                // open or discard event is logged for them.
                return;
            }

            if (pushType.equalsIgnoreCase("buttons_click")) {
                NLog.e("^^^^^^^^^^^^^^^^^^^^^^  Inside push type - buttons_click  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

                // index is the image position the button asks for. Only out-of-range values are
                // wrapped below. With 3 images, next at index 3 becomes 0 and prev at index -1
                // becomes 2, while index 1 passes through unchanged.
                String button = receivedBundle.getString("button");
                int index=receivedBundle.getInt(AppConstants.INDEX);
                CarouselNotification carouselNotification = new CarouselNotification(context, preferences.getObject(noti_id + "", NotificationPayload.class),fcmPushPayloadMap);
                if (button != null) {
                    Log.e(TAG, " 1111111111111111111111111111111111111111111 - Carousel intent");
                    int sizeOfImages = notificationPayload.getImages().size();
                    if(button.equalsIgnoreCase("next"))
                    {
                        if (index > sizeOfImages - 1)
                        {
                            index = 0;
                        }
                    }
                    if(button.equalsIgnoreCase("prev"))
                    {
                        if (index < 0)
                        {
                            index = sizeOfImages - 1;
                        }
                    }

                    // Redraws under the same noti_id, so the shown notification is replaced rather
                    // than a new one added.
                    carouselNotification.startDisplayNotification(context, noti_id, false, index, notificationPayload);
                    Log.e("/////Image_Index ",""+index);
                }

                // Carousel clicks return before the action switch, so they neither cancel the
                // notification nor log analytics.
                return;
            }

            // Switching on a null action throws NullPointerException, which the outer catch
            // swallows.
            switch (intentAction) {

                case ACTION_PUSH_DELETE:
                    NLog.e("^^^^^^^^^^^^^^^^^^^^^^  ACTION_PUSH_DELETE  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                    // The id must be recorded before the action helper runs, because
                    // sendPushEvents reads it from the static field.
                    lastDiscardPushId = getMessageId(intent);
                    pushDeleteAction(context, notificationPayload);
                    break;

                case ACTION_PUSH_OPEN:
                    NLog.e("###########################  ACTION_PUSH_OPEN  ###################################");
                    lastOpenPushId = getMessageId(intent);
                    pushOpenAction(context, notificationPayload);
                    break;
            }

        } catch (Throwable e) {
            // Catching Throwable means no failure inside handling crashes the process. Every error
            // is only printed, and the broadcast ends with nothing further done.
            e.printStackTrace();
        }
    }


    /**
     * Removes all state tied to one notification id: its private "<id>_noti" directory, pending
     * handler messages whose what equals the id, the system notification itself, and the stored
     * payload.
     */
    private void cancelNotification(Context context, int notificationUID) {

        // getDir creates the directory when it does not exist, so a directory always exists here
        // and is then deleted.
        File dir = context.getDir(notificationUID + "_noti", Context.MODE_PRIVATE);
        if (dir.isDirectory()) {
            // Only direct children are deleted. A non-empty subdirectory would fail to delete, and
            // then the parent directory stays too.
            for (File child : dir.listFiles()) {
                child.delete();
            }
            dir.delete();
        }
        dir.delete();
        // Carousel work is queued on the shared handler with the notification id as the message
        // what, so this stops further redraws of this notification.
        CarouselNotification.handler.removeMessages(notificationUID);
        NotificationManagerCompat.from(context).cancel(notificationUID);

        ComplexPreferences preferences = NAZARASDK.FirebaseNSDK.getComplexPreference();
        preferences.removeObject(notificationUID + "");

    }

    /**
     * A "text" push logs the open event and then opens the default activity without a deep link.
     * It leaves the notification and its stored state in place. Every other type reads open_type
     * and open_endpoint instead.
     */
    private void pushOpenAction(Context mContext, NotificationPayload notificationPayload) {
        Log.e(TAG, "Inside pushOpenAction() :: aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa - Open intent");

        if (pushType != null) {
            if (pushType.equalsIgnoreCase("text")) {

                Log.e(TAG, " bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb - Open intent");
                sendPushEvents(OPEN_PUSH);

                // Unlike the branches below, this has no local catch, so a launch failure is
                // handled by onReceive's outer catch.
                Intent i = new Intent(mContext, NAZARASDK.FirebaseNSDK.openDefaultClass(mContext,""));
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);

            } else {
                String openType = receivedBundle.getString("open_type");
                String deeplinkValue = receivedBundle.getString("open_endpoint");
                // When open_type is missing, no open event is logged and nothing is launched.
                if (openType != null) {

                    // The event is logged before the launch attempt, so it is recorded even if no
                    // activity can be started.
                    sendPushEvents(OPEN_PUSH);

                    if (openType.equalsIgnoreCase("native")) {
                        Log.e(TAG, " oooooooooooooooooooooooooooooooooooooooo - Open intent - pushType is NATIVE  ::  deeplinkValue:" + deeplinkValue);
                        try {
                            Intent i = new Intent(mContext, NAZARASDK.FirebaseNSDK.openDefaultClass(mContext,deeplinkValue));
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        int notificationId = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
                        cancelNotification(mContext, notificationId);

                    } else if (openType.equalsIgnoreCase("external")) {
                        Log.e(TAG, " ppppppppppppppppppppppppppppppppppppppppppppp - Open intent - pushType is EXTERNAL  ::  deeplinkValue:" + deeplinkValue);
                        try {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkValue));
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(viewIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        int notificationId = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
                        cancelNotification(mContext, notificationId);
                    }
                } else {
                    NLog.e("..............pushType is null........");
                }
            }

        } else {
            Log.e(TAG, " cccccccccccccccccccccccccccccccccccccccccccc - Open intent - pushType is null");
        }


    }

    /**
     * A "text" push only logs the discard. Any other type first clears the notification's files,
     * handler messages and stored payload, then logs the discard.
     */
    private void pushDeleteAction(Context mContext, NotificationPayload notificationPayload) {
        Log.e(TAG, "Inside pushDeleteAction() :: 0000000000000000000000000000000000 - Delete intent");
        if (pushType != null) {
            if (pushType.equalsIgnoreCase("text")) {
                Log.e(TAG, " dddddddddddddddddddddddddddddddddddd - Delete text push intent");
                sendPushEvents(DISCARD_PUSH);
            } else {

                int notificationId = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
                cancelNotification(mContext, notificationId);
                sendPushEvents(DISCARD_PUSH);
            }
        } else {
            Log.e(TAG, " 222222222222222222222222222222222222222222222222222 - Delete intent - pushType is null");
        }
    }

    /**
     * Reads MESSAGE_ID, a key separate from the payload's messageId, from the same bundle. Returns
     * null when the bundle is absent.
     */
    private String getMessageId(Intent intent){
        Bundle bundle=intent.getBundleExtra("INTENT_IDENTIFIER");
        return (bundle==null?null:bundle.getString("MESSAGE_ID"));
    }

    /**
     * Builds the analytics parameters from the parsed payload. Optional fields default to an empty
     * string, so every parameter is always present in the logged event.
     */
    private void sendPushEvents(String pushAction) {

        try {
            String campaignId = "";
            String campaignName = "";
            String appId = "";
            String appName = "";
            String strDisplayWhen = "";
            String topic = "";
            String campaignType = "";
            String variantId = "";
            String variantName = "";

            JSONObject fcm_object = new JSONObject(fcmPushPayloadMap);
            // messageId is required. If it is missing, getString throws, the local catch prints
            // the error, and no event is logged.
            String tempMsgId = fcm_object.getString("messageId");
            if (fcm_object.has("campaignId")) {
                campaignId = fcm_object.getString("campaignId");
            }
            if (fcm_object.has("campaignName")) {
                campaignName = fcm_object.getString("campaignName");
            }
            if (fcm_object.has("appId")) {
                appId = fcm_object.getString("appId");
            }
            if (fcm_object.has("appName")) {
                appName = fcm_object.getString("appName");
            }
            if (fcm_object.has("displayWhen")) {
                strDisplayWhen = fcm_object.getString("displayWhen");
            }
            if (fcm_object.has("topic")) {
                topic = fcm_object.getString("topic");
            }
            if (fcm_object.has("type")) {
                campaignType = fcm_object.getString("type");
            }
            if (fcm_object.has("variantId")) {
                variantId = fcm_object.getString("variantId");
            }
            if (fcm_object.has("variantName")) {
                variantName = fcm_object.getString("variantName");
            }

            NLog.e("tempMsgId :: " + tempMsgId + "  &&  campaignId:" + campaignId + "  &&  campaignName:" + campaignName
                    + "  &&  " + "  &&  appId:" + appId + "  &&  " + "  &&  displayWhen:" + strDisplayWhen + "  &&  " + "  &&  topic:" + topic + "  &&  "
                    + "  &&  Type:" + campaignType);

            if (pushAction.equalsIgnoreCase(FCMAnalyticsBroadcastReceiver.DISCARD_PUSH)) {

                // The MESSAGE_ID from the intent wins unless it matches ignoring case. A payload
                // "a1" with MESSAGE_ID "A1" keeps "a1", while MESSAGE_ID "b2" gives "b2".
                // equalsIgnoreCase(null) is false, so a null last id makes nz_msg_id null.
                if (!tempMsgId.equalsIgnoreCase(lastDiscardPushId))
                    tempMsgId = lastDiscardPushId;

                NLog.e("After ---- tempMsgId :: " + tempMsgId + "  &&  lastOpenPushId :: " + lastOpenPushId + "  &&  lastDiscardPushId :: " + lastDiscardPushId);

                Bundle params = new Bundle();
                params.putString("nz_msg_id", tempMsgId);
                params.putString("date", NAZARASDK.Util.getCurrentDate());
                params.putString("campaign_id", campaignId);
                params.putString("campaign_name", campaignName);

                params.putString("variant_id", variantId);
                params.putString("variant_name", variantName);

                params.putString("app_id", appId);
                params.putString("app_name", appName);
                params.putString("topic", topic);
                params.putString("campaign_type", campaignType);
                params.putString("display_when", strDisplayWhen);
                // Epoch milliseconds as a string, sent alongside the formatted date.
                params.putString("event_time", System.currentTimeMillis() + "");

                // The user id and the device_id property are set before every event, so each
                // logged event carries the current identity.
                if (FirebaseManager.mFirebaseAnalytics != null) {
                    NLog.e("---------- mFirebaseAnalytics is not  null -------- nz_notification_discard");

                    String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());

                } else {
                    NLog.e("---------- mFirebaseAnalytics is null -------- nz_notification_discard");

                    // This relies on initFirebaseAnalytics assigning mFirebaseAnalytics. If it is
                    // still null, the next line throws and the event is dropped by the catch.
                    NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
                    String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());
                }
                NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_discard", params);
            }
            else if (pushAction.equalsIgnoreCase(FCMAnalyticsBroadcastReceiver.OPEN_PUSH)) {
                // Same override as for discard, using the last open-intent id.
                if (!tempMsgId.equalsIgnoreCase(lastOpenPushId))
                    tempMsgId = lastOpenPushId;

                NLog.e("After ---- tempMsgId :: " + tempMsgId + "  &&  lastOpenPushId :: " + lastOpenPushId + "  &&  lastDiscardPushId :: " + lastDiscardPushId);

                Bundle params = new Bundle();
                params.putString("nz_msg_id", tempMsgId);
                params.putString("date", NAZARASDK.Util.getCurrentDate());
                params.putString("campaign_id", campaignId);
                params.putString("campaign_name", campaignName);

                params.putString("variant_id", variantId);
                params.putString("variant_name", variantName);

                params.putString("app_id", appId);
                params.putString("app_name", appName);
                params.putString("topic", topic);
                params.putString("campaign_type", campaignType);
                params.putString("display_when", strDisplayWhen);
                params.putString("event_time", System.currentTimeMillis() + "");

                if (FirebaseManager.mFirebaseAnalytics != null) {
                    NLog.e("---------- mFirebaseAnalytics is not  null -------- nz_notification_discard");

                    String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());

                } else {
                    NLog.e("---------- mFirebaseAnalytics is null -------- nz_notification_discard");

                    NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
                    String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());
                }
                // Only the event name differs from the discard branch. The parameters are built
                // identically.
                NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_open", params);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
