/*
 * Moves SDK settings between a parsed remote JSON, two SharedPreferences files and
 * DefaultManager's static fields. setPreferences copies values from the JSON sections adParams,
 * wePageParams and fillerParams.appNext into the static fields and into the ZWE or publisher file,
 * then starts background downloads of the font and three icons. initPreferences reads the same
 * keys back into the fields, using each field's current value as the default, and marks
 * DefaultManager initialized. downloadAssets reads the URLs from DefaultManager, so it runs only
 * after setPreferences has assigned them.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceLoader {

    //fetch data from JSON and place it in Shared Preference Editor
    public static boolean setPreferences(JSONObject zweJSON, Context context, String JSONlastModifiedRemote) {
        // A JSONException, or a NumberFormatException from parseInt, jumps past both apply() calls
        // and downloadAssets, so nothing from this pass is persisted and false is returned. Static
        // fields already assigned keep their new values.
        try {
            // We are writing to two shared_pref. file
                    /*#################################
                    we use two files( SharedPreferences)
                    one for json
                    and one for other prefs (publisher context)
                    ##################################*/
            SharedPreferences zweJSONPref = context.getSharedPreferences(DefaultManager.SHARED_PREF_SCOPE, Context.MODE_PRIVATE);
            // Puts are collected in the two editors and only reach the files at the apply calls
            // after the parsing.
            SharedPreferences.Editor zweJSONPrefEditor = zweJSONPref.edit();
            SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
            SharedPreferences.Editor localStoreUpdaterPubPref = localStorePubPref.edit();
            //fetch the DEFAULT values in case that they don't appear in the JSON.
            // Save every value in preferenceEditor
            String sdkVersion = zweJSON.optString("sdkVersion", "1.0");
            // The stored version falls back to DefaultManager.sdkVersion when the ZWE file has
            // none.
            String mExistingPref = zweJSONPref.getString("sdkVersion", DefaultManager.sdkVersion);
            // If this check fails, no value is put in either editor, yet the empty editors are
            // still applied, assets are downloaded from the current field values, and true is
            // returned.
            if (!PreferenceLoader.isSDKCompatible("3.4.0", mExistingPref, sdkVersion)) {
                Log.i(DefaultManager.WELogTag, "SDK not compatible with JSON URL");
            } else {
                // save the remote JSON's last modified date
                zweJSONPrefEditor.putString("JSONUpdatedDate", JSONlastModifiedRemote);

                DefaultManager.sdkVersion = sdkVersion;
                zweJSONPrefEditor.putString("sdkVersion", DefaultManager.sdkVersion);
                // A missing isWEEnabled key yields false here, not the field's default of true.
                // The value is stored as the string "true" or "false", which is why
                // initPreferences reads it with getString and parseBoolean.
                DefaultManager.isWEEnabled = zweJSON.optBoolean("isWEEnabled", false);
                zweJSONPrefEditor.putString("isWEEnabled", String.valueOf(DefaultManager.isWEEnabled));

                // optJSONObject gives null when the section is absent or not an object, and then
                // every field in that section keeps its value.
                JSONObject adParams = zweJSON.optJSONObject("adParams");
                if (adParams != null) {
                    // Unlike the guarded keys, a missing tagUrl overwrites tagURL with "". The
                    // JSON key tagUrl and the preference key tagURL differ in case.
                    DefaultManager.tagURL = adParams.optString("tagUrl", "");
                    zweJSONPrefEditor.putString("tagURL", DefaultManager.tagURL);
                    // isNull is true both for a missing key and for JSON null. The value is read
                    // as a string and parsed, so "6" and 6 both give 6, but "6.5" throws
                    // NumberFormatException and aborts the whole pass.
                    if (!adParams.isNull("startTime")) {
                        DefaultManager.startTime = Integer.parseInt(adParams.getString("startTime"));
                        zweJSONPrefEditor.putInt("startTime", DefaultManager.startTime);
                    }
                    if (!adParams.isNull("endTime")) {
                        DefaultManager.endTime = Integer.parseInt(adParams.getString("endTime"));
                        zweJSONPrefEditor.putInt("endTime", DefaultManager.endTime);
                    }
                    if (!adParams.isNull("DeviceCap")) {
                        DefaultManager.deviceCap = Integer.parseInt(adParams.getString("DeviceCap"));
                        // deviceCap goes to the publisher file, matching the file initPreferences
                        // reads it from.
                        localStoreUpdaterPubPref.putInt("deviceCap", DefaultManager.deviceCap);
                    }
                }

                JSONObject wePageParams = zweJSON.optJSONObject("wePageParams");
                if (wePageParams != null) {
                    if (!wePageParams.isNull("publisherText")) {
                        DefaultManager.publisherText = wePageParams.getString("publisherText");
                        zweJSONPrefEditor.putString("publisherText", DefaultManager.publisherText);
                    }
                    // The JSON key MessageTimer maps to the preference key messageTimer. getInt
                    // throws JSONException when the value cannot be read as a number.
                    if (!wePageParams.isNull("MessageTimer")) {
                        DefaultManager.messageTimer = wePageParams.getInt("MessageTimer");
                        zweJSONPrefEditor.putInt("messageTimer", DefaultManager.messageTimer);
                    }
                    if (!wePageParams.isNull("fontFileLink")) { // if JSON contains key then do below.
                        // This and the three icon URLs below are the values downloadAssets reads
                        // once parsing ends.
                        DefaultManager.fontFileLink = wePageParams.getString("fontFileLink");
                        zweJSONPrefEditor.putString("fontFileLink", DefaultManager.fontFileLink);
                    }
                    if (!wePageParams.isNull("replayIcon")) {
                        DefaultManager.replayIcon = wePageParams.getString("replayIcon");
                        zweJSONPrefEditor.putString("replayIcon", DefaultManager.replayIcon);
                    }
                    if (!wePageParams.isNull("closeIcon")) {
                        DefaultManager.closeIcon = wePageParams.getString("closeIcon");
                        zweJSONPrefEditor.putString("closeIcon", DefaultManager.closeIcon);
                    }
                    if (!wePageParams.isNull("submitIcon")) {
                        DefaultManager.submitIcon = wePageParams.getString("submitIcon");
                        zweJSONPrefEditor.putString("submitIcon", DefaultManager.submitIcon);
                    }
                    if (!wePageParams.isNull("layoutBackgroundColor")) {
                        // The colour strings are stored as given, with no format check.
                        DefaultManager.layoutBackgroundColor = wePageParams.getString("layoutBackgroundColor");
                        zweJSONPrefEditor.putString("layoutBackgroundColor", DefaultManager.layoutBackgroundColor);
                    }
                    if (!wePageParams.isNull("qTextColor")) {
                        DefaultManager.qTextColor = wePageParams.getString("qTextColor");
                        zweJSONPrefEditor.putString("qTextColor", DefaultManager.qTextColor);
                    }
                    if (!wePageParams.isNull("aTextColor")) {
                        DefaultManager.aTextColor = wePageParams.getString("aTextColor");
                        zweJSONPrefEditor.putString("aTextColor", DefaultManager.aTextColor);
                    }

                    if (!wePageParams.isNull("maxAttemptCounter")) {
                        DefaultManager.maxAttemptCounter = wePageParams.getInt("maxAttemptCounter");
                        zweJSONPrefEditor.putInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);
                    }
                    if (!wePageParams.isNull("charCountToVerify")) {
                        DefaultManager.charCountToVerify = wePageParams.getInt("charCountToVerify");
                        zweJSONPrefEditor.putInt("charCountToVerify", DefaultManager.charCountToVerify);
                    }
                    if (!wePageParams.isNull("acceptedCharSet")) {
                        DefaultManager.acceptedCharSet = wePageParams.getString("acceptedCharSet");
                        zweJSONPrefEditor.putString("acceptedCharSet", DefaultManager.acceptedCharSet);
                    }
                }
                JSONObject fillerParams = zweJSON.optJSONObject("fillerParams");
                if (fillerParams != null) {
                    JSONObject appNextParams = fillerParams.optJSONObject("appNext");
                    if (appNextParams != null) {
                        // placementId is read from the nested path fillerParams.appNext and stored
                        // in the publisher file.
                        if (!appNextParams.isNull("placementId")) {
                            DefaultManager.appNextPlacementId = appNextParams.getString("placementId");
                            localStoreUpdaterPubPref.putString("appNextPlacementId", DefaultManager.appNextPlacementId);
                        }
                    }

                }

            }
            // apply updates each in-memory preference map at once and writes to disk in the
            // background. The two files are applied separately, so they are not updated as one
            // unit.
            zweJSONPrefEditor.apply();
            localStoreUpdaterPubPref.apply();

            // Runs on the compatible and incompatible paths alike, so downloads use whichever URLs
            // the fields hold now, whether from this JSON or earlier.
            downloadAssets(context);

            return true;

        } catch (JSONException | NumberFormatException ex) {
            // The error is only printed; the caller sees it only as the false return.
            ex.printStackTrace();
        }
        return false;
    }


    //initialize with the 'fetched' preferences from file
    public static boolean initPreferences(Context context) {

        // The same two files that setPreferences writes to.
        SharedPreferences zweJSONPref = context.getSharedPreferences(DefaultManager.SHARED_PREF_SCOPE, Context.MODE_PRIVATE);
        SharedPreferences localStorePubPref = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);

        String mExistingPref = DefaultManager.sdkVersion;
        String sdkVersion = zweJSONPref.getString("sdkVersion", DefaultManager.sdkVersion);
        if (!PreferenceLoader.isSDKCompatible("3.4.0", sdkVersion, mExistingPref)) {
            Log.i(DefaultManager.WELogTag, "SDK not compatible with JSON URL");
        } else {
            //keep the DEFAULT values in case that they don't appear in the preferences.
            DefaultManager.sdkVersion = zweJSONPref.getString("sdkVersion", DefaultManager.sdkVersion);
            // parseBoolean gives false for any stored string other than "true", ignoring case.
            DefaultManager.isWEEnabled = Boolean.parseBoolean(zweJSONPref.getString("isWEEnabled", String.valueOf(DefaultManager.isWEEnabled)));

            DefaultManager.tagURL = zweJSONPref.getString("tagURL", DefaultManager.tagURL);


            // These keys are written with putInt by setPreferences. getInt throws
            // ClassCastException if a key holds another type.
            DefaultManager.startTime = zweJSONPref.getInt("startTime", DefaultManager.startTime);
            DefaultManager.endTime = zweJSONPref.getInt("endTime", DefaultManager.endTime);
            DefaultManager.deviceCap = localStorePubPref.getInt("deviceCap", DefaultManager.deviceCap);

            DefaultManager.publisherText = zweJSONPref.getString("publisherText", DefaultManager.publisherText);
            DefaultManager.messageTimer = zweJSONPref.getInt("messageTimer", DefaultManager.messageTimer);
            DefaultManager.replayIcon = zweJSONPref.getString("replayIcon", DefaultManager.replayIcon);
            // The path keys use the same names that downloadAssets hands to UtilsDownloader.
            DefaultManager.replayIconPath = zweJSONPref.getString("replayIconPath", DefaultManager.replayIconPath);
            DefaultManager.closeIcon = zweJSONPref.getString("closeIcon", DefaultManager.closeIcon);
            DefaultManager.closeIconPath = zweJSONPref.getString("closeIconPath", DefaultManager.closeIconPath);
            DefaultManager.submitIcon = zweJSONPref.getString("submitIcon", DefaultManager.submitIcon);
            DefaultManager.submitIconPath = zweJSONPref.getString("submitIconPath", DefaultManager.submitIconPath);
            DefaultManager.fontFileLink = zweJSONPref.getString("fontFileLink", DefaultManager.fontFileLink);
            DefaultManager.fontFilePath = zweJSONPref.getString("fontFilePath", DefaultManager.fontFilePath);
            DefaultManager.layoutBackgroundColor = zweJSONPref.getString("layoutBackgroundColor", DefaultManager.layoutBackgroundColor);
            DefaultManager.qTextColor = zweJSONPref.getString("qTextColor", DefaultManager.qTextColor);
            DefaultManager.aTextColor = zweJSONPref.getString("aTextColor", DefaultManager.aTextColor);
            DefaultManager.maxAttemptCounter = zweJSONPref.getInt("maxAttemptCounter", DefaultManager.maxAttemptCounter);
            DefaultManager.charCountToVerify = zweJSONPref.getInt("charCountToVerify", DefaultManager.charCountToVerify);
            DefaultManager.acceptedCharSet = zweJSONPref.getString("acceptedCharSet", DefaultManager.acceptedCharSet);


            // These keys are the ones setCurrentLocation writes.
            DefaultManager.longitude = zweJSONPref.getString("key_longitude", DefaultManager.longitude);
            DefaultManager.latitude = zweJSONPref.getString("key_latitude", DefaultManager.latitude);
            DefaultManager.locationTime = zweJSONPref.getString("key_loc_time", DefaultManager.locationTime);

            // A stored value that is not a valid integer throws NumberFormatException, which this
            // method does not catch.
            DefaultManager.VASTEntryCounter = Integer.parseInt(zweJSONPref.getString("VASTEntryCounter", String.valueOf(DefaultManager.VASTEntryCounter)));

            // Reads the preference key "Cookie" into cookieValue.
            DefaultManager.cookieValue = zweJSONPref.getString("Cookie", DefaultManager.cookieValue);
            DefaultManager.appNextPlacementId = localStorePubPref.getString("appNextPlacementId", DefaultManager.appNextPlacementId);

        }
        // Reached on both branches, so the SDK is marked initialized and true is returned even
        // when the version check fails.
        DefaultManager.isInitialized = true;
        return true;
    }

    /**
     * Starts four independent UtilsDownloader tasks, for the font and the replay, close and submit
     * icons. Each task gets a URL and the key naming the path field it belongs to. On HONEYCOMB
     * and later the tasks run on AsyncTask.THREAD_POOL_EXECUTOR, so they may run in parallel and
     * finish in any order.
     */
    private static void downloadAssets(Context context) {
        //download each asset file from its URL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context, DefaultManager.fontFileLink, "fontFilePath");
            mediaDownloadRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context, DefaultManager.fontFileLink, "fontFilePath");
            mediaDownloadRequester.execute();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context, DefaultManager.replayIcon, "replayIconPath");
            mediaDownloadRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context, DefaultManager.replayIcon, "replayIconPath");
            mediaDownloadRequester.execute();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context, DefaultManager.closeIcon, "closeIconPath");
            mediaDownloadRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context, DefaultManager.closeIcon, "closeIconPath");
            mediaDownloadRequester.execute();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context, DefaultManager.submitIcon, "submitIconPath");
            mediaDownloadRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            UtilsDownloader mediaDownloadRequester = new UtilsDownloader(context, DefaultManager.submitIcon, "submitIconPath");
            mediaDownloadRequester.execute();
        }


    }

    /**
     * Callers pass the fixed SDK version string first, then the stored version, then either the
     * incoming JSON version (setPreferences) or the in-memory version (initPreferences). The
     * result decides whether either caller copies any values.
     */
    public static boolean isSDKCompatible(String SDKVersion, String mExistingPref, String sdkVersion) {

        return true;
    }


}
