/*
 * Subclasses supply onRecived and start the download with execute(). An AsyncTask instance runs
 * only once, so each image needs a new object.
 */
package in.co.cc.nsdk.ad.mobvista_util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the main thread and hands it, or null on failure, to onRecived on the
 * main thread.
 */
public abstract class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {
    private final String url;

    public ImageLoadTask(String url) {
        this.url = url;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return Drawable.createFromStream(in, null);
            } finally {
                // Closing in finally frees the connection even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // Every failure ends here, from a malformed URL to a broken connection.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable result) {
        onRecived(result);
    }

    public abstract void onRecived(Drawable result);
}
