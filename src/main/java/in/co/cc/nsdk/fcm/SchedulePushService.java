/*
 * Turns a scheduled push payload carried in an intent into a notification on screen.
 * onHandleIntent runs on the IntentService worker thread, parses the intent's JSON text into a
 * string-to-string map and passes it to schedulePush. schedulePush first logs a Firebase Analytics
 * impression, then branches on the advanced flag. Advanced pushes are parsed into a
 * NotificationPayload, their images are downloaded into a private per-notification directory and a
 * memory cache, and a CarouselNotification is then built on the main thread. Plain pushes go to
 * sendBasicTextPush, whose AsyncTask resolves icons off the main thread, picks a sound and posts a
 * simple notification, downloading a custom sound first when it is not yet on the device.
 */
package in.co.cc.nsdk.fcm;

import android.app.DownloadManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code IntentService} that displays a scheduled push notification built from the
 * payload passed in with the intent.
 */
public class SchedulePushService extends IntentService {

    private static final String TAG = "SchedulePushService";

    /**
     * Sound for the plain text notification. onPostExecute chooses it from the sound object's
     * type, and for a custom sound the download-polling thread reassigns it before handing it to
     * the builder.
     */
    private Uri defaultSoundUri = null;
    /**
     * Reassigned at the start of every schedulePush call, so the main-thread runnable and the
     * AsyncTask callbacks read the values they need from locals taken before it returns.
     */
    NotificationPayload payload = null;
    /**
     * Raw JSON text of the intent now being handled. Each onHandleIntent overwrites it, and
     * sendBasicTextPush copies it into the open and delete broadcasts so the receiver gets the
     * whole original payload.
     */
    private String fcmPayLoadJson;

    public SchedulePushService() {
        // The name given to IntentService names its single worker thread. Queued intents are
        // handled one at a time, in arrival order, on that thread.
        super("SchedulePushService");
    }

    /**
     * Runs on the worker thread, so the blocking image downloads in schedulePush never run on the
     * main thread. Every failure, including a missing extras bundle, is caught and printed, so one
     * bad intent does not stop the service from going on to the next queued intent.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        Log.e(TAG, "********** Entered SchedulePushService ******");
        try {
            // A missing key yields the empty string, which Gson turns into a null map rather than
            // an exception. Reading messageId from that then fails in both schedulePush and the
            // impression method, both failures are caught, and nothing is logged or shown.
            fcmPayLoadJson = intent.getExtras().getString("SCHEDULE_NOTIFICATION_PAYLOAD", "");
            NLog.e("^^^^^^^^^^^^^^^ Notification payload :: " + fcmPayLoadJson);

            Gson gson = new Gson();
            // The target type is a flat map of strings, so every top-level payload value must
            // itself be a JSON string. Nested parts such as decoration and advancedAttributes
            // therefore arrive as JSON text and are parsed again with new JSONObject further down.
            // A top-level value sent as a raw object makes Gson throw, and the catch below absorbs
            // it.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            final Map<String, String> pushPayloadMap = gson.fromJson(fcmPayLoadJson, type);

            schedulePush(intent, pushPayloadMap);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Displays the Push notification with the help of the parameters passed in using the Push payload
     *
     * @param intent        the intent that started this service
     * @param fcmPayloadMap map containing the Push payload used to display the notification
     */
    private void schedulePush(final Intent intent, Map<String, String> fcmPayloadMap) {
        try {
            // A fresh payload is made for each intent. The impression is logged before any
            // parsing, so it is recorded even when the push later turns out not to be displayable,
            // as long as messageId is present.
            payload = new NotificationPayload();

            // Send impression  of  Scheduled Push
            sendImpressionPushEvent(fcmPayloadMap);


            JSONObject fcm_object = new JSONObject(fcmPayloadMap);
            // messageId is required: getString throws JSONException when it is absent, the outer
            // catch takes it, and nothing is displayed.
            String messageId = fcm_object.getString("messageId");
            Log.i(TAG, " ^^^^^^^^^^^^^^^^^^^^ Scheduled Push  ::  NotificationId :: " + messageId);

            // advanced is required in the same way. Only the text true, in any letter case,
            // selects the advanced path; any other value, such as false or yes, falls through to
            // the plain text push.
            String strIsAdvanced = fcm_object.getString("advanced");
            payload.setNotificationMessageId(messageId);

            if (strIsAdvanced.equalsIgnoreCase("true")) {
                Log.e(" JSON_OBJECT response ", fcmPayloadMap.toString());

                // actionArrayList collects only the first showcase entry's buttons that have a
                // deep link. imageStringArrayList stays empty unless the animation branch fills
                // it. notificationImageGroups stays null outside that branch, and setImages below
                // then receives null.
                ArrayList<Action> actionArrayList = new ArrayList<Action>();
                ArrayList<String> imageStringArrayList = new ArrayList<String>();
                ArrayList<NotificationImageGroup> notificationImageGroups = null;

                Set<Map.Entry<String, String>> set = fcmPayloadMap.entrySet();

                // Entries come out of a HashMap in no fixed order. decoration and
                // advancedAttributes fill separate payload fields, so the order in which they are
                // handled does not change the result, and the default case ignores every other
                // key.
                for (Map.Entry<String, String> me : set) {

                    switch (me.getKey()) {
                        case "decoration":
                            try {
                                // title and subtitle are required. If either is missing, the
                                // JSONException skips the rest of this block and leaves sound and
                                // icons unset, while advancedAttributes is still processed. Each
                                // sound or icon object that is present must carry both type and
                                // value, or the fields after it are skipped as well.
                                JSONObject jsonObject = new JSONObject(me.getValue());

                                payload.setTitle(jsonObject.getString("title"));
                                payload.setMessage(jsonObject.getString("subtitle"));

                                // sound
                                if (jsonObject.has("sound")) {
                                    JSONObject soundObject = jsonObject.getJSONObject("sound");
                                    payload.setSoundType(soundObject.getString("type"));
                                    payload.setSoundValue(soundObject.getString("value"));
                                }
                                // smallIcon
                                if (jsonObject.has("smallIcon")) {
                                    JSONObject object = jsonObject.getJSONObject("smallIcon");
                                    payload.setSmallIconType(object.getString("type"));
                                    payload.setSmallIconName(object.getString("value"));
                                }

                                // bigIcon
                                if (jsonObject.has("bigIcon")) {
                                    // The value is stored as a URL whatever the type says; the
                                    // caching step below downloads it only when the type is url.
                                    // largeIcon below is handled the same way.
                                    JSONObject object = jsonObject.getJSONObject("bigIcon");
                                    payload.setBigIconType(object.getString("type"));
                                    payload.setBigIconURL(object.getString("value"));
                                }

                                // largeIcon
                                if (jsonObject.has("largeIcon")) {
                                    JSONObject object = jsonObject.getJSONObject("largeIcon");
                                    payload.setLargeIconType(object.getString("type"));
                                    payload.setLargeIconURL(object.getString("value"));
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "advancedAttributes":
                            try {
                                // Any JSONException in here, such as a missing showcase array or a
                                // button without bText, abandons the rest of this block. Values
                                // already written to payload and to the local lists keep what they
                                // had.
                                JSONObject jsonObject = new JSONObject(me.getValue());

                                // layoutType
                                if (jsonObject.has("layout")) {
                                    payload.setLayoutType(jsonObject.getString("layout"));
                                }

                                // notificationType
                                if (jsonObject.has("notificationType")) {
                                    payload.setDisplayType(jsonObject.getString("notificationType"));

                                }
                                // pushBackgroundColour
                                if (jsonObject.has("pushBackgroundColour")) {
                                    payload.setPushBgColor(jsonObject.getString("pushBackgroundColour"));
                                }

                                // refreshInterval
                                if (jsonObject.has("refreshInterval")) {
                                    payload.setRefreshInterval(jsonObject.getString("refreshInterval"));
                                }

                                // showcase is required and is read before the display type is
                                // checked. The display type then decides how many entries are
                                // used: only the first for basic, banner and text, all of them for
                                // animation and animated_banner, and none for any other type. All
                                // these comparisons ignore letter case.
                                JSONArray jsonArray = jsonObject.getJSONArray("showcase");

                                if (payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("text")) {

                                    // For banner, the image is kept only when the layout is banner
                                    // or animated_banner, and is then stored both as the single
                                    // image URL and as a one-element image list. basic and text
                                    // keep only the image URL. For example, display type banner
                                    // with any other layout stores no image at all.
                                    if (jsonArray.getJSONObject(0).has("image")) {
                                        // Banner InApp Push
                                        if (payload.getDisplayType().equalsIgnoreCase("banner")) {

                                            if (payload.getlayoutType().equalsIgnoreCase("animated_banner") || payload.getlayoutType().equalsIgnoreCase("banner")) {
                                                payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));
                                                ArrayList<String> imagesList = new ArrayList<String>();
                                                imagesList.add(jsonArray.getJSONObject(0).getString("image"));
                                                payload.setArrayListImageBitmap(imagesList);
                                                Log.d("ImageURL :: Banner :: Animated_Banner", "" + imagesList.get(0));
                                            }
                                        } else {
                                            payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));
                                            Log.d("ImageURL", "" + payload.getImageUrl());
                                        }
                                    }

                                    // The first entry's deep link becomes the notification-level
                                    // tap target. Without one, only a log line is written and the
                                    // deep-link fields keep their defaults.
                                    if (jsonArray.getJSONObject(0).has("deepLink")) {
                                        JSONObject deepLinkObj = jsonArray.getJSONObject(0).getJSONObject("deepLink");
                                        payload.setDeepLinkType(deepLinkObj.getString("type"));
                                        payload.setDeepLinkValue(deepLinkObj.getString("value"));
                                    } else {
                                        Log.e(TAG, " Deeplink not available :: Showcase 11:: Not set from Dashboard ");
                                    }

                                    // Each button must carry bTextColour, bText and bgColour, or
                                    // the whole block is abandoned. A button without its own deep
                                    // link is built but not added, so setActions later gets only
                                    // buttons with a tap target. For example, three buttons where
                                    // the second lacks deepLink give two actions.
                                    if (jsonArray.getJSONObject(0).has("buttons")) {
                                        JSONArray jsonArray_Buttons = jsonArray.getJSONObject(0).getJSONArray("buttons");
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
                                    // New lists are made here, so the image groups and sequence
                                    // data come only from this showcase array.
                                    notificationImageGroups = new ArrayList<NotificationImageGroup>();
                                    ArrayList<String> sequenceList = new ArrayList<String>();
                                    ArrayList<NotificationAction> notificationActionArrayList = null;
                                    ArrayList<String> imagesList = new ArrayList<String>();

                                    // Every showcase entry becomes an image group, but only
                                    // entries with a sequence key feed the two parallel lists
                                    // sequenceList and imagesList. The two are appended one right
                                    // after the other, so whenever the loop completes, index i of
                                    // one belongs to index i of the other.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        if (jsonArray.getJSONObject(i).has("sequence")) {
                                            String strSequence = jsonArray.getJSONObject(i).getString("sequence");
                                            sequenceList.add(strSequence);
                                            payload.setSequenceArrayList(sequenceList);

                                            imagesList.add(jsonArray.getJSONObject(i).getString("image"));
                                            Log.d("ImageURL :: Banner :: 11111 Animated_Banner", "" + imagesList.get(imagesList.size() - 1));
                                            payload.setArrayListImageBitmap(imagesList);
                                        }

                                        NotificationImageGroup notificationImageGroup = new NotificationImageGroup();

                                        // image is required for every entry, since getString
                                        // throws without it, while caption and description are
                                        // optional.
                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        // caption
                                        if (obj.has("caption")) {
                                            notificationImageGroup.setTitle(obj.getString("caption"));
                                        }

                                        // description
                                        if (obj.has("description")) {
                                            notificationImageGroup.setText(obj.getString("description"));
                                        }
                                        // image
                                        notificationImageGroup.setImageUrl(obj.getString("image"));
                                        // Each entry's deep link also overwrites the
                                        // notification-level one, so after the loop the payload
                                        // holds the link of the last entry that has one. For
                                        // example, with links on entries 0 and 2 but not on 1,
                                        // entry 2's link stays on the payload.
                                        if (obj.has("deepLink")) {
                                            JSONObject deepLinkObj = obj.getJSONObject("deepLink");
                                            payload.setDeepLinkType(deepLinkObj.getString("type"));
                                            payload.setDeepLinkValue(deepLinkObj.getString("value"));
                                            notificationImageGroup.setDeepLinkType(deepLinkObj.getString("type"));
                                            notificationImageGroup.setDeeplink(deepLinkObj.getString("value"));

                                        } else {
                                            Log.e(TAG, " Deeplink not available :: Showcase 22:: Not set from Dashboard ");
                                        }
                                        // buttons -inside every showcase,its buttons array
                                        if (obj.has("buttons")) {
                                            // On Android, getString on a JSON array value returns
                                            // its JSON text, which is parsed again here, so
                                            // buttons works whether it is sent as an array or as a
                                            // string holding one. Unlike the basic path, buttons
                                            // without a deep link are still added to the group's
                                            // actions.
                                            JSONArray actionArray = new JSONArray(obj.getString("buttons"));
                                            notificationActionArrayList = new ArrayList<NotificationAction>();
                                            for (int j = 0; j < actionArray.length(); j++) {
                                                NotificationAction notificationAction = new NotificationAction();
                                                JSONObject actionObject = actionArray.getJSONObject(j);

                                                notificationAction.setColor(actionObject.getString("bTextColour"));
                                                notificationAction.setText(actionObject.getString("bText"));
                                                notificationAction.setBg_color(actionObject.getString("bgColour"));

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

                                    /********************************************* Sequencing the imageURLS with the help of sequence********************************************/
                                    HashMap<String, String> pushMap = new HashMap<>();

                                    // Storing the values into HashMap
                                    for (int i = 0; i < imagesList.size(); i++) {
                                        // Each image URL is keyed by its sequence text, and a
                                        // duplicate sequence value keeps only the later URL in the
                                        // map. For example, sequences 2 and 1 with images a and b
                                        // give the map 2→a and 1→b.
                                        pushMap.put(sequenceList.get(i), imagesList.get(i));
                                    }

                                    // Sort the array
                                    ArrayList<String> seqList = GeneralUtil.doSort(sequenceList);
                                    // imagesList is cleared and refilled in the order that doSort
                                    // returns the sequence values. If that order is 1 then 2, the
                                    // example above gives b then a. The cache step below downloads
                                    // this reordered list in the same index order.
                                    imagesList.clear();
                                    // Using the sort method
                                    for (int i = 0; i < seqList.size(); i++) {
                                        Log.i(TAG, "Sequence List: " + seqList.get(i));

                                        imagesList.add(pushMap.get(seqList.get(i)));

                                    }

                                    // The reordered list is stored again and copied into
                                    // imageStringArrayList, which the animation branch of the
                                    // cache step walks. For every other display type that list
                                    // stays empty.
                                    payload.setArrayListImageBitmap(imagesList);
                                    imageStringArrayList = imagesList;


                                    /********************************************* Sequencing the imageURLS with the help of sequence********************************************/


                                    for (int i = 0; i < imageStringArrayList.size(); i++) {
                                        Log.i(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Map value :: " + imageStringArrayList.get(i));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;

                        default:
                            break;
                    }
                }

                // The id from NotificationId keys everything this push writes: the private
                // directory named <id>_noti, the animation files and memory-cache entries named
                // <id>_<index>, and the payload the carousel is built from.
                int id = NotificationId.getID();
                payload.setNotificationId(id);

                payload.setActions(actionArrayList);
                payload.setImages(notificationImageGroups);

                // getDir gives a directory in the app's private storage and creates it when
                // absent, so each push gets its own folder named after its id; for example, id 7
                // gives a folder named 7_noti.
                File directory = getApplicationContext().getDir(id + "_noti", Context.MODE_PRIVATE);

                if (!directory.exists()) {
                    directory.mkdir();
                }

                // Icons given by URL are cached first, for every display type: each call writes
                // <id>.png, and the image stored after them is the one left there.
                // Large Icon
                if (!payload.getLargeIconURL().isEmpty() && payload.getLargeIconType().equalsIgnoreCase("url")) {
                    NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory, payload, payload.getLargeIconURL());
                }

                // Big Icon
                if (!payload.getBigIconURL().isEmpty() && payload.getBigIconType().equalsIgnoreCase("url")) {
                    NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory, payload, payload.getBigIconURL());
                }

                // Storing Images  from URLs into Cache Based on Display Type
                if (payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("text")) {

                    // A null or empty image URL skips the download, so basic, banner and text
                    // pushes without an image cache only their icons.
                    if (payload.getImageUrl() != null) {

                        // Big Image
                        if (!payload.getImageUrl().isEmpty()) {
                            NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory, payload, payload.getImageUrl());
                        }
                    }
                } else if (payload.getDisplayType().equalsIgnoreCase("animation") || payload.getDisplayType().equalsIgnoreCase("animated_banner")) {
                    // Loop through array list and save image  bitmap to bitmap cache
                    for (int i = 0; i < imageStringArrayList.size(); i++) {
                        FileOutputStream out = null;
                        try {
                            // The output file is opened before the download, so an image that
                            // fails to download or decode leaves an empty file of that name and no
                            // memory-cache entry; the loop then moves on to the next image.
                            File myPath = new File(directory, payload.getNotificationId() + "_" + i);
                            out = new FileOutputStream(myPath);
                            Log.e(TAG, "File path ---- 1 :: " + myPath);
                            // Only spaces are percent-encoded, and all other characters go to URL
                            // unchanged. For example, a/my pic.png becomes a/my%20pic.png.
                            String url = imageStringArrayList.get(i).replaceAll(" ", "%20");
                            Log.e(TAG, "Animated_bannner -- Url :: " + url);
                            // The cast expects getContent to return a stream. A failed cast, a
                            // network error or a malformed URL throws, and the catch below skips
                            // only this image. A stream BitmapFactory cannot decode gives null
                            // instead of an exception.
                            Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
                            //Storing in LruCache
                            if (bitmap != null) {
                                Log.e(TAG, "Animated_bannner -- Key :: " + payload.getNotificationId() + "_" + i);
                                NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, bitmap);   // using lrucache here
                                // PNG is lossless and ignores the quality argument, so 100 has no
                                // effect on the written file.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else {

                    // Loop through image groups and store each bitmap in the cache and the notification directory
                    for (int i = 0; notificationImageGroups != null && i < notificationImageGroups.size(); i++) {
                        FileOutputStream out = null;
                        if (notificationImageGroups != null) {
                            try {
                                File myPath = new File(directory, payload.getNotificationId() + "_" + i);
                                out = new FileOutputStream(myPath);
                                Log.e(TAG, "File path ---- 1 :: " + myPath);
                                String url = notificationImageGroups.get(i).getImageUrl().replaceAll(" ", "%20");
                                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
                                //Storing in LruCache
                                if (bitmap != null) {
                                    Log.e(TAG, "Key :: " + payload.getNotificationId() + "_" + i);
                                    NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, bitmap);   // using lrucache here
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                if (payload != null) {
                    // The notification is built on the main looper only after every image above
                    // has been written and cached, so it can find them. It is built from this
                    // push's payload, kept here: the next queued intent reassigns the field.
                    // IntentService stops itself once its queue is empty.
                    final NotificationPayload shown = payload;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CarouselNotification notification = new CarouselNotification(getApplicationContext(), shown, fcmPayloadMap);
                            notification.customProgressAnimationNotification();
                        }
                    });
                }
            } else {
                // Plain pushes use only the decoration entry. Every other key, including
                // advancedAttributes, is ignored, so a push without decoration, or with decoration
                // that does not parse, shows nothing.
                Set<Map.Entry<String, String>> set = fcmPayloadMap.entrySet();

                for (Map.Entry<String, String> me : set) {

                    switch (me.getKey()) {
                        case "decoration":
                            try {
                                JSONObject jsonObject = new JSONObject(me.getValue());
                                sendBasicTextPush(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Builds and posts a plain title-and-text notification from the decoration object. Icon
     * lookups run in doInBackground; onPostExecute then builds the open and delete broadcasts,
     * picks the sound and posts the notification. For a custom sound that is not yet on the
     * device, it starts a download and posts once that download ends.
     */
    private void sendBasicTextPush(JSONObject jDecoration) {
        try {
            // fcmPayLoadJson is copied now for the same reason as the payload fields: the next
            // queued intent overwrites it before the AsyncTask completes.
            final String messageId = payload.getNotificationMessageId(), payloadJson = fcmPayLoadJson;
            new AsyncTask<JSONObject, Void, Object[]>() {
                // The result is a six-slot array that onPostExecute reads by position: 0 title, 1
                // subtitle, 2 small-icon resource id, 3 large-icon bitmap, 4 big-icon bitmap, 5
                // sound object. Any failure, or a null argument, gives six nulls instead.
                @Override
                protected Object[] doInBackground(JSONObject... decoration) {
                    Object[] os = null;
                    if (decoration != null && decoration[0] != null) {
                        try {

                            // optString turns a missing title or subtitle into an empty string, so
                            // these two never cause the all-null result.
                            String title = decoration[0].optString("title");
                            String subtitle = decoration[0].optString("subtitle");

                            // smallIcon, largeIcon, bigIcon and sound are all required, because
                            // getJSONObject throws when any of them is missing. The icon helpers
                            // receive this service as their Context.
                            Integer smallIcon = GeneralUtil.getResourceIdFromDecoration(SchedulePushService.this, decoration[0].getJSONObject("smallIcon"));
                            Bitmap largeIcon = GeneralUtil.getBitmapFromDecoration(SchedulePushService.this, decoration[0].getJSONObject("largeIcon"));
                            Bitmap bigIcon = GeneralUtil.getBitmapFromDecoration(SchedulePushService.this, decoration[0].getJSONObject("bigIcon"));
                            JSONObject soundObj = decoration[0].getJSONObject("sound");

                            os = new Object[]{title, subtitle, smallIcon, largeIcon, bigIcon, soundObj};

                        } catch (Throwable e) {
                            e.printStackTrace();
                            os = new Object[]{null, null, null, null, null, null};
                        }
                    } else {
                        os = new Object[]{null, null, null, null, null, null};
                    }

                    return os;
                }

                // Runs on the main thread. With the all-null result, reading the sound type fails
                // and the outer catch logs that the notification could not be shown, so a
                // decoration missing any required object shows nothing.
                @Override
                protected void onPostExecute(Object[] images) {
                    try {
                        super.onPostExecute(images);

                        // Definition of onOpen/onDelete Intents
                        int id = NotificationId.getID();

                        // Intent to Handle Push Clicks
                        Intent openIntent = new Intent(getApplicationContext(), FCMAnalyticsBroadcastReceiver.class);
                        // The id here is a fresh NotificationId value used only for the broadcast
                        // extras and request codes; the notification itself is posted under a
                        // time-based id further down. Both bundles carry the message id and the
                        // full JSON, so FCMAnalyticsBroadcastReceiver gets them with each tap or
                        // dismissal.
                        Bundle pushOpenBundle = new Bundle();
                        pushOpenBundle.putInt(AppConstants.NOTIFICATION_ID, id);
                        pushOpenBundle.putString("open", "open");
                        pushOpenBundle.putString("push_type", "text");
                        pushOpenBundle.putString("MESSAGE_ID", messageId);
                        pushOpenBundle.putString("FCM_JSON_PAYLOAD", payloadJson);
                        openIntent.setAction("in.co.cc.nsdk.fcm.intent.OPEN");
                        openIntent.putExtra("INTENT_IDENTIFIER", pushOpenBundle);
                        // The open and delete intents have different actions, so they never match
                        // each other as PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of
                        // an existing match instead of keeping the old ones. The request code is
                        // id offset by AppConstants.PUSH_OPEN_ID here and by DELETE_ID below.
                        PendingIntent pendingOpenIntent = PendingIntent.getBroadcast(getApplicationContext(), id + AppConstants.PUSH_OPEN_ID, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                        // Intent to handle Push Dismissals
                        Intent deleteIntent = new Intent(getApplicationContext(), FCMAnalyticsBroadcastReceiver.class);
                        Bundle pushDelBundle = new Bundle();
                        pushDelBundle.putInt(AppConstants.NOTIFICATION_ID, id);
                        pushDelBundle.putString("delete", "delete");
                        pushDelBundle.putString("push_type", "text");
                        pushDelBundle.putString("MESSAGE_ID", messageId);
                        pushDelBundle.putString("FCM_JSON_PAYLOAD", payloadJson);
                        deleteIntent.setAction("in.co.cc.nsdk.fcm.intent.DELETE");
                        deleteIntent.putExtra("INTENT_IDENTIFIER", pushDelBundle);
                        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(getApplicationContext(), id + AppConstants.DELETE_ID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // get sound type
                        JSONObject soundObj = (JSONObject) images[5];
                        // type and value are both required, so a sound object without value fails
                        // here and the notification is not shown.
                        String soundType = soundObj.getString("type");
                        String soundValue = soundObj.getString("value");
                        Log.e(TAG, "TEXT PUSH :: soundType :: " + soundType + "    &&&    soundValue :: " + soundValue);

                        // The launcher icon is the default large icon. If the decoration's large
                        // icon resolved to a Bitmap, it replaces this one just before posting.
                        // setAutoCancel removes the notification when it is tapped.
                        Bitmap launcherIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), ViewUtil.getResId(getApplicationContext(), "ic_launcher", "drawable"));
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                                .setLargeIcon(launcherIcon)
                                .setContentTitle((String) images[0]).setContentText((String) images[1])
                                .setAutoCancel(true)
                                .setContentIntent(pendingOpenIntent)
                                .setDeleteIntent(pendingDeleteIntent);


                        // Sound type
                        if (soundType.equalsIgnoreCase("default")) {
                            // unique looks up value as a raw resource name and builds an
                            // android.resource URI from the package and that resource id; for
                            // example, value chime points at the raw resource chime. custom and
                            // unknown types start from the system notification sound, and the
                            // custom branch below may replace it.
                            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        } else if (soundType.equalsIgnoreCase("unique")) {
                            final int resId = ViewUtil.getResId(SchedulePushService.this, soundValue, "raw");
                            defaultSoundUri = Uri.parse(
                                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + resId);
                        } else {
                            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        }

                        // custom
                        if (soundType.equalsIgnoreCase("custom")) {
                            // The file name is the text after the last slash, split on dots into a
                            // name and an extension. For example, sounds/abcd.mp3 gives abcd and
                            // .mp3.
                            String f_name = soundValue.substring(soundValue.lastIndexOf("/") + 1, soundValue.length());
                            String[] nameUrls = f_name.split("\\.");   // file name is  abcd.mp3
                            Log.e(TAG, "File name :: " + f_name + "  &&  nameUrls.length :: " + nameUrls.length);
                            for (int i = 0; i < nameUrls.length; i++) {
                                Log.e(TAG, "nameUrls[" + i + "] :: " + nameUrls[i]);
                            }
                            String strFileName = nameUrls[0];
                            String extension = "." + nameUrls[1];

                            // Check if File exists in Download folder
                            boolean fileExists = GeneralUtil.checkFileExist(strFileName, extension);
                            // A file already present is used directly from the download folder
                            // under external storage, and the notification is posted at once with
                            // no polling.
                            if (fileExists) {
                                // get the uri of the downloaded file
                                if (Environment.getExternalStorageState() == null) {
                                    defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strFileName + extension));
                                } else {
                                    defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strFileName + extension));
                                }
                                Log.e(TAG, " .....File exists....File path :: " + defaultSoundUri);

                                // set the extracted sound misc file
                                notificationBuilder.setSound(defaultSoundUri);

                                // The decoration's small icon is applied only when it resolved to
                                // an Integer resource id.
                                if (images[2] != null && images[2] instanceof Integer) {
                                    notificationBuilder.setSmallIcon((Integer) images[2]);
                                }
                                // large icon from the decoration object --> images[3]
                                if (images[3] != null && images[3] instanceof Bitmap) {
                                    notificationBuilder.setLargeIcon((Bitmap) images[3]);
                                }

                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // The notification id is the current time in milliseconds cast to
                                // int. The cast keeps the low 32 bits, so the id can be negative.
                                // Posts made at different times normally get different ids, so
                                // text pushes stack up instead of replacing one another.
                                int notifID = (int) System.currentTimeMillis();
                                notificationManager.notify(notifID, notificationBuilder.build());

                            } else {
                                Log.e(TAG, "GameName: " + strFileName + "  &&  Download url :: " + soundValue);
                                try {
                                    // Otherwise the file is queued with DownloadManager into the
                                    // public Downloads folder under the lower-cased name.
                                    // Locale.ENGLISH keeps that lower-casing the same in every
                                    // device locale. Posting then waits on a background thread, so
                                    // onPostExecute returns at once.
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soundValue.trim()));
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                            strFileName.toLowerCase(Locale.ENGLISH) + extension);
                                    final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                    // enqueue returns the id that the polling thread filters its
                                    // queries on.
                                    final long downloadId = manager.enqueue(request);

                                    // Poll the download and show the notification once the sound file is complete or failed
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Loops until the download's row reports success or
                                            // failure, or is gone. Each pass runs a new query,
                                            // gets a new cursor and closes it at the end of the
                                            // pass.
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
                                                // On a failed pass both byte counts are left at 0
                                                // and the cursor columns are not read.
                                                int bytes_downloaded = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                                int bytes_total = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                                if (failed || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                                    downloading = false;
                                                }
                                                // Progress is bytes so far times 100 divided by the
                                                // total, in integer arithmetic; for example, 512000
                                                // of 1024000 bytes gives 50. A failure forces 100,
                                                // so the check below treats a failed download like a
                                                // finished one.
                                                final int dl_progress = failed ? 100 : Math.abs((bytes_downloaded * 100 / bytes_total));
                                                // The notification is posted only on the pass that
                                                // ends the loop, at 100 percent or on failure, so
                                                // each download posts at most one notification.
                                                if (dl_progress >= 100 && !downloading) {
                                                    Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");
                                                    // set the extracted sound misc file
                                                    notificationBuilder.setSound(defaultSoundUri);

                                                    if (!soundType.equalsIgnoreCase("none")) {
                                                        notificationBuilder.setSound(defaultSoundUri);
                                                    }
                                                    if (images[2] != null && images[2] instanceof Integer) {
                                                        notificationBuilder.setSmallIcon((Integer) images[2]);
                                                    }
                                                    // large icon from the decoration object --> images[3]
                                                    if (images[3] != null && images[3] instanceof Bitmap) {
                                                        notificationBuilder.setLargeIcon((Bitmap) images[3]);
                                                    }

                                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    int notifID = (int) System.currentTimeMillis();
                                                    notificationManager.notify(notifID, notificationBuilder.build());
                                                }
                                                // At the end of every pass, the sound URI is pointed
                                                // at the expected file path in the download folder
                                                // under external storage.
                                                if (Environment.getExternalStorageState() == null) {
                                                    defaultSoundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strFileName + extension));
                                                } else {
                                                    defaultSoundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strFileName + extension));
                                                }
                                                cursor.close();
                                            }
                                        }
                                    });
                                    // The thread is not tied to the service's lifecycle and keeps
                                    // polling after onPostExecute and the service's own work have
                                    // finished.
                                    thread.start();
                                } catch (Exception e) {
                                    // Only exceptions raised while building or enqueueing the
                                    // request are caught here; failures inside the polling thread
                                    // are not.
                                    System.out.println("Exception while downloading..." + e.getMessage());
                                }
                            }

                        } else {
                            // default, unique or none sound

                            // set the extracted sound misc file
                            if (!soundType.equalsIgnoreCase("none")) {
                                // For none, no sound is set on the builder. default, unique and
                                // unknown types use the URI chosen above.
                                notificationBuilder.setSound(defaultSoundUri);
                            }
                            if (images[2] != null && images[2] instanceof Integer) {
                                notificationBuilder.setSmallIcon((Integer) images[2]);
                            }
                            // large icon from the decoration object --> images[3]
                            if (images[3] != null && images[3] instanceof Bitmap) {
                                notificationBuilder.setLargeIcon((Bitmap) images[3]);
                            }
                            Log.e(TAG, " .....Sound file path :: " + defaultSoundUri);


                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            int notifID = (int) System.currentTimeMillis();
                            notificationManager.notify(notifID, notificationBuilder.build());
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        NLog.e("Unable to display notification");
                    }
                }
            }.execute(jDecoration);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Send Push Impression for Scheduled Push Notifications
     *
     * @param fcmPayloadMap map containing the Push payload
     */
    private void sendImpressionPushEvent(Map<String, String> fcmPayloadMap) {
        // Logs the nz_notification_impression event for this push. messageId is required:
        // getString throws without it, the catch below takes that, and no event is sent. The other
        // nine fields are optional and default to empty strings, so every event carries the same
        // set of keys.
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


            NLog.e("tempMsgId :: " + tempMsgId + "  &&  "
                    + "campaignId:" + campaignId + "  &&  "
                    + "campaignName:" + campaignName + "  &&  "
                    + "  &&  appId:" + appId + "  &&  "
                    + "  &&  displayWhen:" + strDisplayWhen + "  &&  "
                    + "  &&  topic:" + topic + "  &&  "
                    + "  &&  Type:" + campaignType);

            // Payload keys are renamed to snake case for the event, for example type becomes
            // campaign_type and displayWhen becomes display_when. date comes from
            // Util.getCurrentDate, and event_time is the current epoch milliseconds as text.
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

            params.putString("event_time", "" + System.currentTimeMillis());

            // The Firebase user id and the device_id property are set before the event is logged,
            // so the impression is tied to this user. When the shared analytics instance has not
            // been created yet, initFirebaseAnalytics runs first.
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

            // Any failure above, such as a missing messageId, is caught and printed, so
            // schedulePush still goes on to try displaying the push.
            NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_impression", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
