/*
 * Shows a VAST video. onCreate sets up a full-screen VideoView and then either plays the given ad
 * or fetches one first. play looks up the media path, sets the completion and error listeners,
 * starts playback and fires the start trackers. end reports one result to DFPManager and finishes.
 * track marks events in SQLHelper and sends every pending tracker URL in the background.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.garlalin.fetch.database.SQLHelper;
import com.garlalin.fetch.database.Tracker;
import com.garlalin.fetch.parse.ParserFactory;
import com.garlalin.fetch.request.RequesterFactory;
import com.garlalin.fetch.request.TrackerRequester;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Plays one VAST video ad full screen. DFPManager starts it with the id of the ad it loaded
 * ("ad_id"); NAZARASDK.Mediation.ShowDFPVideo starts it with the id of the tag string
 * ("dfp_url"), and the ad is then fetched here first.
 */
public class VastVideoActivity extends Activity {
    private VideoView videoView;
    private int adId;
    /**
     * fromManager is true only when a nonzero ad_id came in, and only then do events go to
     * DFPManager; ended ensures that only one result is reported.
     */
    private boolean fromManager, ended;

    /**
     * Fetches the VAST ad at tag, records it and its trackers and downloads its media file.
     * Blocking, so never on the main thread. Returns the ad id, or 0 when no ad is available.
     */
    static int fetch(Context c, String tag) {
        try {
            JSONObject response = RequesterFactory.getRequester(tag).processRequest(tag, "");
            // The "Response" string is parsed, and on success the id is read from the "AdId"
            // preference, with 0 when it is absent.
            if (response != null && !response.isNull("Response") && ParserFactory.getParser(c, response.getString("Response")).parse(0))
                return c.getSharedPreferences("com.garlalin.fetch", Context.MODE_PRIVATE).getInt("AdId", 0);
        } catch (Exception e) {
            // Any failure in the request or parse gives 0, which callers treat as no ad.
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView = new VideoView(this);
        setContentView(videoView);
        adId = getIntent().getIntExtra("ad_id", 0);
        // A missing ad_id reads as 0, which selects the fetch path below.
        fromManager = adId != 0;
        if (fromManager) {
            play();
            return;
        }
        // The string is read on the main thread before the background fetch starts.
        final String tag = getString(getIntent().getIntExtra("dfp_url", 0));
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return fetch(getApplicationContext(), tag);
            }

            @Override
            protected void onPostExecute(Integer id) {
                // A failed fetch leaves adId at 0, and play then ends with "Fail to Load".
                adId = id;
                play();
            }
        }.execute();
    }

    private void play() {
        // An id of 0 skips the database lookup; a null path ends the screen at once.
        String path = adId == 0 ? null : SQLHelper.getInstance(this).getMediaPath(adId);
        if (path == null) {
            end("Fail to Load");
            return;
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion marks every remaining progress event and close together, before any
                // report.
                track(Tracker.FIRST_QUARTILE, Tracker.MID_POINT, Tracker.THIRD_QUARTILE, Tracker.COMPLETE, Tracker.CLOSE);
                if (fromManager)
                    DFPManager.getInstance().onVastEvent("Gratified");
                end("Closed");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                track(Tracker.ERRORS);
                end("Fail to Load");
                // Returning true marks the error as handled, so the completion listener does not
                // run and no reward is reported.
                return true;
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
        // Playback is recorded as soon as it starts, not on completion.
        SQLHelper.getInstance(this).played(adId);
        track(Tracker.IMPRESSION_URL, Tracker.IMPRESSION_TRACK_URL, Tracker.START, Tracker.FULL_SCREEN);
    }

    @Override
    public void onBackPressed() {
        track(Tracker.CLOSE);
        // The back key ends the ad with "Closed" and no "Gratified"; finish runs inside end.
        end("Closed");
    }

    /**
     * Reports the one end of the ad to DFPManager when it started this screen, and closes.
     */
    private void end(String action) {
        // For example, an error after a back press does not report a second end.
        if (fromManager && !ended)
            DFPManager.getInstance().onVastEvent(action);
        ended = true;
        finish();
    }

    /**
     * Marks the events as occurred, then fires every occurred tracker not yet fired, off the main
     * thread (one run at a time, so none is fired twice).
     */
    private void track(Tracker... events) {
        final Context c = getApplicationContext();
        for (Tracker t : events)
            SQLHelper.getInstance(c).hasOccurred(adId, t.getKey());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> urls = SQLHelper.getInstance(c).fetchImpressionTrackers();
                // Impression trackers come first, then the URLs of events marked as occurred.
                urls.addAll(SQLHelper.getInstance(c).fetchOccurredEvents());
                for (String url : urls)
                    TrackerRequester.requester(c, url);
            }
        });
    }
}
