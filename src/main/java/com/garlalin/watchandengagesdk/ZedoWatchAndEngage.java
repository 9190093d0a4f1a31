/*
 * Keeps the SDK's process-wide state in static fields and runs its setup. initialize saves the
 * device WebView user agent once, stores the listener and, weakly, an Activity, then downloads the
 * preference JSON on a background task. When the download ends, the task compares two dates kept
 * in the ZWE preference file and saves new preferences through PreferenceLoader when they differ.
 * On success it starts WEService and raises onInitialized; otherwise it clears the in-progress
 * flag and raises onInitializationFailed. loadAd and showAd send actions to WEService, and each
 * on* method relays one event to the listener.
 */
package com.garlalin.watchandengagesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.garlalin.watchandengagesdk.listener.AdBehavior;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Static entry point that stores the listener, and weakly the Activity, used to deliver every SDK
 * callback for the rest of the process.
 */
public final class ZedoWatchAndEngage {
    /**
     * Not volatile or synchronized: initialize tests and sets it without a lock, and onPostExecute
     * clears it on failure.
     */
    private static boolean isInitializing = false;
    /**
     * Stays null until initialize receives a non-null listener with a non-empty URL. A later null
     * argument never clears an earlier listener, so each relay checks for null before calling.
     */
    private static AdBehavior adBehaviorDelegate;
    /**
     * Starts as an empty reference, so get() returns null and the relays call the listener
     * directly. Being weak, it does not keep the Activity alive.
     */
    private static WeakReference<Activity> jsonRequesterActivity = new WeakReference<Activity>(null);

    /**
     * Initializes the SDK for the current session.
     *
     * @param pubPrefJSONUrl URL of the publisher preference JSON
     * @param adBehavior     Listener for ad related events/errors.
     * @param context        The context; if it is an Activity, callbacks are delivered on its UI thread.
     */
    public static void initialize(String pubPrefJSONUrl, AdBehavior adBehavior, Context context) {

        Log.i("ZWE_SDK", "Zedo SDK Version - 3.4.0");

        // check if initialization is not already in process
        if (!isInitializing) {
            // Set before any other work and cleared only when initialization fails, so a later
            // call retries then and otherwise only logs.
            isInitializing = true;
            // Only the user agent key of this publisher preference file is touched here.
            SharedPreferences publisherPreferences = context.getSharedPreferences("com.garlalin.preference.publisher", Context.MODE_PRIVATE);
            // A temporary WebView is built only to read its default user agent string, and it is
            // destroyed right after.
            WebView webView = new WebView(context);
            String userAgentFromContext = webView.getSettings().getUserAgentString();
            webView.destroy();
            Log.d("ZWE_SDK", "userAgentFromContext > " + userAgentFromContext);
            Log.d("ZWE_SDK", "userAgentFromSystem > " + System.getProperty("http.agent"));

            // The user agent is stored only when no non-empty value exists yet. Once saved, it is
            // not overwritten here even if the WebView's string later changes.
            String uaString = publisherPreferences.getString("userAgentFromContext", "");
            if (uaString.length() == 0) {
                SharedPreferences.Editor editor = publisherPreferences.edit();
                editor.putString("userAgentFromContext", userAgentFromContext);
                // apply queues the write to disk asynchronously, so initialize does not wait on
                // storage.
                editor.apply();
            }

            // A null or empty URL ends here after a log with isInitializing still true, so later
            // initialize calls in this process only log the already-initializing message.
            if (pubPrefJSONUrl != null && pubPrefJSONUrl.length() > 0) {
                // configure main behavior delegate. Use the delegate to
                // listen for ad related events
                if (adBehavior != null) {
                    adBehaviorDelegate = adBehavior;
                }

                // configure Activity context, if attached to one
                if (context instanceof Activity) {
                    // A non-Activity context leaves this unset, so callbacks run on whichever
                    // thread raises them, as they also do once the Activity has been collected.
                    jsonRequesterActivity = new WeakReference<Activity>((Activity) context);
                }
                // Fetch JSON from provided URL
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // executeOnExecutor on the shared thread pool lets the download run alongside
                    // other AsyncTasks instead of waiting behind them, which execute does from
                    // Honeycomb on.
                    new jsonRequester(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pubPrefJSONUrl);
                } else {
                    // Before Honeycomb, execute already runs tasks on a pool, so plain execute is
                    // used.
                    new jsonRequester(context).execute(pubPrefJSONUrl);
                }
            } else {
                Log.i("ZWE_SDK", "Please provide valid JSON URL");
            }
        } else {
            Log.d("ZWE_SDK", "Zedo has already been initialized or being initialized");
        }
    }

    /**
     * Returns SDK initialisation state for current session.
     * returns true upon successful initialization
     *
     * @return true/false
     */
    public static boolean isInitialized() {
        // Read from DefaultManager, which jsonRequester sets to true or false when the preference
        // download completes.
        return DefaultManager.isInitialized;
    }

    /**
     * Returns ad availability state.
     * returns true when an ad is available.
     *
     * @return true/false
     */
    public static boolean isAdAvailable() {
        // Nothing in this class writes this flag; it is only read here.
        return DefaultManager.isAdAvailable;
    }

    /**
     * Starts WEService with the cycle-requestor action.
     *
     * @param context The context.
     */
    public static void loadAd(Context context) {
        // Nothing here checks that initialization finished before the service is started.
        Intent startServiceIntent = new Intent(context, WEService.class);
        startServiceIntent.setAction("CycleRequestor");
        context.startService(startServiceIntent);
    }

    /**
     * Starts WEService with the show-ad action.
     * @param context The context.
     */
    public static void showAd(Context context) {
        // As with loadAd, WEService receives the action whether or not initialization has
        // completed.
        Intent startServiceIntent = new Intent(context, WEService.class);
        startServiceIntent.setAction("showAd");
        context.startService(startServiceIntent);
    }

    /**
     * Every callback below follows this pattern: post to the stored Activity's UI thread if it
     * still exists, otherwise call the listener on the current thread.
     */
    public static void onAdLoaded() {
        // Reading the reference once into a local keeps the Activity from being collected between
        // the null check and runOnUiThread.
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
            // posts it. The listener is checked again inside because it is read only when the
            // Runnable runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdLoaded callback");
                        adBehaviorDelegate.onAdLoaded();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            // With no reachable Activity, the listener runs synchronously on the caller's thread.
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdLoaded callback");
            adBehaviorDelegate.onAdLoaded();
        }
    }

    /**
     * Relays through the same Activity-or-direct path as onAdLoaded.
     */
    public static void onAdOpened() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdOpened callback");
                        adBehaviorDelegate.onAdOpened();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdOpened callback");
            adBehaviorDelegate.onAdOpened();
        }
    }

    public static void onVideoStarted() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onVideoStarted callback");
                        adBehaviorDelegate.onVideoStarted();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onVideoStarted callback");
            adBehaviorDelegate.onVideoStarted();
        }
    }

    public static void onAdClicked() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdClicked callback");
                        adBehaviorDelegate.onAdClicked();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdClicked callback");
            adBehaviorDelegate.onAdClicked();
        }
    }

    public static void onAdLeftApplication() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdLeftApplication callback");
                        adBehaviorDelegate.onAdLeftApplication();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdLeftApplication callback");
            adBehaviorDelegate.onAdLeftApplication();
        }
    }

    public static void onRewarded() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onRewarded callback");
                        adBehaviorDelegate.onRewarded();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onRewarded callback");
            adBehaviorDelegate.onRewarded();
        }
    }

    public static void onAdClosed() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdClosed callback");
                        adBehaviorDelegate.onAdClosed();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onAdClosed callback");
            adBehaviorDelegate.onAdClosed();
        }
    }

    public static void onError() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onError callback");
                        adBehaviorDelegate.onError();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onError callback");
            adBehaviorDelegate.onError();
        }
    }

    /**
     * Raised by onPostExecute on the main thread after WEService is started. With an Activity
     * stored, runOnUiThread therefore runs the listener immediately.
     */
    public static void onInitialized() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onInitialized callback");
                        adBehaviorDelegate.onInitialized();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onInitialized callback");
            adBehaviorDelegate.onInitialized();
        }
    }

    /**
     * isInitializing is already false when this runs, so a listener may call initialize again from
     * inside this callback.
     */
    public static void onInitializationFailed() {
        Activity activity = jsonRequesterActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adBehaviorDelegate != null) {
                        Log.i("ZWE_SDK", "ZedoWatchAndEngage - onInitializationFailed callback");
                        adBehaviorDelegate.onInitializationFailed();
                    }
                }
            });
        } else if (adBehaviorDelegate != null) {
            Log.i("ZWE_SDK", "ZedoWatchAndEngage - onInitializationFailed callback");
            adBehaviorDelegate.onInitializationFailed();
        }
    }

    /**
     * Downloads the preference JSON off the main thread and finishes setup in onPostExecute. It
     * holds a strong reference to the Context for the whole task.
     */
    private static class jsonRequester extends AsyncTask<String, Void, Void> {

        Context jsonRequesterContext;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible on the main thread.
         */
        JSONObject jsonObject;

        private jsonRequester(Context context) {
            jsonRequesterContext = context;
        }

        @Override
        protected Void doInBackground(String... args) {
            // Reset first, so any failure leaves null, which onPostExecute treats as not
            // downloaded.
            jsonObject = null;

            try {
                // Only the first argument is used. Calling with no arguments throws here, and the
                // catch below handles it.
                String jsonURL = args[0];
                Log.i("ZWE_SDK", "JSON Url is " + jsonURL);
                JSONParser jsonParser = new JSONParser();
                // If this returns null, onPostExecute follows the same failure path as for an
                // exception.
                jsonObject = jsonParser.makeHttpRequest(jsonURL, "GET", jsonRequesterContext);

            } catch (Exception e) {
                // Set on the worker thread. onPostExecute sets it false again, since jsonObject
                // stays null.
                DefaultManager.isInitialized = false;
                Log.e("ZWE_SDK", "Exception in jsonRequester - " + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Starts false, so only the two success branches below can turn it on.
            boolean isInitialized = false;

            if (jsonObject != null) {

                SharedPreferences preferenceFile = jsonRequesterContext.getSharedPreferences("ZWE", Context.MODE_PRIVATE);
                // Both dates default to empty, so with neither stored they compare equal and the
                // file counts as unaltered. For example, ModifiedDate "A" with JSONUpdatedDate "A"
                // skips loading, while "A" with an empty stored date calls setPreferences with
                // "A".
                String lastModifiedRemoteJSON = preferenceFile.getString("ModifiedDate", "");
                String lastModifiedLocalStore = preferenceFile.getString("JSONUpdatedDate", "");
                Log.d("ZWE_SDK", "lastModifiedRemoteJSON = " + lastModifiedRemoteJSON);
                Log.d("ZWE_SDK", "lastModifiedLocalStore = " + lastModifiedLocalStore);

                /*
                 * Compare remote JSON 'last modified' date with the date stored locally.
                 * If the dates differ, store the new JSON preferences locally.
                 */
                boolean unchanged = lastModifiedRemoteJSON.equals(lastModifiedLocalStore);
                // Unchanged dates mark success without reading jsonObject's contents.
                if (unchanged) {
                    Log.i("ZWE_SDK", "JSON File unaltered");
                    isInitialized = true;
                } else {
                    Log.i("ZWE_SDK", "JSON File altered");
                    // PreferenceLoader also receives the remote date; only its boolean result
                    // decides success here.
                    if (PreferenceLoader.setPreferences(jsonObject, jsonRequesterContext, lastModifiedRemoteJSON)) {
                        isInitialized = true;
                    }
                }
            } else {
                Log.i("ZWE_SDK", "JSON File not downloaded - abandoning request");
            }

            if (isInitialized) {
                // start WEService
                Intent startServiceIntent = new Intent(jsonRequesterContext, WEService.class);
                // Starts the service without an action, unlike loadAd and showAd.
                jsonRequesterContext.startService(startServiceIntent);

                // Set before onInitialized, so a listener calling isInitialized from the callback
                // sees true.
                DefaultManager.isInitialized = true;
                onInitialized();
                Log.i("ZWE_SDK", "Initialization successful");
            } else {
                DefaultManager.isInitialized = false;
                // Cleared before the callback so that initialize can run again.
                isInitializing = false;
                onInitializationFailed();
                Log.i("ZWE_SDK", "Initialization failed");
            }
        }
    }
}
