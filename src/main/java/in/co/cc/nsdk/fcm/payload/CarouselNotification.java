/*
 * Builds and posts rich push notifications from a NotificationPayload and the raw FCM data map.
 * customProgressAnimationNotification stores the payload and calls startDisplayNotification. That
 * method picks a sound and branches on display type: animation and animated_banner go through
 * setSliderOrCarousel into showNotification, while basic, text and banner build a RemoteViews
 * content view and post directly. Content taps, dismissals, image slots and the next/prev buttons
 * are broadcast PendingIntents to FCMAnalyticsBroadcastReceiver, each bundle carrying the FCM map
 * as JSON. soundType, soundValue, defaultSoundUri and animatedPosition are instance state shared
 * by startDisplayNotification, main-looper handler frames and DownloadManager polling threads,
 * which post the notification once a custom sound download ends.
 */
package in.co.cc.nsdk.fcm.payload;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.BigPictureStyle;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMAnalyticsBroadcastReceiver;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import junit.framework.Assert;

public class CarouselNotification {

    /**
     * One handler on the main looper, shared by every instance because it is static.
     * postDelayedAnimatedBanner queues the animated banner frames here, so each frame runs on the
     * UI thread whichever thread scheduled it.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    private static final String TAG  = "CarouselNotification";
    private Context context;
    private NotificationPayload payload;
    /**
     * Copied from the payload at the start of each startDisplayNotification call. showNotification
     * reads this field without a null check, so startDisplayNotification must have run on this
     * instance first.
     */
    private String soundType;
    /**
     * For the "unique" type this is a raw resource name. For "custom" it is a download URL whose
     * last path segment gives the file name and extension.
     */
    private String soundValue;
    /**
     * Chooses which pair of carousel image views setSliderOrCarousel fills: the plain
     * qg_carousel_0/1 views when true, or the center-cropped variants when false.
     */
    private boolean useDefaultCarouselViews = true;
    /**
     * The sound attached to the next post. It is written on the caller's thread and again by
     * download polling threads, so its value depends on which of them ran last.
     */
    private Uri defaultSoundUri = null;
    /**
     * Index into the animated banner's bitmap list for the frame shown next. The handler runnable
     * advances it and wraps it to 0 past the last bitmap.
     */
    private int animatedPosition = 0;
    /**
     * JSON text of the FCM data map, built once here and added as FCM_JSON_PAYLOAD to every
     * broadcast bundle this class creates.
     */
    private String strFcmPushPayload;

    /**
     * The context is used for resources, system services and PendingIntents. The map is serialized
     * straight away with Gson, so later changes to it do not reach the stored JSON.
     */
    public CarouselNotification(Context context, NotificationPayload updatedPayload, Map<String, String> fcmPayloadMap) {
        this.context = context;
        this.payload = updatedPayload;
        Gson gson = new Gson();
        strFcmPushPayload = gson.toJson(fcmPayloadMap);
    }

    /**
     * Entry point for a newly received push. It saves the payload in the complex preference store,
     * then displays it as a new notification starting at image group 0. Any Throwable is printed
     * and swallowed, so a failure anywhere in building shows nothing and does not reach the
     * caller.
     */
    public void customProgressAnimationNotification() {
        try {
            ComplexPreferences complexPreferences = NAZARASDK.FirebaseNSDK.getComplexPreference();
            if (complexPreferences != null) {
                // The key is the decimal notification id as a string, so id 42 is stored under
                // "42". A later payload with the same id overwrites it.
                complexPreferences.putObject("" + payload.getNotificationId(), payload);
                // The commit happens before the display call, so the stored payload is in place
                // before the notification and its buttons exist.
                complexPreferences.commit();

                // isNewNotification true lets the sound be attached. Index 0 makes the first image
                // group fill the first slot.
                startDisplayNotification(context, payload.getNotificationId(), true, 0, payload);
            } else {
                // Without a preference store nothing is displayed at all, not even a plain
                // notification.
                Log.e("Notification", "Preference is null");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a big-picture style only when imageUrl is non-empty. The picture comes from the
     * notification's private image directory, not from the URL itself, and the summary line is the
     * message.
     */
    private void setStyle(Builder builder, String imageUrl, String message) {
        try {
            if (imageUrl != null && !imageUrl.equals("")) {
                // This replaces any style already set on the builder, including the big-text style
                // from setNotificationStyle. If the directory has no files, getFirstSavedBitmap
                // throws, the catch below runs, and the earlier style stays.
                builder.setStyle(new BigPictureStyle().bigPicture(getFirstSavedBitmap(context, payload.getNotificationId())).setSummaryText(message));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * title is the expanded title and message the expanded body.
     */
    private void setNotificationStyle(Builder builder, String title, String message) {
        // In the basic/text path this call comes after setTitleAndMessage, so it replaces any
        // big-picture style set there. setStyle, called after it, may replace it again.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message)
                .setBigContentTitle(title));
    }

    /**
     * Builds a fresh Builder on every call, so a repost rebuilds the whole notification from the
     * payload. isNewNotification false is used for reposts and leaves the sound off. index selects
     * the first image group for slider and carousel layouts. A display type that matches none of
     * the branches posts nothing.
     */
    public void startDisplayNotification(Context context, int notificationId, boolean isNewNotification, final int index, final NotificationPayload payload) {
        // The one-argument Builder constructor takes no channel id.
        Builder builder = new Builder(context);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs first because it sets the small icon, which build() needs. It may also set a
        // big-picture style that the branch-specific style calls below then replace.
        setTitleAndMessage(builder,  payload.getTitle(), payload.getMessage(), payload);
        soundType = payload.getSoundType();
        soundValue = payload.getSoundValue();
        Log.e(TAG, "soundType :: "+soundType+"    &&&    soundValue :: "+soundValue);
        // With a null soundValue the system notification sound is used whatever the type.
        // Otherwise "default" gives the system sound, "unique" a raw resource, and any other type,
        // including "custom" and "none", gets the system sound for now. The custom branches below
        // resolve "custom" later.
        if(soundValue!=null){
            if (soundType.toLowerCase().equalsIgnoreCase("default")) {
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else if(soundType.toLowerCase().equalsIgnoreCase("unique")){
                int resId =  ViewUtil.getResId(context, soundValue, "raw");
                defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            }else{
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }else{
            Log.e(TAG, "************** Push sound is null *************** 1111");
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        Log.e(TAG, "payload.getDisplayType() :: "+payload.getDisplayType());
        Log.e(TAG, "payload.getlayoutType() :: "+payload.getlayoutType());
        
        // Animated display types take the expanded-view path. The collapsed content comes from
        // setDataInRemoteView, and setSliderOrCarousel builds the expanded view and posts through
        // showNotification.
        if (payload.getDisplayType().equalsIgnoreCase("animation") || payload.getDisplayType().equalsIgnoreCase("animated_banner")) {
            // Passes the layout type, not the display type, so the header image handling follows
            // getlayoutType().
            setDataInRemoteView(builder, payload.getlayoutType(), payload);

            PendingIntent pi = null;
            String strDeepLinkType = payload.getDeepLinkType();
            String strDeepLinkValue = payload.getDeepLinkValue();
            // With a null deep link type, pi stays null and the notification gets no content
            // intent. The delete intent and auto-cancel are still set.
            if (strDeepLinkType != null) {
                // "native" opens the deep link value inside the app, "external" sends it with
                // open_type external, and any other type opens with an empty endpoint. The
                // comparisons ignore case.
                if (strDeepLinkType.equalsIgnoreCase("native")) {
                    // The request code is the notification id plus a fixed offset, so the content
                    // intent of one notification replaces its own earlier one, not another
                    // notification's.
                    pi = createPendingIntentForPushOpen(notificationId, payload.getNotificationMessageId(), strDeepLinkValue, "animation|animated_banner", notificationId + AppConstants.PUSH_OPEN_ID);
                } else if (strDeepLinkType.equalsIgnoreCase("external")) {
                    pi = createPendingIntentForPushDeepLink(notificationId, payload.getNotificationMessageId(), strDeepLinkValue, "animation|animated_banner", notificationId + AppConstants.PUSH_OPEN_ID);
                } else {
                    pi = createPendingIntentForPushOpen(notificationId, payload.getNotificationMessageId(), "", "animation|animated_banner", notificationId + AppConstants.PUSH_OPEN_ID);
                }
            }
            // The delete broadcast carries the push-type string, so the receiver gets the same
            // label the open intent used.
            PendingIntent delPi = createDeleteIntent(notificationId, payload.getNotificationMessageId(),  "animation|animated_banner");
            builder.setContentIntent(pi);
            builder.setDeleteIntent(delPi);
            // Auto-cancel removes the notification when its content intent fires.
            builder.setAutoCancel(true);

            Log.e(TAG, "^^^^^^^^^^^^^^^^^^^^ Coming from AnimatedBroadcastReceiver :: "+isNewNotification);

            // The animation path posts from showNotification, through setSliderOrCarousel.
            setSliderOrCarousel(builder, payload,  index, isNewNotification);
        } else if (payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("text")) {
            // The two-argument overload builds the plain collapsed view: icon, title and message,
            // with no header image.
            setDataInRemoteView(builder, payload);
            // The big text shows the full message when expanded. If an image URL is present,
            // setStyle below replaces it with a big picture.
            setNotificationStyle(builder, payload.getTitle(), payload.getMessage());

            PendingIntent pi = null;
            String strDeepLinkType = payload.getDeepLinkType();
            String strDeepLinkValue = payload.getDeepLinkValue();
            if (strDeepLinkType != null) {
                if (strDeepLinkType.equalsIgnoreCase("native")) {
                    pi = createPendingIntentForPushOpen(notificationId, payload.getNotificationMessageId(), strDeepLinkValue, "basic|text", notificationId + AppConstants.PUSH_OPEN_ID);
                } else if (strDeepLinkType.equalsIgnoreCase("external")) {
                    pi = createPendingIntentForPushDeepLink(notificationId, payload.getNotificationMessageId(), strDeepLinkValue, "basic|text", notificationId + AppConstants.PUSH_OPEN_ID);
                } else {
                    pi = createPendingIntentForPushOpen(notificationId, payload.getNotificationMessageId(), "", "basic|text", notificationId + AppConstants.PUSH_OPEN_ID);
                }
            }
            PendingIntent delPi = createDeleteIntent(notificationId, payload.getNotificationMessageId(), "basic|text");
            builder.setContentIntent(pi);
            builder.setDeleteIntent(delPi);
            builder.setAutoCancel(true);

            // Runs after the big-text style, so a non-empty image URL with a saved image file wins
            // over the big text.
            setStyle(builder,payload.getImageUrl(), payload.getMessage());
            // Action buttons are added only when the list exists. setAction skips any action whose
            // text is empty.
            if(payload.getActions() != null) {
                setAction(payload,builder);
            }

            // Reposts skip the whole sound decision and post silently, as the final else shows.
            if(isNewNotification){
                if(soundType!=null){
                    // For "custom" the sound is a file fetched from soundValue. If it is already
                    // in the downloads folder it plays at once; if not, the post waits for the
                    // download.
                    if(soundType.equalsIgnoreCase("custom")){
                        String name = soundValue.substring(soundValue.lastIndexOf("/")+1, soundValue.length());
                        // Splits on literal dots. "ping.mp3" gives ["ping", "mp3"]. The name needs
                        // at least one dot for the extension below, and only the first two parts
                        // are used.
                        String[] nameUrls = name.split("\\.");
                        Log.e(TAG, "File name :: "+name+"  &&  nameUrls.length :: "+nameUrls.length);
                        for(int i=0; i<nameUrls.length; i++){
                            Log.e(TAG, "nameUrls["+i+"] :: "+nameUrls[i]);
                        }
                        String strFileName = nameUrls[0];
                        String extension = "."+nameUrls[1];
                        // The existence check uses strFileName as given. The download below saves
                        // under the lower-cased name.
                        if(GeneralUtil.checkFileExist(strFileName, extension)){
                            // The data directory is used only when getExternalStorageState returns
                            // null. Otherwise the path is <external storage>/download/<name><ext>.
                            if (Environment.getExternalStorageState() == null) {
                                defaultSoundUri = Uri.fromFile( new File(Environment.getDataDirectory() + "/download/"+strFileName+extension));
                            }else {
                                defaultSoundUri = Uri.fromFile( new File(Environment.getExternalStorageDirectory() + "/download/"+strFileName+extension));
                            }
                            Log.e(TAG, " .....File exists....File path :: "+defaultSoundUri);
                            // The file is already on disk, so the notification is posted
                            // immediately with it as the sound.
                            builder.setSound(defaultSoundUri);
                            notificationManager.notify(notificationId, builder.build());
                        }else {
                            Log.e(TAG, "GameName: " + strFileName+"  &&  Download url :: "+soundValue);
                            try {
                                // trim removes surrounding whitespace from the URL before parsing.
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soundValue.trim()));
                                // Lets the media scanner index the downloaded file.
                                request.allowScanningByMediaScanner();
                                // The system shows its own download notification while downloading
                                // and keeps it after completion.
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // Saved in the public Downloads directory with the name
                                // lower-cased in the English locale. For example, "Ping" and
                                // ".mp3" give "ping.mp3".
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strFileName.toLowerCase(Locale.ENGLISH) + extension);
                                final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                // The returned id is the only handle the polling thread below uses
                                // to find this download's row.
                                final long downloadId = manager.enqueue(request);

                                // Polls the download on a background thread. The notification is
                                // posted from this thread, not from the caller, once progress
                                // reaches 100 and the status is successful, or the download failed.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag stays true until the download's row reports
                                        // success or failure. Each pass queries the row afresh.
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
                                            // These are read as int. A failed pass uses 0 for
                                            // both, and the progress below is then set to 100
                                            // directly, so no division takes place.
                                            int bytes_downloaded = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                            int bytes_total = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                            // Pending, running and paused statuses keep the loop
                                            // going. Only success or failure ends it, so the post
                                            // below happens at most once per download.
                                            if (failed || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                                downloading = false;
                                            }
                                            // The product is computed in int before widening to
                                            // double. For example, 512 of 1024 bytes gives 51200 /
                                            // 1024 = 50. The sound notification for this id is
                                            // posted only when this reaches 100 and the status is
                                            // successful, or when the download failed.
                                            final double dl_progress = failed ? 100 : ((bytes_downloaded * 100) / bytes_total);
                                            // downloading is false only on the pass that ends the
                                            // loop. The builder and manager come from the
                                            // enclosing method, so this post happens on the
                                            // polling thread.
                                            if (Math.abs(dl_progress) >= 100 && !downloading) {
                                                Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");
                                                // On success this is the download path assigned on
                                                // an earlier pass. On a failed pass it is the system
                                                // sound set just above.
                                                builder.setSound(defaultSoundUri);
                                                notificationManager.notify(notificationId, builder.build());
                                            }
                                            // Check if sd card is present or not
                                            if (Environment.getExternalStorageState() == null) {
                                                //No SD Card
                                                defaultSoundUri = Uri.fromFile( new File(Environment.getDataDirectory() + "/download/"+strFileName+extension));
                                            }else {
                                                // This runs after the post on every pass, so the
                                                // post on the last pass already used the value
                                                // chosen above. Once the loop exits, the shared
                                                // field is left pointing at the download path.
                                                defaultSoundUri = Uri.fromFile( new File(Environment.getExternalStorageDirectory() + "/download/"+strFileName+extension));
                                            }
                                            // Each pass opens a new cursor, so each is closed
                                            // before the next query.
                                            cursor.close();
                                        }
                                    }
                                }).start();
                            } catch (Exception ex) {
                                // If building or enqueueing the request throws, for example on a
                                // URL DownloadManager rejects, no notification is posted for this
                                // call.
                                System.out.println("Exception while downloading..." + ex.getMessage());
                            }
                        }
                    }else {
                        // Types other than "custom" use the URI chosen at the top. "none" posts
                        // without any sound.
                        Log.e(TAG, " 1111.....Sound file path :: "+defaultSoundUri);
                        if(!soundType.equalsIgnoreCase("none")) builder.setSound(defaultSoundUri);
                        notificationManager.notify(notificationId, builder.build());
                    }
                }else {
                    // A null type reaches here only when soundValue was also null, since the sound
                    // selection above compares soundType whenever soundValue is set. The URI is
                    // therefore the system notification sound.
                    Log.e(TAG, " 2222.....Sound file path :: "+defaultSoundUri);
                    builder.setSound(defaultSoundUri);
                    notificationManager.notify(notificationId, builder.build());
                }
            }else {
                // Reposts post silently under the same id and replace the shown notification.
                Log.e(TAG, " 3333.....Sound file path :: "+defaultSoundUri);
                notificationManager.notify(notificationId, builder.build());
            }
        } else if (payload.getDisplayType().equalsIgnoreCase("banner")) {
            // With layout type "banner" the content becomes the full qg_full_content_view layout,
            // not the header layout.
            setDataInRemoteView(builder, payload.getlayoutType(), payload);

            PendingIntent pi = null;
            String strDeepLinkType = payload.getDeepLinkType();
            String strDeepLinkValue = payload.getDeepLinkValue();
            if (strDeepLinkType != null) {
                if (strDeepLinkType.equalsIgnoreCase("native")) {
                    // The push-type label here is "banner", so the receiver can tell these
                    // broadcasts from the basic/text ones.
                    pi = createPendingIntentForPushOpen(notificationId, payload.getNotificationMessageId(), strDeepLinkValue, "banner", notificationId + AppConstants.PUSH_OPEN_ID);
                } else if (strDeepLinkType.equalsIgnoreCase("external")) {
                    pi = createPendingIntentForPushDeepLink(notificationId, payload.getNotificationMessageId(), strDeepLinkValue, "banner", notificationId + AppConstants.PUSH_OPEN_ID);
                } else {
                    pi = createPendingIntentForPushOpen(notificationId, payload.getNotificationMessageId(), "", "banner", notificationId + AppConstants.PUSH_OPEN_ID);
                }
            }
            PendingIntent delPi = createDeleteIntent(notificationId, payload.getNotificationMessageId(), "banner");
            builder.setContentIntent(pi);
            builder.setDeleteIntent(delPi);
            builder.setAutoCancel(true);

            // The sound handling from here on matches the basic/text branch: reposts are silent,
            // "custom" downloads when missing, "none" posts without sound, and other types use the
            // URI chosen at the top.
            if(isNewNotification){
                if(soundType!=null){
                    if(soundType.equalsIgnoreCase("custom")){
                        // The same file-name derivation as in the basic/text branch: the last path
                        // segment, split on dots into name and extension.
                        String name = soundValue.substring(soundValue.lastIndexOf("/")+1, soundValue.length());
                        String[] nameUrls = name.split("\\.");
                        Log.e(TAG, "File name :: "+name+"  &&  nameUrls.length :: "+nameUrls.length);
                        for(int i=0; i<nameUrls.length; i++){
                            Log.e(TAG, "nameUrls["+i+"] :: "+nameUrls[i]);
                        }
                        String strFileName = nameUrls[0];
                        String extension = "."+nameUrls[1];
                        // If the file is already downloaded, it is posted at once with that file
                        // as the sound.
                        if(GeneralUtil.checkFileExist(strFileName, extension)){
                            if (Environment.getExternalStorageState() == null) {
                                defaultSoundUri = Uri.fromFile( new File(Environment.getDataDirectory() + "/download/"+strFileName+extension));
                            }else {
                                defaultSoundUri = Uri.fromFile( new File(Environment.getExternalStorageDirectory() + "/download/"+strFileName+extension));
                            }
                            Log.e(TAG, " .....File exists....File path :: "+defaultSoundUri);
                            builder.setSound(defaultSoundUri);
                            notificationManager.notify(notificationId, builder.build());
                        }else {
                            Log.e(TAG, "GameName: " + strFileName+"  &&  Download url :: "+soundValue);
                            try {
                                // Enqueues the download into public Downloads under the
                                // lower-cased name, then polls it on a new thread.
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soundValue.trim()));
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strFileName.toLowerCase(Locale.ENGLISH) + extension);
                                final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                final long downloadId = manager.enqueue(request);

                                // A separate thread polls this download's row. The notification is
                                // posted from it once the download succeeds or fails.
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
                                            int bytes_downloaded = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                            int bytes_total = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                            // Only success or failure ends the loop. Other
                                            // statuses keep polling.
                                            if (failed || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                                downloading = false;
                                            }
                                            final double dl_progress = failed ? 100 : ((bytes_downloaded * 100) / bytes_total);
                                            // Posts once, on the final pass, with either the
                                            // system sound after a failure or the downloaded
                                            // file's path.
                                            if (Math.abs(dl_progress) >= 100 && !downloading) {
                                                Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");
                                                builder.setSound(defaultSoundUri);
                                                notificationManager.notify(notificationId, builder.build());
                                            }
                                            // Check if sd card is present or not
                                            if (Environment.getExternalStorageState() == null) {
                                                //No SD Card
                                                defaultSoundUri = Uri.fromFile( new File(Environment.getDataDirectory() + "/download/"+strFileName+extension));
                                            }else {
                                                defaultSoundUri = Uri.fromFile( new File(Environment.getExternalStorageDirectory() + "/download/"+strFileName+extension));
                                            }
                                            cursor.close();
                                        }
                                    }
                                }).start();
                            } catch (Exception ex) {
                                // When the request cannot be built or enqueued, nothing is posted
                                // for this banner call.
                                System.out.println("Exception while downloading..." + ex.getMessage());
                            }
                        }
                    }else {
                        Log.e(TAG, " 4444.....Sound file path :: "+defaultSoundUri);
                        if(!soundType.equalsIgnoreCase("none")) builder.setSound(defaultSoundUri);
                        notificationManager.notify(notificationId, builder.build());
                    }
                }else {
                    Log.e(TAG, " 5555.....Sound file path :: "+defaultSoundUri);
                    builder.setSound(defaultSoundUri);
                    notificationManager.notify(notificationId, builder.build());
                }
            }else {
                Log.e(TAG, " 6666.....Sound file path :: "+defaultSoundUri);
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }

    /**
     * Returns null when the bitmap is neither cached nor decodable from the private file.
     * RemoteViews then gets a null bitmap for that slot.
     */
    private Bitmap getImageBitmap(Context context, NotificationPayload payload, int index) {

        // Uses the same key scheme as the banner frames, on the index wrapped as the slot's image
        // group is: notification 42 with index 3 of 3 images looks up "42_0". On a miss, the
        // file of that name in the app-private directory "42_noti" is read.
        String key = payload.getNotificationId() + "_" + getIndex(index, payload.getImages());
        Bitmap bitmapResponse = NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(key);
        if (bitmapResponse == null) {
            // getDir creates the directory if it is missing, so a miss here gives a decode of a
            // file that does not exist, not an exception.
            File directory = context.getDir(payload.getNotificationId() + "_noti", Context.MODE_PRIVATE);
            File file = new File(directory, key);
            // getName returns the last path component, which is the key itself, so the decoded
            // bitmap goes back into the memory cache under the same key it was looked up by.
            String filePath = file.getName();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 decodes at full colour depth, 4 bytes per pixel.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmapResponse = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmapResponse != null) {
                NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(filePath, bitmapResponse);
            }
        }
        return bitmapResponse;
    }

    /**
     * Decodes whichever file listFiles returns first from the notification's private image
     * directory. File.listFiles guarantees no order, so with several images any one of them may
     * come back. An empty directory makes files[0] throw, which the caller in setStyle catches.
     */
    private Bitmap getFirstSavedBitmap(Context context, int notificationId) {

        File directory = context.getDir(notificationId + "_noti", Context.MODE_PRIVATE);
        File[] files = directory.listFiles();
        File file = files[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Builds the plain collapsed view for basic and text notifications. If the layout lookup
     * throws, rv stays null, the second try fails on it and its catch leaves the builder with no
     * custom content view.
     */
    private void setDataInRemoteView(Builder builder, NotificationPayload payload) {
        RemoteViews rv = null;
        try {
            rv = new RemoteViews(context.getPackageName(), getResourceID("custom_collapsed_notification", "layout"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // Shows the background-and-text container and hides header_style. The header image and
            // background colour handling of the three-argument overload is not used here.
            rv.setViewVisibility(getViewId("bg_and_text_color"), View.VISIBLE);
            rv.setViewVisibility(getViewId("header_style"), View.GONE);
            int iconHeaderViewID = getViewId("icon");
            // An empty icon name falls back to ic_launcher. Otherwise getDrawable resolves the
            // name, and a type other than DRAWABLE gives ic_launcher_push.
            if(!payload.getSmallIconName().equals("")){
                Log.e("in remote view---1", "small icon found");
                rv.setImageViewResource(iconHeaderViewID, getDrawable(context, payload.getSmallIconName(), payload.getSmallIconType()));
            }else {
                Log.e("in remote view---1", "small icon not found");
                rv.setImageViewResource(iconHeaderViewID, ViewUtil.getResId(context, "ic_launcher", "drawable"));
            }

            int titleHeaderViewID = getViewId("title");
            rv.setTextViewText(titleHeaderViewID, payload.getTitle());
            int bodyHeaderViewID = getViewId("message");
            rv.setTextViewText(bodyHeaderViewID, payload.getMessage());
            // From Lollipop on, dark text is used. Earlier versions get white text for both title
            // and message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rv.setTextColor(titleHeaderViewID, Color.parseColor("black"));
                rv.setTextColor(bodyHeaderViewID, Color.parseColor("darkgray"));
            } else {
                rv.setTextColor(titleHeaderViewID, Color.parseColor("white"));
                rv.setTextColor(bodyHeaderViewID, Color.parseColor("white"));
            }
            // Sets this view as the collapsed content. The builder's own title and text from
            // setTitleAndMessage remain as fallback fields.
            builder.setContent(rv);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Header title and message are always set, while the image handling
     * depends on layoutType.
     */
    private void setDataInRemoteView(Builder builder, String layoutType, NotificationPayload payload) {
        try {
            // Starts from the collapsed header layout. The banner and animated_banner branches
            // replace rv with qg_full_content_view, so the steps after the if-chain apply to
            // whichever layout rv holds by then.
            RemoteViews rv = new RemoteViews(context.getPackageName(), getResourceID("custom_collapsed_notification", "layout"));
            rv.setViewVisibility(getViewId("bg_and_text_color"), View.VISIBLE);
            rv.setViewVisibility(getViewId("header_style"), View.GONE);

            int titleHeaderTitleViewId = getViewId("header_title");
            int titleHeaderBodyViewId = getViewId("header_message");
            rv.setTextViewText(titleHeaderTitleViewId, payload.getTitle());
            rv.setTextViewText(titleHeaderBodyViewId, payload.getMessage());

            // The slider header shows one image, the one cached under "<notificationId>_0". The
            // loop runs only for i = 0.
            if ("slider".equalsIgnoreCase(layoutType)) {
                Log.e(TAG, "Inside setDataInRemoteView :: payload.getDisplayType() :: "+payload.getDisplayType());
                int imageHeaderMultipleImageViewId = getViewId("header_multiple_images");
                rv.setViewVisibility(imageHeaderMultipleImageViewId, View.GONE);
                int imageHeaderSingleImageViewId = getViewId("header_single_image");
                rv.setViewVisibility(imageHeaderSingleImageViewId, View.VISIBLE);
                for (int i = 0; i < 1; i++) {
                    // Images are cached under "<notificationId>_<i>", as FcmManager stores them.
                    rv.setImageViewBitmap(imageHeaderSingleImageViewId, NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(payload.getNotificationId() + "_" + i));
                }
            } else if ("basic".equalsIgnoreCase(layoutType) || "text".equalsIgnoreCase(layoutType)) {
                Log.e(TAG, "Inside setDataInRemoteView :: payload.getDisplayType() :: "+payload.getDisplayType());
                int imageHeaderMultipleImageViewId = getViewId("header_multiple_images");
                rv.setViewVisibility(imageHeaderMultipleImageViewId, View.GONE);
                int imageHeaderSingleImageViewId = getViewId("header_single_image");
                rv.setViewVisibility(imageHeaderSingleImageViewId, View.VISIBLE);
                // Basic/text headers look up the cache by image URL with spaces encoded as %20.
                // For example, "img a.png" becomes "img%20a.png". Other characters are left as
                // they are, and a null URL throws into the outer catch.
                String group_url = payload.getImageUrl();
                group_url = group_url.replaceAll(" ", "%20");
                rv.setImageViewBitmap(imageHeaderSingleImageViewId, NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(group_url));
            } else if ("carousel".equalsIgnoreCase(layoutType)) {
                Log.e(TAG, "Inside setDataInRemoteView :: payload.getDisplayType() :: "+payload.getDisplayType());
                int imageHeaderMultipleImageViewId = getViewId("header_multiple_images");
                rv.setViewVisibility(imageHeaderMultipleImageViewId, View.VISIBLE);
                int imageHeaderSingleImageViewId = getViewId("header_single_image");
                rv.setViewVisibility(imageHeaderSingleImageViewId, View.GONE);

                // The carousel header shows the first two images side by side.
                for (int i = 0; i < 2; i++) {
                    // Fills header_image_0 and header_image_1 from the keys "<id>_0" and "<id>_1".
                    // A missing cache entry leaves that view with a null bitmap.
                    rv.setImageViewBitmap(getViewId("header_image_" + i), NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(payload.getNotificationId() + "_" + i));
                }
            } else if ("banner".equalsIgnoreCase(layoutType)) {
                Log.e(TAG, "Inside setDataInRemoteView :: payload.getDisplayType() :: "+payload.getDisplayType());
                if (layoutType.equals("")) {
                    return;
                }
                try {
                    // If the full layout is not found, the exception is printed and rv keeps the
                    // collapsed header layout.
                    rv = new RemoteViews(context.getPackageName(), getResourceID("qg_full_content_view", "layout"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The banner image is cached under its URL with spaces encoded, the same key form
                // as the basic/text header.
                String group_url = payload.getImageUrl();
                group_url = group_url.replaceAll(" ", "%20");

                ArrayList<Bitmap> bitmapArrayList = new ArrayList<Bitmap>();
                ArrayList<String> stringArrayList = payload.getArrayListImageBitmap();
                // Adds one entry per string in getArrayListImageBitmap, each the bitmap cached
                // under the banner URL, and shows entry 0. An empty list makes get(0) throw, and
                // the outer catch returns before any content view is set.
                for (int i = 0; i < stringArrayList.size(); i++) {
                    bitmapArrayList.add(NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(group_url));
                }
                Log.e(TAG, "bitmapArrayList.size() :: "+bitmapArrayList.size());
                Bitmap currentDrawable = bitmapArrayList.get(0);
                int qg_full_content_view_animation_image = getViewId("qg_full_content_view_animation_image");
                rv.setImageViewBitmap(qg_full_content_view_animation_image, currentDrawable);
                builder.setContent(rv);

            } else if ("animated_banner".equalsIgnoreCase(layoutType)) {
                Log.e(TAG, "Inside setDataInRemoteView :: payload.getDisplayType() :: "+payload.getDisplayType());
                if (layoutType.equals("")) {
                    return;
                }
                try {
                    rv = new RemoteViews(context.getPackageName(), getResourceID("qg_full_content_view", "layout"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Frames come from the cache keys "<id>_0" to "<id>_(n-1)", one per string in
                // getArrayListImageBitmap. The frame at animatedPosition is shown.
                ArrayList<Bitmap> bitmapArrayList = new ArrayList<Bitmap>();
                ArrayList<String> stringArrayList = payload.getArrayListImageBitmap();
                for (int i = 0; i < stringArrayList.size(); i++) {
                    Log.e(TAG,"Key :: "+payload.getNotificationId()+"_"+i);
                    bitmapArrayList.add(NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(payload.getNotificationId()+"_"+i));
                }
                Log.e(TAG,"bitmapArrayList.size() :: "+bitmapArrayList.size());
                int animatedBannerImageViewId = getViewId("qg_full_content_view_animation_image");
                // animatedPosition must be below the list size. The runnable in
                // postDelayedAnimatedBanner wraps it to 0 once it reaches the size.
                rv.setImageViewBitmap(animatedBannerImageViewId, bitmapArrayList.get(animatedPosition));

                // The interval is a decimal string used as milliseconds. A non-numeric value
                // throws into the outer catch after the image is set but before any frame is
                // scheduled or content set.
                long refreshInterval  = Long.parseLong(payload.getRefreshInterval());
                // Each display of an animated_banner schedules the next frame, and each frame
                // redisplays and schedules again. The cycle continues until handler messages with
                // this notification id are removed.
                postDelayedAnimatedBanner(refreshInterval, bitmapArrayList, animatedPosition);
                // The content is set here and again below, after the icon, text and colour steps
                // have changed the same rv.
                builder.setContent(rv);
            }

            // These icon, title and message steps run for every layout type, on whichever layout
            // rv now holds. getViewId returns 0 for an id the resources lack.
            int iconHeaderViewID = getViewId("icon");
            if(!payload.getSmallIconName().equals("")){
                Log.e("in remote view---2", "small icon found");
                rv.setImageViewResource(iconHeaderViewID, getDrawable(context, payload.getSmallIconName(), payload.getSmallIconType()));
            }else {
                Log.e("in remote view---2", "small icon not found");
                rv.setImageViewResource(iconHeaderViewID, ViewUtil.getResId(context, "ic_launcher", "drawable"));
            }

            int titleHeaderViewID = getViewId("title");
            rv.setTextViewText(titleHeaderViewID, payload.getTitle());
            int bodyHeaderViewID = getViewId("message");
            rv.setTextViewText(bodyHeaderViewID, payload.getMessage());
            // The same version split as the two-argument overload: dark text from Lollipop on,
            // white before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rv.setTextColor(titleHeaderViewID, Color.parseColor("black"));
                rv.setTextColor(bodyHeaderViewID, Color.parseColor("darkgray"));
            } else {
                rv.setTextColor(titleHeaderViewID, Color.parseColor("white"));
                rv.setTextColor(bodyHeaderViewID, Color.parseColor("white"));
            }
            // A non-empty value goes through Color.parseColor, which accepts "#RRGGBB",
            // "#AARRGGBB" or a known colour name. A value it rejects throws into the outer catch.
            // For slider, basic and carousel layouts no content view has been set at that point.
            String pushBgColor = payload.getPushBgColor();
            if (pushBgColor.length()>0)
            {
                // setInt calls setBackgroundColor on the header_style view when the notification
                // is shown.
                rv.setInt(getViewId("header_style"), "setBackgroundColor", Color.parseColor(pushBgColor));
            } else {
                rv.setInt(getViewId("header_style"), "setBackgroundColor", Color.WHITE);
            }
            // The last setContent wins, so the builder gets rv with every step above applied.
            builder.setContent(rv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the next animated banner frame after refreshInterval milliseconds on the main
     * looper. The runnable moves from pos to the next frame, wrapping at the end. With 3 bitmaps,
     * pos 2 gives 0. It stores that in animatedPosition and redisplays through
     * startDisplayNotification as a repost.
     */
    private void postDelayedAnimatedBanner(long refreshInterval, final ArrayList<Bitmap> bitmapArrayList, final int pos) {
        // Posted with the notification id as its what, so FCMAnalyticsBroadcastReceiver stops
        // this banner's frames alone.
        Message frame = Message.obtain(handler, new Runnable() {
            @Override
            public void run() {
                Log.e("Handler pos!! ", "" + pos);
                // The captured pos is the frame just shown. pos + 1 reaching the list size wraps
                // to the first frame.
                int position = pos + 1;
                if (position >= bitmapArrayList.size()) {
                    position = 0;
                }
                Log.d("Handler position!! ", "" + position);
                animatedPosition = position;
                // Reposting with isNewNotification false keeps each frame silent. The payload is
                // this instance's field, and the index 0 is unused by the animated_banner content
                // path.
                startDisplayNotification(context,payload.getNotificationId(), false, 0, payload);
            }
        });
        // Setting what after obtain is enough, since the message is not queued until the next
        // line.
        frame.what = payload.getNotificationId();
        // The delay is relative to now on the shared main-looper handler.
        handler.sendMessageDelayed(frame, refreshInterval);
    }

    private void emptyHelper(String s, Builder builder) {
    }

    /**
     * Builds the expanded view for animation display types. "carousel_text" uses qg_carousel_v2
     * with per-slot captions. Other layouts use qg_slider_or_carousel with either one slider slot
     * or two carousel slots. Each slot gets an image and a click intent for its image group.
     * Next/prev buttons carrying index ± 1 are added, and showNotification posts the result. Any
     * Throwable is printed, and nothing is posted for this call.
     */
    private void setSliderOrCarousel(Builder builder, NotificationPayload payload,int index, boolean isNewNotification) {
        try {
            RemoteViews rv = null;
            String layoutType = payload.getlayoutType();

            boolean isCarouselText = false;
            int qg_title_c = 0;
            int qg_msg_c = 0;
            int appiconViewID1 = 0;
            appiconViewID1 = getViewId("qg_slider_or_carousel_app_icon");
            // The carousel_text layout hides its app-icon container. Its title, message and icon
            // are not set here; only per-slot captions are filled below.
            if (layoutType.equalsIgnoreCase("carousel_text")) {
                isCarouselText = true;
                try {
                    // If the layout is missing, rv stays null and the next call throws into the
                    // outer catch.
                    rv = new RemoteViews(context.getPackageName(), getResourceID("qg_carousel_v2","layout"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rv.setViewVisibility(getViewId("qg_carousel_v2_app_icon_container"), View.GONE);
            } else {
                try {
                    rv = new RemoteViews(context.getPackageName(), getResourceID("qg_slider_or_carousel","layout"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // All three image containers are hidden first, then only the one or two that the
                // layout type needs are shown.
                rv.setViewVisibility(getViewId("qg_slider"),View.GONE);
                rv.setViewVisibility(getViewId("qg_carousel"),View.GONE);
                rv.setViewVisibility(getViewId("qg_carousel_center_croped"),View.GONE);
                // "slider" shows the single slider view. Any other layout type here shows both
                // carousel containers.
                if(layoutType.equalsIgnoreCase("slider"))
                {
                    rv.setViewVisibility(getViewId("qg_slider"),View.VISIBLE);
                }else {
                    rv.setViewVisibility(getViewId("qg_carousel"),View.VISIBLE);
                    rv.setViewVisibility(getViewId("qg_carousel_center_croped"),View.VISIBLE);
                }
                // These ids are set only on this non-carousel_text path. The slider-only title
                // step below depends on them being non-zero.
                qg_title_c = getViewId("qg_title");
                qg_msg_c = getViewId("qg_message");
                appiconViewID1 = getViewId("qg_slider_or_carousel_app_icon");
                rv.setTextViewText(qg_title_c, payload.getTitle());
                rv.setTextViewText(qg_msg_c, payload.getMessage());
                // Before Lollipop only the text turns white. From Lollipop on, the full-content
                // background colour is set instead, white when the payload gives none.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    rv.setTextColor(qg_title_c, Color.WHITE);
                    rv.setTextColor(qg_msg_c, Color.WHITE);
                }else{
                    int qg_notification_image_full_content_view = getViewId("qg_notification_image_full_content_view");

                    String pushBgColor1 = payload.getPushBgColor();
                    if (pushBgColor1.length()>0)
                    {
                        rv.setInt(qg_notification_image_full_content_view, "setBackgroundColor", Color.parseColor(pushBgColor1));
                    } else {
                        rv.setInt(qg_notification_image_full_content_view, "setBackgroundColor", Color.WHITE);
                    }
                }
                // The same icon rule as the collapsed views: an empty name uses ic_launcher,
                // otherwise getDrawable resolves it.
                if (!payload.getSmallIconName().equals("")) {
                    Log.d("Slider/Carousel - 111","Small Icon Found");
                    rv.setImageViewResource(appiconViewID1, getDrawable(context, payload.getSmallIconName(), payload.getSmallIconType()));
                } else {
                    Log.d("Slider/Carousel - 111","Small Icon not Found");
                    rv.setImageViewResource(appiconViewID1, ViewUtil.getResId(context, "ic_launcher", "drawable"));
                }

            }
            // The number of slot view ids sets how many image groups the loop shows: one for a
            // slider and two for any carousel.
            int[] slider_or_carousel_keys;
            if(layoutType.equalsIgnoreCase("slider"))
            {
                slider_or_carousel_keys = new int[]{getViewId("qg_slider")};
            }
            else {

                slider_or_carousel_keys = new int[2];

                // Only the chosen pair of carousel image views is made visible, so the slot ids
                // below always point at visible views.
                if(!useDefaultCarouselViews){
                    slider_or_carousel_keys[0] = getViewId("qg_carousel_0_center_croped");
                    slider_or_carousel_keys[1] = getViewId("qg_carousel_1_center_croped");
                    rv.setViewVisibility(getViewId("qg_carousel_0"),View.GONE);
                    rv.setViewVisibility(getViewId("qg_carousel_1"),View.GONE);
                    rv.setViewVisibility(getViewId("qg_carousel_0_center_croped"),View.VISIBLE);
                    rv.setViewVisibility(getViewId("qg_carousel_1_center_croped"),View.VISIBLE);
                }else{
                    slider_or_carousel_keys[0] = getViewId("qg_carousel_0");
                    slider_or_carousel_keys[1] = getViewId("qg_carousel_1");
                    rv.setViewVisibility(getViewId("qg_carousel_0_center_croped"),View.GONE);
                    rv.setViewVisibility(getViewId("qg_carousel_1_center_croped"),View.GONE);
                    rv.setViewVisibility(getViewId("qg_carousel_0"),View.VISIBLE);
                    rv.setViewVisibility(getViewId("qg_carousel_1"),View.VISIBLE);
                }
            }
            Bundle extras = null;
            if (payload.getImages() != null) {
                extras = new Bundle();
            }

            // The image group list must be non-null and non-empty. get on it throws otherwise, and
            // the outer catch skips the post.
            final ArrayList<NotificationImageGroup> groupArrayList = payload.getImages();

            // Slot 1 shows the group after index, and index is put back before the next pass. For
            // example, with 3 groups and index 2, slot 0 shows group 2, slot 1 uses index 3, and
            // getIndex wraps that to group 0.
            for (int i = 0; i < slider_or_carousel_keys.length; i++) {
                if(i == 1){
                    index++;
                }
                // getIndex maps index into the list's range before the lookup.
                final NotificationImageGroup notificationImageGroup = groupArrayList.get(getIndex(index, groupArrayList));



                Bitmap bitmapResponse = null;
                if(layoutType.equalsIgnoreCase("slider")){
                    if(useDefaultCarouselViews){

                        // The slider and carousel branches fetch the same way. getImageBitmap
                        // wraps the index again when it builds its cache key.
                        bitmapResponse = getImageBitmap(context, payload,index);
                    } else {
                        bitmapResponse = getImageBitmap(context, payload,index);
                    }
                }else {
                    bitmapResponse = getImageBitmap(context, payload,index);
                }
                // Each slot's click opens its own group's deep link, not the payload-level one.
                String deeplink = notificationImageGroup.getDeeplink();

                // Each slot opens its own entry's deep link under its own request code (id+50+i).
                PendingIntent slider_or_carousel_pendingIntent = "external".equalsIgnoreCase(notificationImageGroup.getDeepLinkType())
                        ? createPendingIntentForPushDeepLink(payload.getNotificationId(), payload.getNotificationMessageId(), deeplink, "slider_or_carousel", payload.getNotificationId() + 50 + i)
                        : createPendingIntentForPushOpen(payload.getNotificationId(), payload.getNotificationMessageId(), deeplink, "slider_or_carousel", payload.getNotificationId() + 50 + i);
                // A null bitmap is allowed here and leaves that slot blank.
                rv.setImageViewBitmap(slider_or_carousel_keys[i], bitmapResponse);
                // Clicking a slot image fires only that slot's intent, not the notification's
                // content intent.
                rv.setOnClickPendingIntent(slider_or_carousel_keys[i], slider_or_carousel_pendingIntent);


                // Applies only to the slider layout, and only when both text ids were found. The
                // title and message are written again only when both are non-empty.
                if( qg_title_c != 0 && qg_msg_c != 0 && "slider".equalsIgnoreCase(layoutType)) {
                    String title_c = payload.getTitle();
                    String msg_c = payload.getMessage();
                    if(!title_c.isEmpty() && !msg_c.isEmpty()) {
                        rv.setTextViewText(qg_title_c, title_c);
                        rv.setTextViewText(qg_msg_c, msg_c);
                    }

                }
                String id = "qg_line";



                // Undoes the increment made for slot 1, so the next and prev buttons below are
                // built from the caller's index.
                if(i == 1){
                    index--;
                }

                // Caption rules per slot. When title and text are both non-empty, the combined
                // line is shown and the single-field rows are skipped. Otherwise the combined line
                // and qg_carousel_caption_layout are hidden, and a non-empty title shows the
                // title-only row, else a non-empty text shows the message-only row. For example,
                // title "Sale" with empty text shows the title-only row.
                if(isCarouselText){

                    // hiding all the line with title and message layout
                    rv.setViewVisibility(getViewId(id + i +"_with_title_only"), View.GONE);
                    rv.setViewVisibility(getViewId(id + i +"_with_message_only"), View.GONE);
                    rv.setViewVisibility(getViewId(id + i), View.GONE);

                    /* if title and text for carousel is not null then setting line visible and setting
                    title and text value in further below steps */
                    if(notificationImageGroup.getTitle() != null && notificationImageGroup.getText() != null ) {
                        // if either title or text value for carousel is empty then hiding the banner layout
                        if (notificationImageGroup.getTitle().length() > 0
                                && notificationImageGroup.getText().length() > 0) {
                            rv.setViewVisibility(getViewId(id + i), View.VISIBLE);
                            rv.setTextViewText(getViewId("qg_title" + i), notificationImageGroup.getTitle());
                            rv.setTextViewText(getViewId("qg_message" + i), notificationImageGroup.getText());
                            // continue skips the title-only and message-only handling, so the
                            // combined line is the only caption shown for this slot.
                            continue;
                        }
                        else{
                            rv.setViewVisibility(getViewId(id + i), View.GONE);
                            // qg_carousel_caption_layout is one view id, not one per slot, so
                            // hiding it here affects the whole view even if the other slot has
                            // both fields.
                            rv.setViewVisibility(getViewId("qg_carousel_caption_layout"), View.GONE);
                        }
                    } else{
                        rv.setViewVisibility(getViewId(id + i), View.GONE);
                        rv.setViewVisibility(getViewId("qg_carousel_caption_layout"), View.GONE);
                    }

                    /* title value for banner not empty and title layout visible and message layout gone, Else checking further below
                    if message value is not empty, and making message layout visible and title layout gone else both hiding.
                    */
                    if(notificationImageGroup.getTitle() != null && notificationImageGroup.getTitle().length() > 0){
                        rv.setViewVisibility(getViewId(id + i +"_with_title_only"), View.VISIBLE);
                        rv.setTextViewText(getViewId("qg_title" +i+"_only"), notificationImageGroup.getTitle());
                    }
                    else{
                        rv.setViewVisibility(getViewId(id + i +"_with_title_only"), View.GONE);
                        // if message value is empty hiding further steps
                        if(notificationImageGroup.getText() != null && notificationImageGroup.getText().length() > 0) {
                            rv.setViewVisibility(getViewId(id + i +"_with_message_only"), View.VISIBLE);
                            rv.setTextViewText(getViewId("qg_message" +i+"_only"), notificationImageGroup.getText());
                        }
                        else{
                            rv.setViewVisibility(getViewId(id + i +"_with_message_only"), View.GONE);
                        }
                    }
                }
            }


            // The buttons carry the neighbouring indexes. With index 0, next gets 1 and prev gets
            // -1.
            setButtonClick(rv, payload, "next", index+1);
            setButtonClick(rv, payload, "prev", index-1);
            // The view passed here becomes the expanded content. The collapsed content from
            // setDataInRemoteView stays as it was set.
            showNotification(builder, rv, payload,isNewNotification);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Wraps the index past the last image group: with 3 groups, index 3 wraps to 0.
     * FCMAnalyticsBroadcastReceiver wraps a prev below 0 to the last group.
     */
    private int getIndex(int pos, ArrayList<NotificationImageGroup>groupArrayList) {
        // With 3 groups, 0, 1 and 2 map to themselves, 3 maps to 0 and 5 maps to 0. A negative pos
        // is below the size and maps to its absolute value, so -1 gives 1. An empty list gives 0.
        int position = 0;
        if (pos < groupArrayList.size()) {
            position = Math.abs(pos);
        }
        if (pos == groupArrayList.size()) {
            position = 0;
        }
        return position;
    }

    /**
     * Pairs the button's arrow icon with its broadcast intent on the view named by nextOrPrev
     * itself, "next" or "prev".
     */
    private void setButtonClick(RemoteViews remoteViews, NotificationPayload payload, String nextOrPrev,int index) {
        PendingIntent pendingIntent= getPendingIntentForButton(payload.getNotificationId(),nextOrPrev,index);
        setClickOnRemoteView(remoteViews, pendingIntent,nextOrPrev);
    }

    private PendingIntent getPendingIntentForButton(int notificationid, String nextOrPrev,int index) {
        Bundle bundle = new Bundle();
        return createPendingIntentForRightLeft(notificationid, bundle,nextOrPrev,index);
    }

    /**
     * The receiver gets the notification id, the target index, the button name, push_type
     * "buttons_click" and the FCM JSON. Next and prev use different request-code offsets, so the
     * two buttons keep separate PendingIntents with their own indexes.
     */
    private PendingIntent createPendingIntentForRightLeft(int notificationid, Bundle bundle,String nextOrPrev, int index) {
        Intent intent = new Intent(context,FCMAnalyticsBroadcastReceiver.class);
        bundle.putInt(AppConstants.NOTIFICATION_ID, notificationid);
        bundle.putInt(AppConstants.INDEX, index);
        bundle.putString("button", nextOrPrev);
        bundle.putString("push_type", "buttons_click");
        bundle.putString("FCM_JSON_PAYLOAD", strFcmPushPayload);
        intent.putExtra("INTENT_IDENTIFIER", bundle);
        final int piIntentID;
        // The comparison ignores case, and any value other than "next" is treated as prev.
        if (nextOrPrev.equalsIgnoreCase("next")) {
            piIntentID = notificationid + AppConstants.NEXT_BUTTON;
        }
        else {
            piIntentID = notificationid + AppConstants.PREV_BUTTON;
        }
        // FLAG_UPDATE_CURRENT refreshes the extras on each render, so after a repost the button
        // carries the new index.
        return PendingIntent.getBroadcast(context, piIntentID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setClickOnRemoteView(RemoteViews remoteViews, PendingIntent pendingIntent,String nextOrPrev) {
        // The view id has the same name as the button string, so only "next" and "prev" find a
        // view. Any other name gives 0.
        int i = getViewId(nextOrPrev);
        if (nextOrPrev.equalsIgnoreCase("next")) {
            // The next button shows the right_r drawable and the prev button left_l, both looked
            // up in this app's resources.
            remoteViews.setImageViewResource(i, ViewUtil.getResId(context, "right_r", "drawable"));
        } else {
            remoteViews.setImageViewResource(i, ViewUtil.getResId(context, "left_l", "drawable"));
        }
        remoteViews.setOnClickPendingIntent(i, pendingIntent);
    }

    /**
     * Builds the dismissal broadcast. Its bundle holds the notification id, a "delete" marker, the
     * push type, the message id and the FCM JSON.
     */
    private PendingIntent createDeleteIntent(int notificationId, String notificationMessageId, String pushType) {
        Intent deleteIntent = new Intent(context, FCMAnalyticsBroadcastReceiver.class);
        Bundle pushDelBundle = new Bundle();
        pushDelBundle.putInt(AppConstants.NOTIFICATION_ID, notificationId);
        pushDelBundle.putString("delete", "delete");
        pushDelBundle.putString("push_type", pushType);
        pushDelBundle.putString("MESSAGE_ID", notificationMessageId);
        pushDelBundle.putString("FCM_JSON_PAYLOAD", strFcmPushPayload);

        // The action string sets delete broadcasts apart from open broadcasts, which use a
        // different action.
        deleteIntent.setAction("in.co.cc.nsdk.fcm.intent.DELETE");
        deleteIntent.putExtra("INTENT_IDENTIFIER", pushDelBundle);
        // Request codes are offset from the notification id: +10 delete, +11 open, +20 deep link,
        // +30 next, +40 prev, +50 and +51 the carousel slots. PendingIntent treats intents that
        // differ only in extras as equal, so with FLAG_UPDATE_CURRENT a shared code gives one
        // PendingIntent whose extras the last caller overwrites.
        return PendingIntent.getBroadcast(context, notificationId + AppConstants.DELETE_ID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPendingIntent(String deeplink, Bundle bundle, int notificationId) {
        if (deeplink != null && deeplink.equals(""))
            deeplink = GeneralUtil.getLauncherClassName(context);
        bundle.putString(AppConstants.DEEP_LINK, deeplink);
        bundle.putInt(AppConstants.NOTIFICATION_ID, notificationId);
        bundle.putString("push_type", "image_deeplink");
        bundle.putString("FCM_JSON_PAYLOAD", strFcmPushPayload);
        return createPendingIntentForDeepLink(notificationId, bundle);
    }

    private PendingIntent createPendingIntentForDeepLink(int notificationId, Bundle bundle) {
        Intent intent = new Intent(context,FCMAnalyticsBroadcastReceiver.class);
        intent.putExtra("INTENT_IDENTIFIER", bundle);
        return PendingIntent.getBroadcast(context, notificationId + AppConstants.IMAGE_DEEPLINK_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The in-app open variant: open_type "native", with value as the endpoint. The caller picks
     * the request code, so content taps and each carousel slot get separate PendingIntents.
     */
    private PendingIntent createPendingIntentForPushOpen(int notificationId, String notificationMessageId, String value, String pushType, int requestCode) {
        Intent openIntent = new Intent(context, FCMAnalyticsBroadcastReceiver.class);
        Bundle pushOpenBundle = new Bundle();
        pushOpenBundle.putInt(AppConstants.NOTIFICATION_ID, notificationId);
        pushOpenBundle.putString("open", "open");
        pushOpenBundle.putString("push_type", pushType);
        pushOpenBundle.putString("open_endpoint", value);
        pushOpenBundle.putString("open_type", "native");
        pushOpenBundle.putString("MESSAGE_ID", notificationMessageId);
        pushOpenBundle.putString("FCM_JSON_PAYLOAD", strFcmPushPayload);
        // Open broadcasts share this action. The receiver tells native from external by the
        // open_type extra.
        openIntent.setAction("in.co.cc.nsdk.fcm.intent.OPEN");
        openIntent.putExtra("INTENT_IDENTIFIER", pushOpenBundle);
        return PendingIntent.getBroadcast(context, requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Identical to the native variant except that open_type is "external", so the endpoint is
     * treated as an outside link by whatever reads the bundle.
     */
    private PendingIntent createPendingIntentForPushDeepLink(int notificationId, String notificationMessageId, String value, String pushType, int requestCode) {
        Intent openIntent = new Intent(context, FCMAnalyticsBroadcastReceiver.class);

        Bundle pushOpenBundle = new Bundle();
        pushOpenBundle.putInt(AppConstants.NOTIFICATION_ID, notificationId);
        pushOpenBundle.putString("open", "open");
        pushOpenBundle.putString("push_type", pushType);
        pushOpenBundle.putString("open_endpoint", value);
        pushOpenBundle.putString("open_type", "external");
        pushOpenBundle.putString("MESSAGE_ID", notificationMessageId);
        pushOpenBundle.putString("FCM_JSON_PAYLOAD", strFcmPushPayload);

        openIntent.setAction("in.co.cc.nsdk.fcm.intent.OPEN");
        openIntent.putExtra("INTENT_IDENTIFIER", pushOpenBundle);
        return PendingIntent.getBroadcast(context, requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Looks the name up in this app's own package. getIdentifier returns 0 for an unknown name,
     * which is turned into an exception naming it.
     */
    private int getResourceID(String identifier, String type) throws Exception {
        int identifierId = context.getResources().getIdentifier(identifier, type, context.getPackageName());
        if (identifierId == 0) {
            throw new Exception("Identifier not found for " + identifier);
        }
        return identifierId;

    }

    /**
     * Turns a missing view id into 0 after printing the trace. The RemoteViews calls then receive
     * id 0 rather than failing here.
     */
    private int getViewId(final String filename) {
        try {
            return getResourceID(filename, "id");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Assert throws AssertionFailedError on a null context or name. As in
     * GeneralUtil.getResourceIdFromDecoration, type DRAWABLE (any case) names a drawable and any
     * other type (DEFAULT, URL, FILE) gives ic_launcher_push. A drawable that cannot be found
     * yields 0.
     */
    private int getDrawable(Context context, String drawable, String type) {
        Assert.assertNotNull(context);
        Assert.assertNotNull(drawable);
        return context.getResources().getIdentifier("DRAWABLE".equalsIgnoreCase(type) ? drawable : "ic_launcher_push", "drawable", context.getPackageName());
    }

    /**
     * Sets the basic fields every display type needs before its own branch runs: title, text,
     * auto-cancel, small and large icons, and possibly a big picture.
     */
    private void setTitleAndMessage(Builder notificationBuilder, String title, String text, NotificationPayload payload) {
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setAutoCancel(true);
        // The named small icon is used only when both its name and type are non-empty. Otherwise
        // ic_launcher_push is the small icon.
        if(!payload.getSmallIconName().equals("") && !payload.getSmallIconType().equals("")){
            notificationBuilder.setSmallIcon(getDrawable(context, payload.getSmallIconName(), payload.getSmallIconType()));
        }else {
            notificationBuilder.setSmallIcon(ViewUtil.getResId(context, "ic_launcher_push", "drawable"));
        }

        // With a non-empty URL and type, a "URL" type reads the cache. Otherwise, including when
        // either is empty, GeneralUtil decodes from whatever type and value the payload holds.
        if(!payload.getLargeIconURL().equals("") && !payload.getLargeIconType().equals("")) {
            // A URL icon comes from the bitmap cache, keyed by URL, where FcmManager or
            // SchedulePushService stored it; other types are decoded through GeneralUtil.
            if(!payload.getLargeIconType().equalsIgnoreCase("URL")) {
                Log.e(TAG, "Big icon value: "+payload.getLargeIconURL());
                Bitmap bitmapResponse = GeneralUtil.getBitmapFromDecoration(context, payload.getLargeIconType(), payload.getLargeIconURL());
                notificationBuilder.setLargeIcon(bitmapResponse);
            }else{
                // This uses the cache only. A URL not stored there gives a null large icon.
                notificationBuilder.setLargeIcon(NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(payload.getLargeIconURL()));
            }
        } else{
            Bitmap bitmapResponse = GeneralUtil.getBitmapFromDecoration(context, payload.getLargeIconType(), payload.getLargeIconURL());
            notificationBuilder.setLargeIcon(bitmapResponse);
        }

        // Needs a non-empty big icon URL, a non-empty large icon type and a display type other
        // than TEXT. Branches that call setStyle later replace this style.
        if(!payload.getBigIconURL().equals("") && !payload.getLargeIconType().equals("") && !payload.getDisplayType().equalsIgnoreCase("TEXT")) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(payload.getBigIconType().equalsIgnoreCase("URL")
                    ? NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(payload.getBigIconURL())
                    : GeneralUtil.getBitmapFromDecoration(context, payload.getBigIconType(), payload.getBigIconURL())));
        }
    }


    /**
     * Posts the slider or carousel notification with rv as its expanded view. For a "custom" sound
     * the file is used if already downloaded, or downloaded first with the post made when the
     * download ends. Other types post at once. Only new notifications get a sound. animated_banner
     * is not in the list below, so that type gets no expanded view.
     */
    private void showNotification(NotificationCompat.Builder builder, RemoteViews rv, NotificationPayload payload, boolean isNewNotification) {
        if(soundType.equalsIgnoreCase("custom")){
            // The same derivation as in startDisplayNotification: the last URL segment split into
            // file name and extension. For example, ".../ping.mp3" gives "ping" and ".mp3".
            String name = soundValue.substring(soundValue.lastIndexOf("/")+1, soundValue.length());
            String[] nameUrls = name.split("\\.");
            Log.e(TAG, "File name :: "+name+"  &&  nameUrls.length :: "+nameUrls.length);
            for(int i=0; i<nameUrls.length; i++){
                Log.e(TAG, "nameUrls["+i+"] :: "+nameUrls[i]);
            }
            String strFileName = nameUrls[0];
            String extension = "."+nameUrls[1];
            // An already downloaded file is posted immediately, with its path as the sound for new
            // notifications.
            if(GeneralUtil.checkFileExist(strFileName, extension)){
                if (Environment.getExternalStorageState() == null) {
                    defaultSoundUri = Uri.fromFile( new File(Environment.getDataDirectory() + "/download/"+strFileName+extension));
                }else {
                    defaultSoundUri = Uri.fromFile( new File(Environment.getExternalStorageDirectory() + "/download/"+strFileName+extension));
                }
                Log.e(TAG, " .....File exists....File path :: "+defaultSoundUri);
                if(isNewNotification){
                    if(soundType!=null){
                        if(!soundType.equalsIgnoreCase("none")){
                            builder.setSound(defaultSoundUri);
                        }
                    }else {
                        builder.setSound(defaultSoundUri);
                    }
                }
                // build() runs before bigContentView is set, so the expanded view is put on the
                // built Notification object directly.
                Notification notification = builder.build();
                // ICE_CREAM_SANDWICH_MR1 is API 15, so the expanded view is attached from API 16
                // on. The display type is matched ignoring case.
                if (isAnyOf(payload.getDisplayType(), "carousel", "slider", "animation") && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    notification.bigContentView  = rv;
                }
                // Posting under the notification id replaces any earlier post, including one made
                // through NotificationManager in startDisplayNotification.
                NotificationManagerCompat.from(context).notify(payload.getNotificationId(), notification);
            }else {
                Log.e(TAG, "GameName: " + strFileName+"  &&  Download url :: "+soundValue);
                try {
                    // The same download setup as in startDisplayNotification: public Downloads,
                    // file name lower-cased in the English locale, visible system download
                    // notification.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soundValue.trim()));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strFileName.toLowerCase(Locale.ENGLISH) + extension);
                    final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    final long downloadId = manager.enqueue(request);

                    // This thread polls until the download succeeds or fails and posts from there.
                    // rv, builder and isNewNotification are captured from this call.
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
                                int bytes_downloaded = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int bytes_total = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                // Pending, running and paused statuses keep the loop going.
                                // Success or failure ends it on this pass.
                                if (failed || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                    downloading = false;
                                }
                                final double dl_progress = failed ? 100 : ((bytes_downloaded * 100) / bytes_total);
                                // Posts once, on the pass that ends the loop, with the expanded
                                // view attached as in the immediate branch.
                                if (Math.abs(dl_progress) >= 100 && !downloading) {
                                    Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");
                                    if(isNewNotification){
                                        if(soundType!=null){
                                            if(!soundType.equalsIgnoreCase("none")){
                                                builder.setSound(defaultSoundUri);
                                            }
                                        }else {
                                            builder.setSound(defaultSoundUri);
                                        }
                                    }
                                    Notification notification = builder.build();
                                    if (isAnyOf(payload.getDisplayType(), "carousel", "slider", "animation") && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        notification.bigContentView  = rv;
                                    }
                                    NotificationManagerCompat.from(context).notify(payload.getNotificationId(), notification);
                                }
                                // Check if sd card is present or not
                                if (Environment.getExternalStorageState() == null) {
                                    //No SD Card
                                    defaultSoundUri = Uri.fromFile( new File(Environment.getDataDirectory() + "/download/"+strFileName+extension));
                                }else {
                                    defaultSoundUri = Uri.fromFile( new File(Environment.getExternalStorageDirectory() + "/download/"+strFileName+extension));
                                }
                                cursor.close();
                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    // If the request cannot be built or enqueued, the slider or carousel is not
                    // posted for this call.
                    System.out.println("Exception while downloading..." + ex.getMessage());
                }
            }
        }else {
            // Types other than "custom" post at once. A new notification gets the URI chosen in
            // startDisplayNotification, and a repost with isNewNotification false gets no sound.
            Log.e(TAG, " 7777.....Sound file path :: "+defaultSoundUri);
            if(isNewNotification){
                builder.setSound(defaultSoundUri);
            }
            Notification notification = builder.build();
            if (isAnyOf(payload.getDisplayType(), "carousel", "slider", "animation") && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                notification.bigContentView  = rv;
            }
            NotificationManagerCompat.from(context).notify(payload.getNotificationId(), notification);
        }

    }


    /**
     * Adds one button per action with non-empty text. Each opens an activity through a ONE_SHOT
     * PendingIntent whose request code is the action's position in the list. A colour applies to
     * the whole notification, so the last coloured action sets it. The icon is 0, so the buttons
     * have no icon.
     */
    private void setAction(NotificationPayload payload, Builder builder) {
        for (int j = 0; j < payload.getActions().size(); j++) {
            Action action = payload.getActions().get(j);
            if(!action.getText().isEmpty()){
                // The target activity or link comes from the action's own deep-link type and
                // value.
                Intent actionIntent = setDeepLink(action);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, j, actionIntent, PendingIntent.FLAG_ONE_SHOT);
                int icon = 0;
                if(!action.getColor().isEmpty()){
                    // parseColor accepts "#RRGGBB" forms and known names. A value it rejects
                    // throws out of this method.
                    builder.setColor(Color.parseColor(action.getColor()))
                            .addAction(icon,action.getText(),pendingIntent);
                }
                else{
                    builder.addAction(icon,action.getText(),pendingIntent);
                }
            }
        }
    }

    /**
     * "native" opens the activity chosen by openDefaultClass for the value and clears the stack
     * above it. "external" views the value as a URI in a new task. Any other type opens the
     * default class with an empty value. A null type returns null.
     */
    private Intent setDeepLink(Action action) {
        Intent actionIntent = null;
        String strActionDeepLinkType = action.getDeepLinkType();
        String strActionDeepLinkValue = action.getDeepLinkValue();
        if (strActionDeepLinkType != null) {
            if (strActionDeepLinkType.equalsIgnoreCase("native")) {
                actionIntent = new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context, strActionDeepLinkValue));
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (strActionDeepLinkType.equalsIgnoreCase("external")) {
                // Intent.ACTION_VIEW lets the system pick an app for the URI.
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strActionDeepLinkValue));
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                actionIntent = new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context, ""));
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        return actionIntent;
    }

    private PendingIntent actionPendingIntent(NotificationPayload payload, Action action, Bundle bundle, int index) {
        String displayactionText = action.getText();
        String deepLinkType = action.getDeepLinkType();
        String deeplink = action.getDeepLinkValue();
        if (!displayactionText.equals("")) {
            bundle.putString("displayText", displayactionText);
            bundle.putString(AppConstants.DEEP_LINK, deeplink);
            bundle.putString("deeplinkType", deepLinkType);
            bundle.putInt(AppConstants.NOTIFICATION_ID, payload.getNotificationId());
        }

        return getPendingIntent("actionClicked", payload.getNotificationId(), bundle, index);
    }

    private PendingIntent getPendingIntent(String s, int notificationId, Bundle bundle, int index) {
        Intent intent = new Intent(context,FCMAnalyticsBroadcastReceiver.class);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Case-insensitive membership test; a null type matches nothing.
     */
    private static boolean isAnyOf(String type, String... types) {
        for (int i = 0; i < types.length; i++) {
            if (type != null && type.equalsIgnoreCase(types[i])) {
                return true;
            }
        }
        return false;
    }

    private void openDownloadDialog(String url, final String strGameName, final String packageName) {
        Log.e(TAG, "GameName: " + strGameName+"  &&  Download url :: "+url+"  &&  Package Name :: "+packageName);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.trim()));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strGameName.toLowerCase(Locale.ENGLISH) + ".mp3");
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final long downloadId = manager.enqueue(request);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean downloading = true;
                    while (downloading) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        Cursor cursor = manager.query(q);
                        // A cancelled download leaves no row and a failed one ends FAILED: either ends the
                        // wait.
                        boolean failed = !cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
                        int bytes_downloaded = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = failed ? 0 : cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (failed || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false;
                        }
                        final double dl_progress = failed ? 0 : ((bytes_downloaded * 100) / bytes_total);
                        if (Math.abs(dl_progress) >= 100) {
                            Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");
                        }
                        // Check if sd card is present or not
                        if (Environment.getExternalStorageState() == null) {
                            //No SD Card
                            Log.e(TAG, "**************** NO SD CARD ****************");
                            Uri  uri = Uri.fromFile( new File(Environment.getDataDirectory() + "/download/"+"gameops.mp3"));
                            Log.e(TAG, "File uri :: "+uri.toString());
                            defaultSoundUri = uri;
                        }else {
                            Log.e(TAG, "**************** SD CARD FOUND ****************");
                            Uri  uri = Uri.fromFile( new File(Environment.getExternalStorageDirectory() + "/download/"+"gameops.mp3"));
                            Log.e(TAG, "File uri :: "+uri.toString());
                            defaultSoundUri = uri;
                        }
                        cursor.close();
                    }
                }
            }).start();
        } catch (Exception ex) {
            System.out.println("Exception while downloading..." + ex.getMessage());
        }
    }
}
