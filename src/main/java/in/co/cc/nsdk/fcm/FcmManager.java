/*
 * Turns a Firebase Cloud Messaging data map into a local Android notification, either right away
 * or later through an exact alarm. sendPush reads the top-level keys and picks a path. Advanced
 * pushes go to sendPushNow, which parses the "decoration" and "advancedAttributes" JSON strings
 * into a NotificationPayload, caches images on disk and in memory, and posts a
 * CarouselNotification on the main thread. Basic pushes go to sendBasicTextPush, which builds a
 * NotificationCompat notification from an AsyncTask and may first download a custom sound. Pushes
 * not shown "NOW" go to sendPushLater. The static context and the payload, JSON and sound fields
 * are shared between these steps, and each sendPush call replaces them.
 */
package in.co.cc.nsdk.fcm;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.Action;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.fcm.payload.CarouselNotification;
import in.co.cc.nsdk.fcm.payload.NotificationAction;
import in.co.cc.nsdk.fcm.payload.NotificationId;
import in.co.cc.nsdk.fcm.payload.NotificationImageGroup;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is reached through getInstance. Its instance fields carry the push currently
 * being handled from sendPush into the send methods, so only the most recent push's values are
 * held at any time.
 */
public class FcmManager {
    private static final String TAG = "MyFirebaseMessagingService | FcmManager";
    /**
     * Assigned by init and again by every sendPush call. The AsyncTask, the download thread and
     * the main-thread Runnable read it when they run, not when they are created, so they see
     * whichever context was stored last.
     */
    private static Context mContext = null;

    private static FcmManager fcmInstance = null;

    public static ArrayList<Map<String, String>> allPushSavedArrayList = new ArrayList<>();
    /**
     * Replaced with a new NotificationPayload on every sendPush. Only sendPushNow fills its
     * display fields; sendBasicTextPush reads just its message id.
     */
    private NotificationPayload payload = null;
    /**
     * Chosen in sendBasicTextPush when the notification is built, and reassigned by the
     * sound-download thread on every poll.
     */
    private Uri defaultSoundUri = null;

    /**
     * Gson JSON text of the whole incoming map. sendPush sets it, and sendBasicTextPush and
     * sendPushLater read it later. It is attached to the open and delete intents and to the alarm
     * intent.
     */
    private String fcmPayLoadJson;

    public static final class NotificationType {
        public static final String URI = "URI";
        public static final String URL = "URL";
        public static final String DRAWABLE = "DRAWABLE";
        public static final String FILE = "FILE";
        public static final String DEFAULT = "DEFAULT";
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FcmManager getInstance() {
        if (fcmInstance == null) {
            fcmInstance = new FcmManager();
        }
        return fcmInstance;
    }

    /**
     * Only stores the context. sendPush overwrites it with its own argument, so this value is used
     * until the first push arrives.
     */
    public static void init(Context c) {
        mContext = c;
    }

    /**
     * Entry point for one received message. It requires the string keys "displayWhen", "advanced",
     * "type" and "messageId". JSONObject.getString throws if any of them is missing; the outer
     * catch then ends the call, so nothing is shown and nothing is scheduled. For example,
     * advanced="true" with displayWhen="NOW" logs an impression and then runs sendPushNow.
     * advanced="false" with displayWhen="LATER" schedules an alarm through sendPushLater.
     */
    public void sendPush(Context c, Map<String, String> fcmPayloadMap) {
        try {
            Log.e(TAG, "%%%%%%%%%%%%%%%%%%%%%% Entering sendPush() %%%%%%%%%%%%%%%%% ");

            // The context, the JSON copy of the payload and the fresh payload object are kept in
            // fields for the send calls below. These assignments must therefore come before any
            // send call, and each call replaces them: the asynchronous parts keep their own copy.
            mContext = c;
            Gson gson = new Gson();
            // The whole map is serialized here so the notification intents and the alarm can carry
            // the original payload as one string.
            fcmPayLoadJson = gson.toJson(fcmPayloadMap);

            payload = new NotificationPayload();
            Log.e(" JSON_OBJECT response ", fcmPayloadMap.toString());

            // Map values are plain strings, so nested sections such as "decoration" stay JSON text
            // inside this object and are parsed again where they are used.
            JSONObject fcm_object = new JSONObject(fcmPayloadMap);
            String strDisplayWhen = fcm_object.getString("displayWhen");
            String strIsAdvanced = fcm_object.getString("advanced");
            String strType = fcm_object.getString("type");
            // The message id is stored on the fresh payload so later steps can tag open and delete
            // events with it.
            payload.setNotificationMessageId(fcm_object.getString("messageId"));

            Log.e(TAG, "strDisplayWhen: " + strDisplayWhen);
            Log.e(TAG, "strIsAdvanced: " + strIsAdvanced);
            Log.e(TAG, "strType: " + strType);

            // The case-insensitive match accepts "true" or "TRUE". Any other value, including a
            // missing-looking "false", takes the basic branch below.
            if (strIsAdvanced.equalsIgnoreCase("true")) {
                // Only "NOW", ignoring case, shows the push immediately. Every other displayWhen
                // value is scheduled, and scheduling also requires "displayTime" and
                // "displayMeridian".
                if (strDisplayWhen.equalsIgnoreCase("NOW")) {
                    sendImpressionPushEvent(fcmPayloadMap);
                    sendPushNow(fcmPayloadMap);
                } else {
                    Log.e(TAG, " ******* Schedule Timer ********* Advanced variable is True");
                    // displayTime is expected in 12-hour "hh:mm" form and displayMeridian as "AM"
                    // or "PM". For example, "07:30" and "PM" are parsed later into 19:30.
                    String strDisplayTime = fcm_object.getString("displayTime");
                    String strDisplayMeridian = fcm_object.getString("displayMeridian");

                    Log.e(TAG, "strDisplayTime: " + strDisplayTime);
                    Log.e(TAG, "strDisplayMeridian: " + strDisplayMeridian);

                    sendPushLater(strDisplayTime, strDisplayMeridian, fcmPayloadMap);
                }

            } else {
                if (strDisplayWhen.equalsIgnoreCase("NOW")) {
                    // In the basic path only the "decoration" entry triggers anything. Map keys
                    // are unique, so it acts at most once, and a map without "decoration" produces
                    // neither an impression event nor a notification.
                    Set<Map.Entry<String, String>> set = fcmPayloadMap.entrySet();
                    for (Map.Entry<String, String> me : set) {
                        switch (me.getKey()) {
                            case "decoration":
                                try {
                                    sendImpressionPushEvent(fcmPayloadMap);

                                    // A malformed decoration string is caught here, and the
                                    // impression event logged just before it still stands.
                                    JSONObject jsonObject = new JSONObject(me.getValue());
                                    sendBasicTextPush(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                } else {
                    Log.e(TAG, " ******* Schedule Timer ********* Advanced variable is False");
                    String strDisplayTime = fcm_object.getString("displayTime");
                    String strDisplayMeridian = fcm_object.getString("displayMeridian");

                    Log.e(TAG, "strDisplayTime: " + strDisplayTime);
                    Log.e(TAG, "strDisplayMeridian: " + strDisplayMeridian);

                    sendPushLater(strDisplayTime, strDisplayMeridian, fcmPayloadMap);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the payload for an advanced push in three stages: it parses map sections into fields,
     * it downloads and caches the images under the new notification id, and it hands the result to
     * the main thread for display. Image downloads run synchronously on the calling thread, so
     * this method can block for as long as the network takes.
     */
    private void sendPushNow(Map<String, String> fcmPayloadMap) {
        try {
            // Collects top-level buttons, but only for the "basic", "banner" and "text" display
            // types, and only the buttons that carry a deepLink.
            ArrayList<Action> actionArrayList = new ArrayList<>();
            // Stays null unless the display type is "animation" or "animated_banner". The
            // image-caching branches below depend on that.
            ArrayList<NotificationImageGroup> notificationImageGroups = null;
            // Holds the image URLs for the animation types after they are reordered by sequence.
            // Their order decides the file and cache-key numbering later.
            ArrayList<String> imageStringArrayList = new ArrayList<>();

            Set<Map.Entry<String, String>> set = fcmPayloadMap.entrySet();
            for (Map.Entry<String, String> me : set) {
                switch (me.getKey()) {

                    case "decoration": {
                        try {

                            JSONObject jsonObject = new JSONObject(me.getValue());
                            // title and subtitle are required. If either is missing, the
                            // JSONException skips the rest of this section, so sound and icon
                            // fields stay unset.
                            payload.setTitle(jsonObject.getString("title"));
                            payload.setMessage(jsonObject.getString("subtitle"));

                            // Each optional sub-object needs both "type" and "value". A sub-object
                            // missing one of them ends the decoration parse at that point.
                            if (jsonObject.has("sound")) {
                                JSONObject soundObject = jsonObject.getJSONObject("sound");
                                payload.setSoundType(soundObject.getString("type"));
                                payload.setSoundValue(soundObject.getString("value"));
                            }
                            if (jsonObject.has("smallIcon")) {
                                JSONObject object = jsonObject.getJSONObject("smallIcon");
                                payload.setSmallIconType(object.getString("type"));
                                payload.setSmallIconName(object.getString("value"));
                            }
                            if (jsonObject.has("bigIcon")) {
                                JSONObject object = jsonObject.getJSONObject("bigIcon");
                                payload.setBigIconType(object.getString("type"));
                                // The value is stored whatever the type is. The caching step later
                                // downloads it only when the type is "url".
                                payload.setBigIconURL(object.getString("value"));
                            }
                            if (jsonObject.has("largeIcon")) {
                                JSONObject object = jsonObject.getJSONObject("largeIcon");
                                payload.setLargeIconType(object.getString("type"));
                                payload.setLargeIconURL(object.getString("value"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "advancedAttributes": {
                        try {
                            JSONObject jsonObject = new JSONObject(me.getValue());

                            // These four attributes are optional and are set before "showcase" is
                            // read, so they survive if "showcase" turns out to be missing.
                            if (jsonObject.has("layout")) {
                                payload.setLayoutType(jsonObject.getString("layout"));
                            }
                            if (jsonObject.has("notificationType")) {
                                payload.setDisplayType(jsonObject.getString("notificationType"));
                            }
                            if (jsonObject.has("pushBackgroundColour")) {
                                payload.setPushBgColor(jsonObject.getString("pushBackgroundColour"));
                            }
                            if (jsonObject.has("refreshInterval")) {
                                payload.setRefreshInterval(jsonObject.getString("refreshInterval"));
                            }


                            // "showcase" is required. If it is absent, getJSONArray throws, and
                            // the catch at the end of this section skips all image, deep-link and
                            // button parsing.
                            JSONArray jsonArray = jsonObject.getJSONArray("showcase");

                            if (payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("text")) {
                                // For these three display types only the first showcase entry is
                                // read. Other entries are ignored.
                                if (jsonArray.getJSONObject(0).has("image")) {
                                    if (payload.getDisplayType().equalsIgnoreCase("banner")) {
                                        // Under the "banner" display type, only the
                                        // "animated_banner" and "banner" layouts keep the image.
                                        // They store it both as the single image URL and as a
                                        // one-element list. Any other banner layout keeps no
                                        // image.
                                        if (payload.getlayoutType().equalsIgnoreCase("animated_banner") || payload.getlayoutType().equalsIgnoreCase("banner")) {
                                            payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));
                                            ArrayList<String> imagesList = new ArrayList<>();
                                            imagesList.add(jsonArray.getJSONObject(0).getString("image"));
                                            payload.setArrayListImageBitmap(imagesList);

                                            Log.d("ImageURL :: Banner :: Animated_Banner", imagesList.get(0) + "");
                                        }
                                    } else {
                                        payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));
                                        Log.d("ImageURL", payload.getImageUrl() + "");
                                    }
                                }

                                // The first entry's deep link becomes the notification-wide deep
                                // link. Without it the payload's deep-link fields keep whatever
                                // defaults the payload has.
                                if (jsonArray.getJSONObject(0).has("deepLink")) {

                                    JSONObject deepLinkObj = jsonArray.getJSONObject(0).getJSONObject("deepLink");
                                    payload.setDeepLinkType(deepLinkObj.getString("type"));
                                    payload.setDeepLinkValue(deepLinkObj.getString("value"));

                                } else {
                                    Log.e(TAG, " Deeplink not available :: Showcase 11:: Not set from Dashboard ");
                                }

                                if (jsonArray.getJSONObject(0).has("buttons")) {
                                    JSONArray jsonArray_Buttons = jsonArray.getJSONObject(0).getJSONArray("buttons");

                                    // For each button, the three colour and text keys are
                                    // required, so one incomplete button ends the whole section. A
                                    // button without a deepLink is skipped. For example, three
                                    // buttons with a deepLink only on the second give a one-action
                                    // list.
                                    for (int i = 0; i < jsonArray_Buttons.length(); i++) {
                                        Action action = new Action();
                                        JSONObject obj = jsonArray_Buttons.getJSONObject(i);
                                        action.setColor(obj.getString("bTextColour"));
                                        action.setText(obj.getString("bText"));
                                        action.setBg_color(obj.getString("bgColour"));

                                        if (obj.has("deepLink")) {
                                            JSONObject btnDeepLinkObj = obj.getJSONObject("deepLink");
                                            action.setDeepLinkType(btnDeepLinkObj.getString("type"));
                                            action.setDeepLinkValue(btnDeepLinkObj.getString("value"));
                                            actionArrayList.add(action);
                                        } else {
                                            Log.e(TAG, " Deeplink not available :: Buttons 11:: Not set from Dashboard ");
                                        }
                                    }
                                }
                            } else if (payload.getDisplayType().equalsIgnoreCase("animation") || payload.getDisplayType().equalsIgnoreCase("animated_banner")) {
                                // Each showcase entry becomes one NotificationImageGroup. Entries
                                // that carry "sequence" also append to sequenceList and imagesList
                                // in step, so index i refers to the same entry in both lists.
                                notificationImageGroups = new ArrayList<>();
                                ArrayList<NotificationAction> notificationActionArrayList = null;
                                ArrayList<String> imagesList = new ArrayList<>();
                                ArrayList<String> sequenceList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (jsonArray.getJSONObject(i).has("sequence")) {
                                        String strSequence = jsonArray.getJSONObject(i).getString("sequence");
                                        sequenceList.add(strSequence);

                                        // This is set again on every entry with the growing list.
                                        // The sorted version replaces it after the loop.
                                        payload.setSequenceArrayList(sequenceList);

                                        imagesList.add(jsonArray.getJSONObject(i).getString("image"));
                                        Log.d("ImageURL :: Banner :: 11111 Animated_Banner", "" + imagesList.get(imagesList.size() - 1));
                                        payload.setArrayListImageBitmap(imagesList);
                                    }

                                    NotificationImageGroup notificationImageGroup = new NotificationImageGroup();
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    if (obj.has("caption")) {
                                        notificationImageGroup.setTitle(obj.getString("caption"));
                                    }
                                    if (obj.has("description")) {
                                        notificationImageGroup.setText(obj.getString("description"));
                                    }
                                    // "image" is required on every entry. If one entry lacks it,
                                    // the exception ends the loop, but the groups added so far
                                    // remain in notificationImageGroups.
                                    notificationImageGroup.setImageUrl(obj.getString("image"));

                                    // Every entry with a deep link overwrites the payload-wide
                                    // deep link, so the last such entry in the showcase wins. Each
                                    // group keeps its own copy.
                                    if (obj.has("deepLink")) {
                                        JSONObject deepLinkObj = obj.getJSONObject("deepLink");
                                        payload.setDeepLinkType(deepLinkObj.getString("type"));
                                        payload.setDeepLinkValue(deepLinkObj.getString("value"));
                                        notificationImageGroup.setDeepLinkType(deepLinkObj.getString("type"));
                                        notificationImageGroup.setDeeplink(deepLinkObj.getString("value"));
                                    } else {
                                        Log.e(TAG, " Deeplink not available :: Showcase 22:: Not set from Dashboard ");
                                    }

                                    if (obj.has("buttons")) {
                                        // The buttons array is read as text and parsed again,
                                        // producing an independent JSONArray for this entry.
                                        JSONArray actionArray = new JSONArray(obj.getString("buttons"));
                                        // A fresh list is made per entry, so groups never share
                                        // action lists.
                                        notificationActionArrayList = new ArrayList<>();
                                        for (int j = 0; j < actionArray.length(); j++) {
                                            NotificationAction notificationAction = new NotificationAction();
                                            JSONObject actionObject = actionArray.getJSONObject(j);
                                            notificationAction.setColor(actionObject.getString("bTextColour"));
                                            notificationAction.setText(actionObject.getString("bText"));
                                            notificationAction.setBg_color(actionObject.getString("bgColour"));

                                            // Unlike the basic-type buttons above, a button here
                                            // is kept even without a deep link. Only its deep-link
                                            // fields stay unset.
                                            if (actionObject.has("deepLink")) {
                                                JSONObject btnDeepLinkObj = actionObject.getJSONObject("deepLink");
                                                notificationAction.setDeepLinkType(btnDeepLinkObj.getString("type"));
                                                notificationAction.setDeepLinkValue(btnDeepLinkObj.getString("value"));
                                            } else {
                                                Log.e(TAG, " Deeplink not available :: Buttons 22:: Not set from Dashboard ");
                                            }

                                            notificationActionArrayList.add(notificationAction);
                                        }
                                        notificationImageGroup.setActions(notificationActionArrayList);
                                    }

                                    notificationImageGroups.add(notificationImageGroup);
                                }

                                // Maps each sequence string to its image URL. A repeated sequence
                                // value keeps only the later image, so after sorting that image
                                // can appear more than once.
                                Map<String, String> pushMap = new HashMap<>();
                                for (int i = 0; i < imagesList.size(); i++) {
                                    pushMap.put(sequenceList.get(i), imagesList.get(i));
                                }

                                // The images are rebuilt in whatever order GeneralUtil.doSort
                                // returns. For example, sequences "2","1" with images B,A and a
                                // sorted result of ["1","2"] give [A,B].
                                ArrayList<String> seqList = GeneralUtil.doSort(sequenceList);
                                imagesList.clear();

                                for (int i = 0; i < seqList.size(); i++) {
                                    Log.i(TAG, "Sequence List: " + seqList.get(i));
                                    imagesList.add(pushMap.get(seqList.get(i)));
                                }

                                payload.setArrayListImageBitmap(imagesList);
                                // From here on, the sorted list decides file numbering: the first
                                // image in sorted order becomes file and key "<id>_0".
                                imageStringArrayList = imagesList;

                                for (int i = 0; i < imageStringArrayList.size(); i++) {
                                    Log.i(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Map value :: " + imageStringArrayList.get(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // This id names the private directory, prefixes every cached file and memory-cache
            // key, and is stored on the payload for display.
            int id = NotificationId.getID();
            payload.setNotificationId(id);
            payload.setActions(actionArrayList);
            payload.setImages(notificationImageGroups);

            // Context.getDir creates the directory when it does not exist, so the mkdir below only
            // runs if it is still missing.
            File directory = mContext.getDir(id + "_noti", Context.MODE_PRIVATE);

            if (!directory.exists()) {
                directory.mkdir();
            }

            // Icons given by URL are cached first, for every display type: each call writes
            // <id>.png, and the image stored after them is the one left there.
            if (!payload.getLargeIconURL().isEmpty() && payload.getLargeIconType().equalsIgnoreCase("url")) {
                NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory, payload, payload.getLargeIconURL());
            }

            if (!payload.getBigIconURL().isEmpty() && payload.getBigIconType().equalsIgnoreCase("url")) {
                NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory, payload, payload.getBigIconURL());
            }

            // These three types have at most one showcase image. It is cached only when a URL was
            // parsed.
            if (payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("text")) {

                if (payload.getImageUrl() != null) {
                    if (!payload.getImageUrl().isEmpty()) {
                        NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory, payload, payload.getImageUrl());
                    }
                }

            } else if (payload.getDisplayType().equalsIgnoreCase("animation") || payload.getDisplayType().equalsIgnoreCase("animated_banner")) {

                // Each image is fetched over the network on this thread, decoded, stored in the
                // memory cache and written as PNG under "<id>_<index>". For example, notification
                // 42's third image becomes file and key "42_2".
                for (int i = 0; i < imageStringArrayList.size(); i++) {
                    FileOutputStream fos = null;

                    try {
                        File myPath = new File(directory, payload.getNotificationId() + "_" + i);

                        // The output file is created before the download starts. If decoding
                        // fails, an empty file is left under that name.
                        fos = new FileOutputStream(myPath);

                        Log.e(TAG, "File path ---- 1 :: " + myPath);
                        // Only spaces are escaped. Any other character that is not legal in a URL
                        // is passed through unchanged.
                        String url = imageStringArrayList.get(i).replaceAll(" ", "%20");
                        Log.e(TAG, "Animated_bannner -- Url :: " + url);

                        URL imageUrl = new URL(url);

                        // decodeStream returns null for data it cannot decode. That image is then
                        // neither cached in memory nor written.
                        Bitmap bitmap = BitmapFactory.decodeStream((InputStream) imageUrl.getContent());

                        if (bitmap != null) {
                            Log.e(TAG, "Animated_bannner -- Key :: " + payload.getNotificationId() + "_" + i);

                            NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, bitmap); //Storing Bitmap from Url to  LruCache Bitmap

                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                for (int i = 0; notificationImageGroups != null && i < notificationImageGroups.size(); i++) {
                    if (notificationImageGroups != null) {
                        FileOutputStream fos = null;

                        try {
                            File myPath = new File(directory, payload.getNotificationId() + "_" + i);
                            fos = new FileOutputStream(myPath);

                            Log.e(TAG, "File path ---- 1 :: " + myPath);
                            String url = notificationImageGroups.get(i).getImageUrl();
                            url = url.replaceAll(" ", "%20");

                            URL imageUrl = new URL(url);
                            Bitmap bitmap = BitmapFactory.decodeStream((InputStream) imageUrl.getContent());

                            if (bitmap != null) {
                                Log.e(TAG, "Key :: " + payload.getNotificationId() + "_" + i);
                                NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, bitmap); //Storing Bitmap from Url to  LruCache Bitmap
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The notification is built on the main thread from this push's payload, kept here:
            // the next push reassigns the field before the Runnable may run.
            if (payload != null) {
                final NotificationPayload shown = payload;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Builds and shows the notification from the captured payload and the
                        // original map. The context is read at run time from the static field.
                        CarouselNotification notification = new CarouselNotification(mContext, shown, fcmPayloadMap);
                        notification.customProgressAnimationNotification();
                    }
                });
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a basic push. The background step reads title, subtitle, icons and sound from the
     * decoration object, and onPostExecute then builds the notification with open and delete
     * broadcasts on the main thread. For a "custom" sound that is not yet on disk, display is
     * postponed until a download finishes.
     */
    private void sendBasicTextPush(JSONObject jDecoration) {
        try {
            // The message id and payload JSON are copied now because the fields they come from may
            // be replaced by the next push before the task runs.
            final String messageId = payload.getNotificationMessageId(), payloadJson = fcmPayLoadJson;
            new AsyncTask<JSONObject, Void, Object[]>() {

                @Override
                protected Object[] doInBackground(JSONObject... params) {
                    Object[] os;
                    // With no decoration the result is all nulls. onPostExecute then cannot read
                    // the sound object, so its catch logs the failure and no notification is
                    // shown.
                    if (params == null || params[0] == null) {
                        os = new Object[]{null, null, null, null, null, null};
                        return os;
                    }
                    try {
                        String title = params[0].optString("title");
                        String subtitle = params[0].optString("subtitle");
                        // "smallIcon", "largeIcon", "bigIcon" and "sound" are all required. If any
                        // is missing, getJSONObject throws and the all-null result follows.
                        Integer smallIcon = GeneralUtil.getResourceIdFromDecoration(mContext, params[0].getJSONObject("smallIcon"));
                        Bitmap largeIcon = GeneralUtil.getBitmapFromDecoration(mContext, params[0].getJSONObject("largeIcon"));
                        Bitmap bigIcon = GeneralUtil.getBitmapFromDecoration(mContext, params[0].getJSONObject("bigIcon"));
                        JSONObject soundObj = params[0].getJSONObject("sound");

                        // Index layout read by onPostExecute: 0 title, 1 subtitle, 2 small icon
                        // resource id, 3 large icon bitmap, 4 big icon bitmap, 5 sound object.
                        os = new Object[]{title, subtitle, smallIcon, largeIcon, bigIcon, soundObj};
                    } catch (Throwable t) {
                        t.printStackTrace();
                        os = new Object[]{null, null, null, null, null, null};
                    }

                    return os;
                }

                @Override
                protected void onPostExecute(Object[] images) {
                    try {
                        super.onPostExecute(images);

                        // A new id from NotificationId serves as the notify id for the normal
                        // paths and as the base for both PendingIntent request codes.
                        int id = NotificationId.getID();

                        Intent openIntent = new Intent(mContext, FCMAnalyticsBroadcastReceiver.class);
                        Bundle pushOpenBundle = new Bundle();
                        pushOpenBundle.putInt(AppConstants.NOTIFICATION_ID, id);
                        pushOpenBundle.putString("open", "open");
                        pushOpenBundle.putString("push_type", "text");
                        pushOpenBundle.putString("MESSAGE_ID", messageId);
                        pushOpenBundle.putString("FCM_JSON_PAYLOAD", payloadJson);
                        // The open and delete intents reach the same receiver. The receiver can
                        // tell them apart by action and by the "open" or "delete" marker in the
                        // bundle.
                        openIntent.setAction("in.co.cc.nsdk.fcm.intent.OPEN");
                        openIntent.putExtra("INTENT_IDENTIFIER", pushOpenBundle);
                        // Open and delete use different request codes (id + PUSH_OPEN_ID and id + DELETE_ID) and
                        // different actions, so each keeps its own extras under
                        // FLAG_UPDATE_CURRENT.
                        PendingIntent pendingOpenIntent = PendingIntent.getBroadcast(mContext, id + AppConstants.PUSH_OPEN_ID, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent deleteIntent = new Intent(mContext, FCMAnalyticsBroadcastReceiver.class);
                        Bundle pushDelBundle = new Bundle();
                        pushDelBundle.putInt(AppConstants.NOTIFICATION_ID, id);
                        pushDelBundle.putString("delete", "delete");
                        pushDelBundle.putString("push_type", "text");
                        pushDelBundle.putString("MESSAGE_ID", messageId);
                        pushDelBundle.putString("FCM_JSON_PAYLOAD", payloadJson);
                        deleteIntent.setAction("in.co.cc.nsdk.fcm.intent.DELETE");
                        deleteIntent.putExtra("INTENT_IDENTIFIER", pushDelBundle);
                        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(mContext, id + AppConstants.DELETE_ID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        JSONObject soundObj = (JSONObject) images[5];
                        // The sound object must have both "type" and "value". Otherwise the catch
                        // below drops the notification.
                        String soundType = soundObj.getString("type");
                        String soundValue = soundObj.getString("value");

                        Log.e(TAG, "TEXT PUSH :: soundType :: " + soundType + "    &&&    soundValue :: " + soundValue);

                        // The launcher drawable is the fallback large icon. A decoded largeIcon
                        // from the decoration replaces it further down.
                        Bitmap launcherIcon = BitmapFactory.decodeResource(mContext.getResources(), ViewUtil.getResId(mContext, "ic_launcher", "drawable"));
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                                .setLargeIcon(launcherIcon)
                                .setContentTitle((String) images[0])
                                .setContentText((String) images[1])
                                .setAutoCancel(true)
                                .setContentIntent(pendingOpenIntent)
                                .setDeleteIntent(pendingDeleteIntent);

                        if (soundType.equalsIgnoreCase("default")) {
                            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        } else if (soundType.equalsIgnoreCase("unique")) {
                            int resId = ViewUtil.getResId(mContext, soundValue, "raw");
                            defaultSoundUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + resId);
                        } else {
                            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        }

                        // For "custom", the value is a download URL. Its last path segment is
                        // split at dots, so a value ending in /sounds/bell.mp3 gives "bell" and
                        // ".mp3". The segment must contain a dot; otherwise indexing nameUrls[1]
                        // throws and the notification is dropped. With more than one dot,
                        // "a.b.mp3" gives "a" and ".b".
                        if (soundType.equalsIgnoreCase("custom")) {
                            String name;
                            name = soundValue;
                                    /*Ring Name*/
                            name = name.substring((name.lastIndexOf("/") + 1), name.length());
                                    /*Name.Extension*/
                            String[] nameUrls = name.split("\\.");
                            Log.e(TAG, "File name :: " + name + "  &&  nameUrls.length :: " + nameUrls.length);

                            for (int i = 0; i < nameUrls.length; i++) {
                                Log.e(TAG, "nameUrls[" + i + "] :: " + nameUrls[i]);
                            }

                            String strFileName = nameUrls[0];
                            String extension = "." + nameUrls[1];

                            // If the sound file is already present, the notification is posted at
                            // once with that file as its sound under the usual id. No download is
                            // started.
                            if (GeneralUtil.checkFileExist(strFileName, extension)) {
                                if (Environment.getExternalStorageState() == null) {
                                    defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strFileName + extension));
                                } else {
                                    defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strFileName + extension));
                                }
                                Log.e(TAG, " .....File exists....File path :: " + defaultSoundUri);
                                notificationBuilder.setSound(defaultSoundUri);

                                if (images[2] != null && (images[2] instanceof Integer)) {
                                    notificationBuilder.setSmallIcon((Integer) images[2]);
                                }
                                if (images[3] != null && (images[3] instanceof Bitmap)) {
                                    notificationBuilder.setLargeIcon((Bitmap) images[3]);
                                }

                                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.notify(id, notificationBuilder.build());

                            } else {
                                Log.e(TAG, "GameName: " + strFileName + "  &&  Download url :: " + soundValue);
                                try {
                                    // Queues a system download into the public Downloads directory
                                    // under the lowercased name. For example, "Bell" and ".mp3"
                                    // are saved as "bell.mp3".
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soundValue.trim()));
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strFileName.toLowerCase(Locale.ENGLISH) + extension);
                                    final DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                    // The returned id is the only handle the polling thread has on
                                    // this download.
                                    final long downloadId = manager.enqueue(request);

                                    // This thread polls the download until it succeeds or fails,
                                    // then posts the notification from the background thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean downloading = true;
                                            while (downloading) {
                                                DownloadManager.Query q = new DownloadManager.Query();
                                                q.setFilterById(downloadId);
                                                Cursor cursor = manager.query(q);
                                                // A cancelled download leaves no row and a failed one ends FAILED: either ends the
                                                // wait, and the notification is posted once, with the system sound.
                                                boolean failed = !cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
                                                if (failed) {
                                                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                                }
                                                // Byte counts are read only when a row exists and
                                                // the status is not FAILED.
                                                int bytes_downloaded = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                                int bytes_total = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                                                // The loop stops after the first poll that sees
                                                // success or failure.
                                                if (failed || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                                    downloading = false;
                                                }
                                                // Progress in percent from integer byte counts, e.g.
                                                // 50,000 of 200,000 gives 25. The notification is
                                                // posted once, when this reaches 100 and the status
                                                // is successful, or when the download failed.
                                                int dl_progress = failed ? 100 : (int) (Math.abs((bytes_downloaded * 100) / bytes_total));

                                                if (dl_progress >= 100 && !downloading) {
                                                    Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");
                                                    notificationBuilder.setSound(defaultSoundUri);

                                                    // The sound type here is always "custom", so this
                                                    // condition always holds on this path.
                                                    if (!soundType.equalsIgnoreCase("none")) {
                                                        notificationBuilder.setSound(defaultSoundUri);
                                                    }

                                                    if (images[2] != null && (images[2] instanceof Integer)) {
                                                        notificationBuilder.setSmallIcon((Integer) images[2]);
                                                    }

                                                    if (images[3] != null && (images[3] instanceof Bitmap)) {
                                                        notificationBuilder.setLargeIcon((Bitmap) images[3]);
                                                    }

                                                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                                    // This notification is posted under the current time
                                                    // in milliseconds cast to int, not under id, which
                                                    // the open and delete intents still carry.
                                                    int notifID = (int) System.currentTimeMillis();
                                                    notificationManager.notify(notifID, notificationBuilder.build());
                                                }

                                                // The sound URI is pointed at the expected
                                                // downloaded file after every poll, on both storage
                                                // roots.
                                                if (Environment.getExternalStorageState() == null) {
                                                    defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strFileName + extension));
                                                } else {
                                                    defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strFileName + extension));
                                                }
                                                // The cursor is closed on every iteration because
                                                // each poll opens a new query.
                                                cursor.close();
                                            }
                                        }
                                    }).start();
                                } catch (Exception ex) {
                                    // If building or queuing the request fails, for example
                                    // because the URL cannot be parsed, only this message is
                                    // printed and no notification is posted.
                                    System.out.println("Exception while downloading..." + ex.getMessage());
                                }
                            }
                        } else {
                            // This is the path for non-custom sounds. "none" leaves the builder
                            // without a sound even though defaultSoundUri was set above.
                            if (!soundType.equalsIgnoreCase("none")) {
                                notificationBuilder.setSound(defaultSoundUri);
                            }
                            if (images[2] != null && (images[2] instanceof Integer)) {
                                notificationBuilder.setSmallIcon((Integer) images[2]);
                            }
                            if (images[3] != null && (images[3] instanceof Bitmap)) {
                                notificationBuilder.setLargeIcon((Bitmap) images[3]);
                            }

                            Log.e(TAG, " .....Sound file path :: " + defaultSoundUri);

                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(id, notificationBuilder.build());
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                        NLog.e("Unable to display notification");
                    }

                }
            }.execute(jDecoration);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Schedules a push for a time of day later today. The remaining delay is computed from the
     * current time in minutes, and an exact alarm is set whose intent carries the stored payload
     * JSON. A time that has already passed today, or the current minute, is not rolled over to
     * tomorrow; it is only logged.
     */
    private void sendPushLater(String strDisplayTime, String strDisplayMeridian, Map<String, String> fcmPayloadMap) {
        try {
            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm"); // HH: 24-hour clock, hh: 12-hour clock
            // Parses a 12-hour clock with its marker. For example, "07:30 PM" is shown as "19:30"
            // by displayFormat.
            SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a");

            Date date = parseFormat.parse(strDisplayTime + " " + strDisplayMeridian);
            System.out.println(parseFormat.format(date) + " = " + displayFormat.format(date));
            String scheduledTime = displayFormat.format(date);

            long timeInMillis = System.currentTimeMillis();
            Calendar cal1 = Calendar.getInstance();
            cal1.setTimeInMillis(timeInMillis);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            // Seconds are dropped from the current time. At 18:00:45 with a target of 19:30, the
            // delay is 90 minutes, so the alarm fires at 19:30:45.
            String currentTime = dateFormat.format(cal1.getTime());

            System.out.println("currentTime = " + currentTime + "  &&  scheduledTime = " + scheduledTime);

            //Calculate time difference
            long timeRemaining = calculateDiff(scheduledTime, currentTime);
            System.out.println("Remaining time in Milliseconds = " + timeRemaining);

            // Only a positive delay schedules an alarm. A parse failure in calculateDiff returns 0
            // and also lands in the else branch.
            if (timeRemaining > 0)
            {
                //Time remaining to send Scheduled PUSH
                long timeToSetAlarm = timeRemaining;
                System.out.println("timeToSetAlarm in milliseconds = " + "[" + timeToSetAlarm + "]");
                System.out.println("time left in minutes = " + "[" + timeToSetAlarm / 60000 + "]");

                Intent alarmIntent = new Intent(mContext, AlarmManagerBroadcastReceiver.class);
                // The extra comes from the fcmPayLoadJson field, not from the map argument, so
                // sendPush must have stored this push's JSON first.
                alarmIntent.putExtra("SCHEDULE_NOTIFICATION_PAYLOAD", fcmPayLoadJson);
                // A random request code keeps separate schedules from replacing each other under
                // FLAG_UPDATE_CURRENT. Only a repeated random number would overwrite an earlier
                // pending alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, GeneralUtil.randomNumber(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

                // RTC_WAKEUP uses wall-clock time, so the trigger is the current time plus the
                // computed delay. For example, with 5,400,000 ms remaining the alarm fires 90
                // minutes from now.
                long time = System.currentTimeMillis() + timeToSetAlarm;

                // On API 23 and above the alarm may fire during Doze. On API 19 to 22, setExact
                // avoids the batching that set applies there. Older releases get set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }

            } else {
                Log.e(TAG, " ******** PUSH already Scheduled and sent********** ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses both "HH:mm" strings onto the same reference date and subtracts them, so the result
     * is scheduled minus current in milliseconds. For example, "19:30" minus "18:00" gives
     * 5,400,000, logged as 1 h 30 min 0 s. If parsing fails, 0 is returned.
     */
    private long calculateDiff(String scheduledTimeStr, String currentTimeStr) {
        long timeRemaining = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date d1 = null;
            Date d2 = null;

            d1 = simpleDateFormat.parse(currentTimeStr);
            d2 = simpleDateFormat.parse(scheduledTimeStr);

            long diff = d2.getTime() - d1.getTime();
            // The hour, minute and second parts serve only the log line. The caller gets the raw
            // millisecond difference.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;

            Log.e(TAG, "Hours: " + diffHours + "  &&&&      " + "Mins: " + diffMinutes + "  &&&&&     " + "Seconds: " + diffSeconds);
            timeRemaining = diff;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeRemaining;
    }

    /**
     * Logs one "nz_notification_impression" analytics event for a push that is about to be shown.
     * "messageId" is required. Every other field defaults to an empty string when absent. Before
     * logging, the analytics user id and the "device_id" property are set.
     */
    private void sendImpressionPushEvent(Map<String, String> fcmPayloadMap) {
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

            JSONObject fcm_object = new JSONObject(fcmPayloadMap);
            // A missing messageId throws here, and the catch then drops the whole event.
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

            NLog.e("tempMsgId :: " + tempMsgId
                    + "  &&  "
                    + "campaignId:" + campaignId
                    + "  &&  "
                    + "campaignName:" + campaignName
                    + "  &&  "
                    + "  &&  "
                    + "appId:" + appId
                    + "  &&  "
                    + "  &&  "
                    + "displayWhen:" + strDisplayWhen
                    + "  &&  "
                    + "  &&  "
                    + "topic:" + topic
                    + "  &&  "
                    + "  &&  "
                    + "Type:" + campaignType);

            Bundle params = new Bundle();
            params.putString("nz_msg_id", tempMsgId);
            // Each impression carries both a formatted date from the SDK utility and a millisecond
            // timestamp in "event_time".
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
            // Milliseconds since the epoch, sent as text because the bundle holds only strings
            // here.
            params.putString("event_time", "" + System.currentTimeMillis());

            // Both branches set the same user id and device property. The else branch first asks
            // the SDK to create the analytics instance.
            if (FirebaseManager.mFirebaseAnalytics != null) {
                NLog.e("---------- mFirebaseAnalytics is not  null -------- nz_notification_discard");

                String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- " + "device_id" + " : " + NAZARASDK.Util.getUserId());
            } else {
                NLog.e("---------- mFirebaseAnalytics is null -------- nz_notification_discard");

                //init Firebase
                NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();

                String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- " + "device_id" + " : " + NAZARASDK.Util.getUserId());
            }

            // The event is logged through the SDK's Firebase helper with the bundle built above.
            NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_impression", params);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
