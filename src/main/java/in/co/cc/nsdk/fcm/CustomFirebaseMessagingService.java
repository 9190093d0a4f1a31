/*
 * Receives Firebase Cloud Messaging data messages. For each message it logs a receive event to
 * Firebase Analytics and then hands the same key/value map to NAZARASDK.FirebaseNSDK.sendFCMPush.
 * Messages with no data entries are only logged to the console. The analytics step reads fixed
 * keys from the map and sets the Firebase user id and a device_id user property before each event.
 * Any failure in that step is swallowed, so forwarding the push always goes ahead.
 */
package in.co.cc.nsdk.fcm;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.NLog;

import java.util.Map;

import org.json.JSONObject;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> fcm_params = remoteMessage.getData();
            // The event is logged first; sendReceivePushEvent catches every Throwable, so a bad
            // payload never stops the forward below.
            sendReceivePushEvent(fcm_params);
            NAZARASDK.FirebaseNSDK.sendFCMPush(fcm_params);

        } else {
            Log.e(TAG, " ****************** Data payload is null ***************");
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        Log.e(TAG, "****** Inside onDeletedMessages() ************");

    }

    /**
     * Logs the notification receive event to Firebase Analytics.
     *
     * @param fcmPayloadMap
     */
    private void sendReceivePushEvent(Map<String, String> fcmPayloadMap) {
        // Each optional field starts as "" so the event always carries every parameter, even when
        // the payload lacks that key.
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

            // All values in the map are strings, so getString returns them unchanged.
            JSONObject fcm_object = new JSONObject(fcmPayloadMap);
            // messageId is required: when it is missing, getString throws, the catch below runs,
            // and no receive event is logged.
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
            // The payload key is "type" but it is sent as campaign_type.
            if (fcm_object.has("type")) {
                campaignType = fcm_object.getString("type");
            }
            if (fcm_object.has("variantId")) {
                variantId = fcm_object.getString("variantId");
            }
            if (fcm_object.has("variantName")) {
                variantName = fcm_object.getString("variantName");
            }

            NLog.e("tempMsgId :: " + tempMsgId + "  &&  campaignId:" + campaignId + "  &&  campaignName:" + campaignName + "  &&  " +
                    "  &&  appId:" + appId + "  &&  " +
                    "  &&  displayWhen:" + strDisplayWhen + "  &&  " +
                    "  &&  topic:" + topic + "  &&  " +
                    "  &&  Type:" + campaignType + "");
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
            // Event time in epoch milliseconds, sent as a string, for example "1700000000000".
            params.putString("event_time", System.currentTimeMillis() + "");
            // Both branches set the user id and the device_id property before the event is logged.
            // The else branch first calls initFirebaseAnalytics so the shared
            // FirebaseManager.mFirebaseAnalytics field can be used.
            if (FirebaseManager.mFirebaseAnalytics != null) {

                NLog.e("---------- mFirebaseAnalytics is not  null -------- nz_notification_discard");
                String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId() );
                NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : "+ strUserID +" -------- device_id : " + NAZARASDK.Util.getUserId());
            } else {

                NLog.e("---------- mFirebaseAnalytics is null -------- nz_notification_discard");
                NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
                String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                // An exception here, or anywhere in this method, ends in the catch and the event
                // below is skipped.
                FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId() );
                NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : "+ strUserID +" -------- device_id : " + NAZARASDK.Util.getUserId());
            }
            NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_receive", params);

        }catch (Throwable t){
            // Failures are only printed and never rethrown to onMessageReceived.
            t.printStackTrace();
        }


    }
}
