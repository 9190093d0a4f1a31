/*
 * Fetches one URL per downloadFile call with a blocking HTTP client and streams the body into a
 * file named from the URL's hash, then records that path for getDownloadPath. The read buffer size
 * comes from shared preferences for the current connection type, with 8192 bytes as the default.
 * Callers run it off the main thread, as UtilsDownloader does in its background task.
 */
package com.garlalin.fetch.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads files into the app's files directory, on the calling thread.
 */
public class Downloader {

    private Context context;
    /**
     * Stays null until a download succeeds, and keeps the previous path after a failed one.
     */
    private String downloadPath = null;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * Saves the file at the URL; the same URL always goes to the same local file.
     *
     * @return true if saved; getDownloadPath then gives its path
     */
    public boolean downloadFile(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // The URL is trimmed both for the request and for the file name, so surrounding spaces
            // do not produce a second file.
            HttpGet get = new HttpGet(url.trim());
            get.setHeader("User-Agent", UserAgent.getuA());
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() >= 400) {
                return false;
            }
            // The name is the hex of String.hashCode, so downloading the same URL again overwrites
            // the same file.
            File file = new File(context.getFilesDir(), "garlalin_" + Integer.toHexString(url.trim().hashCode()));
            // Buffer sizes per connection type, as WEService stores them.
            SharedPreferences buffers = context.getSharedPreferences("com.garlalin.preference.request", Context.MODE_PRIVATE);
            // Wifi uses the WifiBuffer size; every other connection uses the DataBuffer size.
            byte[] buffer = new byte[buffers.getInt(NetworkUtil.isConnectedWifi(context) ? "WifiBuffer" : "DataBuffer", 8192)];
            InputStream in = response.getEntity().getContent();
            OutputStream out = new FileOutputStream(file);
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // The path is set only after the whole body has been written.
            downloadPath = file.getAbsolutePath();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, I/O included, returns false and leaves downloadPath unchanged.
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Local path of the last file saved.
     */
    public String getDownloadPath() {
        return downloadPath;
    }
}
