/*
 * Runs the DFP rewarded video through VastVideoActivity. cacheVideo runs VastVideoActivity.fetch
 * in an AsyncTask and keeps the returned ad id. showVideo starts the activity with that id and
 * clears it. The activity reports its end through onVastEvent, which logs it and requests the next
 * ad, so one fetch follows each show. Callbacks share one reused map.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import java.util.HashMap;

/**
 * DFP rewarded video. key is a VAST ad tag: the ad is fetched and its media downloaded in the
 * background on init (in sequential mode when the waterfall reaches it) and after each show, and
 * played in VastVideoActivity. A failed fetch hands on to the next priority.
 */
public class DFPManager {
    private static DFPManager sInstance = null;
    private Activity mContext = null;
    private DFPVideoCallback videoCallback;
    /**
     * Kept from the latest showVideo so that onVastEvent can report a playback failure to it.
     */
    private DFPErrorListener errorListener;
    private String key = null;
    private boolean sdk_debug = false;
    private int video_priority = -1;
    // Id of the loaded VAST ad, 0 while none is ready.
    private int adId = 0;
    private HashMap<String, String> param = new HashMap<>();

    public static DFPManager getInstance() {
        if (sInstance == null) {
            sInstance = new DFPManager();
        }
        return sInstance;
    }

    public boolean init(Activity activity, DFPVideoCallback callback) {
        // Fails before anything is stored; mContext must be set here before cacheVideo can fetch.
        if (activity == null || !isEnabled()) {
            MyLog("DFPManager Init failed");
            return false;
        }
        mContext = activity;
        videoCallback = callback;
        // In sequential mode the first fetch waits for MediationManager to call cacheVideo.
        if (!MediationManager.getInstance().isSequential())
            cacheVideo();
        return true;
    }

    public void cacheVideo() {
        if (!isEnabled())
            return;
        // Reset before the fetch, so isVideoAvailable is false while it runs.
        adId = 0;
        sendCallBack("Requested");
        // Captured so that a later enable or disable does not change the tag a running fetch uses.
        final String tag = key;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return VastVideoActivity.fetch(mContext.getApplicationContext(), tag);
            }

            @Override
            protected void onPostExecute(Integer id) {
                // onPostExecute runs on the main thread, so adId and the callbacks change there;
                // for example, with video_priority 2 a result of 0 asks priority 3.
                adId = id;
                sendCallBack(id != 0 ? "Loaded" : "Fail to Load");
                if (id == 0)
                    MediationManager.getInstance().cacheVideo(video_priority + 1);
            }
        }.execute();
    }

    public boolean isVideoAvailable() {
        return isEnabled() && mContext != null && adId != 0;
    }

    /**
     * Without a ready ad the listener is told at once, so mediation can show another network.
     */
    public boolean showVideo(DFPErrorListener listener) {
        errorListener = listener;
        if (!isVideoAvailable()) {
            if (listener != null)
                listener.onErrorReceived();
            return false;
        }
        // adId is cleared right after the start so the same ad is never launched twice; the next
        // fetch waits for the activity's end event.
        mContext.startActivity(new Intent(mContext, VastVideoActivity.class).putExtra("ad_id", adId));
        adId = 0;
        sendCallBack("ShowVideo");
        return true;
    }

    /**
     * VastVideoActivity reports "Gratified", then "Closed"; or "Fail to Load" when the ad could
     * not play, which also goes to the show's error listener. Each end requests the next ad.
     */
    void onVastEvent(String action) {
        sendCallBack(action);
        // Completion sends "Gratified" and then "Closed"; only "Closed" or "Fail to Load" fetch
        // again, so a finished video leads to exactly one new request.
        if (action.equals("Fail to Load") && errorListener != null)
            errorListener.onErrorReceived();
        if (!action.equals("Gratified"))
            cacheVideo();
    }

    private void sendCallBack(String action) {
        if (videoCallback == null)
            return;
        param.clear();
        param.put("Ad Network", "DFP");
        param.put("Ad type", "Video");
        param.put("Action", action);
        switch (action) {
            case "Requested":
                videoCallback.onDFPVideoRequestSend(param);
                break;
            case "Loaded":
                videoCallback.onDFPVideoLoaded(param);
                // Mediation's video retry state is reset on every successful load.
                MediationManager.getInstance().resetRetryVideo();
                break;
            case "Fail to Load":
                videoCallback.onDFPVideoErrorReceived(param);
                break;
            case "ShowVideo":
                videoCallback.onShowDFPVideo(param);
                break;
            case "Gratified":
                videoCallback.onDFPVideoRewarded(param);
                break;
            case "Closed":
                videoCallback.onDFPVideoClosed(param);
                break;
        }
        // Every action is logged to AdsFunnel, even when it has no case above.
        AdsFunnel.getInstance().TDLogEvent(param);
    }

    public void enable(String key, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.sdk_debug = sdk_debug;
    }

    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        return key != null;
    }

    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable) {
        // ads_priority and ads_enable are ignored because this manager only serves video.
        this.video_priority = video_priority;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    /** DFP video caches itself again after each show, so weightage does not apply. */
    public void setWeightageCount(int weightage) {
    }

    public void resetVideoWeightageCount() {
    }

    private void MyLog(String msg) {
        if (sdk_debug)
            Log.e("DFPManager", "=====" + msg);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
