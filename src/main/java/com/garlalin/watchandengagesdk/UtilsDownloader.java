/*
 * Runs Downloader off the main thread and, on success, publishes the file path under the given key
 * both in DefaultManager and in shared preferences. On failure nothing is stored, and the task
 * returns no result either way.
 */
package com.garlalin.watchandengagesdk;

import android.content.Context;
import android.os.AsyncTask;

import com.garlalin.fetch.util.Downloader;

/**
 * Downloads one asset of the publisher config (font or icon) and stores its local path under the
 * key, in DefaultManager and in the ZWE preferences.
 */
public class UtilsDownloader extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String url;
    private String key;

    public UtilsDownloader(Context context, String url, String key) {
        this.context = context;
        this.url = url;
        this.key = key;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Downloader downloader = new Downloader(context);
        if (downloader.downloadFile(url)) {
            DefaultManager.setDownloadPath(key, downloader.getDownloadPath());
            // The preference copy persists after the process ends; apply writes it asynchronously.
            context.getSharedPreferences(DefaultManager.SHARED_PREF_SCOPE, Context.MODE_PRIVATE).edit().putString(key, downloader.getDownloadPath()).apply();
        }
        return null;
    }
}
