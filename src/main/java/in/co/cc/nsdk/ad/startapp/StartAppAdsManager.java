/*
 * Runs the StartApp SDK as one network in a mediation waterfall driven by MediationManager. It
 * sets up the SDK, loads and shows interstitials, and passes requests on to the next priority when
 * a load fails or times out; video requests are always passed on. One shared instance holds the
 * state, and most methods read and write it through sInstance, so call enable, setPriorities and
 * setTimeOut on getInstance() before init. cacheAds starts an SDK load and a one-second countdown.
 * SDK listener events go through sendCallBack, which records status, stops timers, notifies the
 * registered callbacks and logs to AdsFunnel.
 */
package in.co.cc.nsdk.ad.startapp;

import android.app.Activity;
import android.util.Log;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StartAppAdsManager {

    /**
     * Lazily created shared instance. Methods reach their state through this field, so they assume
     * the object they run on is this same instance.
     */
    private static StartAppAdsManager sInstance;

    /**
     * Activity given to init. It is used to build StartAppAd and to post showAd onto the UI
     * thread, and isAdReady reports false while it is null.
     */
    private Activity mContext;

    private Ad adStartApp;

    private StartAppAd startAppAd;

    private StartAppVideoCallback videoCallback;

    private StartAppAdsCallback adsCallback;

    private AdDisplayListener adDisplayListener;

    private AdEventListener adEventListener;

    private String TAG = "StartApp";

    /**
     * Text describing the last interstitial failure, written by the listeners just before
     * sendCallBack(ACTION_ERROR) adds it to the event map as Error_Msg.
     */
    private String ERROR_STR_ADS = null;

    /**
     * Added to the video error event as Error_Msg when not null.
     */
    private String ERROR_STR_VIDEO = null;

    /**
     * Position of this network in the video waterfall, -1 until setPriorities. Hand-offs pass this
     * value plus one to MediationManager.
     */
    private int video_priority = -1;

    /**
     * Position in the interstitial waterfall, -1 until setPriorities. Failures and timeouts
     * request getAdsPriority() + 1, and re-caching after a close may ask for this same priority.
     */
    private int ads_priority = -1;

    private boolean ads_enable = false;

    /**
     * Working counters that drop by one on each interstitial load; the real_ pair keeps the
     * configured values for the reset methods. In weightage mode, adHidden stays on this priority
     * while ads_weightage_counter is above zero. With a count of 2, the first load leaves 1 and
     * the next request stays here; the second load leaves 0 and the request moves to the next
     * priority.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;

    /**
     * App ID handed to StartAppSDK.init. Being non-null is what isEnabled checks, and disable()
     * clears it.
     */
    private String key = null;

    private String key2 = null;

    private boolean skippable = false;

    private boolean debug = false;

    private boolean sdk_debug = false;

    private boolean isVidAvailable = false;

    private boolean isAdsAvailable = false;

    /**
     * Timeout measured in timer ticks of one second. Reaching it hands the interstitial request to
     * the next priority.
     */
    private int TIME_OUT_INTERSTITIAL = 0;

    private int TIME_OUT_VIDEO = 0;

    private int loadTimeVideo = 0;

    /**
     * Wall-clock millis. The difference between them becomes LoadTime in the video loaded event.
     */
    private long VideoRequestTime = 0;
    private long VideoLoadTime = 0;

    private long requestTimeVideo = 0;

    private long requestTimeInterstitial = 0;

    private int loadTimeInterstitial = 0;

    /**
     * Request time is stamped in cacheAds and load time in the loaded event. Their difference, in
     * milliseconds, is reported as LoadTime.
     */
    private long InterstitialRequestTime = 0;
    private long InterstitialLoadTime = 0;

    private Timer countDownTimerVideo;
    private Timer countDownTimerInterstitial;

    /**
     * Seconds elapsed since the interstitial countdown started, advanced by its timer task and
     * reset to 0 by stopInterstitialTimer.
     */
    public int interstitial_time = 0;

    public int video_time = 0;

    /**
     * Last ACTION_ code recorded for the interstitial. The timer hands off only while this still
     * equals ACTION_REQUESTED.
     */
    public int STATUS_INTERSTITIAL = -1;

    public int STATUS_VIDEO = -1;

    /**
     * Tracks whether an interstitial is being shown, so onPause can record the pause as a close.
     */
    public int RETURN_STATUS = -1;

    /**
     * Type codes that make sendCallBack pick the interstitial or the video callback.
     */
    private final int TYPE_INTERSTITIAL = 0;

    private final int TYPE_VIDEO = 1;

    /**
     * Action codes passed to sendCallBack and stored in the STATUS_ fields. They serve as switch
     * cases, so every value must stay distinct.
     */
    private final int ACTION_REQUESTED = 0;

    private final int ACTION_LOADED = 1;

    private final int ACTION_STARTED = 2;

    private final int ACTION_CLICKED = 3;

    private final int ACTION_CLOSED = 4;

    private final int ACTION_ERROR = 5;

    private final int ACTION_GRATIFY = 6;

    private final int ACTION_SHOW_VIDEO = 7;

    public final int ACTION_SHOW_INTERSTITIAL = 8;

    private final int ACTION_REQUEST_TIME_OUT = 9;

    private final int ACTION_RESPONSE_REC = 10;

    private final int ACTION_INTERSTITIAL_ALREADY_LOADED = 11;

    private final int ACTION_INTERSTITIAL_REQUEST_BLOCKED = 12;

    private final int ACTION_VIDEO_ALREADY_LOADED = 13;

    private final int ACTION_VIDEO_REQUEST_BLOCKED = 14;

    private int AD_TYPE = TYPE_VIDEO;

    /**
     * Event map reused for every sendCallBack. It is cleared and refilled under the instance lock,
     * then handed to the callbacks and to AdsFunnel, so a receiver that keeps it sees later
     * events' entries.
     */
    HashMap<String, String> param = null;

    /**
     * Task currently scheduled for each countdown. A running task compares itself with these to
     * learn whether it has been replaced or stopped.
     */
    private static TimerTask ttVideo = null;
    private static TimerTask ttInterstitial = null;


    //////////////////////////////////////////////////////////////////////////
    /////////To manage starapp ads and video
    //////////////////////////////////////////////////////////////////////////

    public static StartAppAdsManager getInstance() {
        // Created on first use. Every later call returns the same object.
        if (sInstance == null) {

            sInstance = new StartAppAdsManager();
        }
        return sInstance;
    }

    public boolean init(Activity context, StartAppVideoCallback taskCallbackVideo, StartAppAdsCallback taskCallbackAds) {

        boolean init_succeed = true;

        // Without a context, or without a key from enable(), init returns false and the SDK is
        // never touched.
        if (context != null && isEnabled()) {

            MyLog("StartAppAdsManager INIT ***************************** " + sInstance.key);

            try {

                // Resets the show state for the new session before the SDK starts.
                sInstance.RETURN_STATUS = sInstance.ACTION_REQUESTED;

                this.mContext = context;

                sInstance.isVidAvailable = false;

                this.adsCallback = taskCallbackAds;

                this.videoCallback = taskCallbackVideo;

                StartAppSDK.init(sInstance.mContext, sInstance.key, true);

                StartAppAd.disableSplash();

                sInstance.setCallbackVideo();

                // Interstitial objects are set up only when setPriorities enabled ads. The
                // listeners must exist before cacheAds passes adEventListener to loadAd.
                if (sInstance.isAdsEnable()) {

                    sInstance.setAdsCallback();

                    sInstance.startAppAd = new StartAppAd(mContext);

                    StartAppSDK.enableReturnAds(false);

                    // In non-sequential mode each network caches as soon as it is initialised. In
                    // sequential mode, cacheAds runs only when MediationManager reaches this
                    // priority.
                    if (!MediationManager.getInstance().isSequential()) {

                        sInstance.cacheAds();

                    }
                }
            } catch (Exception e) {
                // Any exception from SDK setup makes init return false. Fields assigned before the
                // throw stay set.
                e.printStackTrace();
                init_succeed = false;
            }
        } else {

            init_succeed = false;

            MyLog("StartAppAdsManager Init failed");
        }
        return init_succeed;
    }

    /**
     * Both values are counted in seconds by the countdown timers; 0 times out on the first tick.
     */
    public void setTimeOut(int timeout_interstitial, int timeout_video) {

        sInstance.TIME_OUT_INTERSTITIAL = timeout_interstitial;

        sInstance.TIME_OUT_VIDEO = timeout_video;
    }

    public void setWeightageCount(int video_weightage_count, int ads_weightage_count) {

        sInstance.real_video_weightage_counter = video_weightage_count;

        sInstance.real_ads_weightage_counter = ads_weightage_count;

        sInstance.video_weightage_counter = video_weightage_count;

        sInstance.ads_weightage_counter = ads_weightage_count;
    }

    public void resetVideoWeightageCount() {

        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {

        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Clears the last measured video load time and stamps the request start.
     */
    private void setLoadTimeVideo() {

        sInstance.loadTimeVideo = 0;

        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo() {

        // Elapsed milliseconds since setLoadTimeVideo, cast to int. The start stamp is then
        // cleared.
        sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);

        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {

        sInstance.loadTimeInterstitial = 0;

        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    private void stopLoadTimeInterstitial() {

        // Unlike the video version this keeps the start stamp, so a second call still measures
        // from the same request.
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    private void startVideoTimer() {

        // Cancels any earlier countdown first, so only one video countdown runs at a time.
        sInstance.stopVideoTimer();

        sInstance.countDownTimerVideo = new Timer(true);

        if (sInstance.countDownTimerVideo != null) {

            sInstance.createTTVideo();

            // Daemon timer whose first tick comes after one second, then one tick every second.
            sInstance.countDownTimerVideo.scheduleAtFixedRate(sInstance.ttVideo, 1000, 1000);
        }
    }

    private void createTTVideo() {

        // Kept in a final local so the task cancels the Timer it was scheduled on, even after the
        // field has been replaced or nulled.
        final Timer timer = sInstance.countDownTimerVideo;
        sInstance.ttVideo = new TimerTask() {

            public void run() {

                // With TIME_OUT_VIDEO 3, ticks at 1, 2 and 3 seconds raise video_time from 0 to 3,
                // and the tick at 4 seconds sees 3 >= 3 and times out.
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {

                    MyLog("cacheVideo " + TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = 0");

                    // STATUS_VIDEO is still ACTION_REQUESTED only while no load, error or
                    // close has arrived. Only then is the request passed to the next priority
                    // network.
                    // Checked and marked under stopVideoTimer's lock, so a load or error that
                    // stopped this timer first is not handed on.
                    boolean timedOut;
                    synchronized (sInstance) {
                        // The identity check makes a task left over from a replaced or stopped
                        // countdown do nothing, even if the status is still REQUESTED.
                        timedOut = ttVideo == this && sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED;
                        // Leaving the REQUESTED state keeps the hand-off from happening a second
                        // time.
                        if (timedOut)
                            sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                    // The hand-off runs outside the lock, after the status has already left
                    // REQUESTED.
                    if (timedOut)
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    // Cancelling both this task and its own timer stops further ticks after a
                    // timeout; the fields may already hold a newer request's.
                    this.cancel();

                    timer.cancel();
                } else {

                    sInstance.video_time++;
                }
            }
        };
    }

    /**
     * Synchronized on the same monitor the timer tasks use for their timeout check. Resets the
     * counter and cancels and clears both the timer and its task. Called before each new countdown
     * and from the loaded and error events.
     */
    private synchronized void stopVideoTimer() {

        sInstance.video_time = 0;

        if (sInstance.countDownTimerVideo != null) {

            sInstance.countDownTimerVideo.cancel();
            sInstance.countDownTimerVideo = null;
        }
        if (sInstance.ttVideo != null) {

            sInstance.ttVideo.cancel();
            sInstance.ttVideo = null;
        }
    }

    private void startInterstitialTimer() {

        // Cancels any earlier interstitial countdown before starting a fresh one from zero.
        sInstance.stopInterstitialTimer();

        sInstance.countDownTimerInterstitial = new Timer(true);

        if (sInstance.countDownTimerInterstitial != null) {

            sInstance.createTTInterstitial();

            sInstance.countDownTimerInterstitial.scheduleAtFixedRate(sInstance.ttInterstitial, 1000, 1000);
        }
    }

    private void createTTInterstitial() {

        // Captured so that this task cancels its own Timer even after the field points at a newer
        // one.
        final Timer timer = sInstance.countDownTimerInterstitial;
        sInstance.ttInterstitial = new TimerTask() {

            public void run() {

                // With TIME_OUT_INTERSTITIAL 5, ticks at 1 to 5 seconds bring interstitial_time to
                // 5, and the sixth tick at 6 seconds sees 5 >= 5 and hands off.
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL) {

                    MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL  " + sInstance.STATUS_INTERSTITIAL + " = 0");

                    // The same rule as for video. Only a request still in the REQUESTED state
                    // becomes ACTION_REQUEST_TIME_OUT and is then handed to the next priority.
                    // Checked and marked under stopInterstitialTimer's lock, so a load or error that
                    // stopped this timer first is not handed on.
                    boolean timedOut;
                    synchronized (sInstance) {
                        // A stale task, or one whose load or error has already been recorded, sees
                        // false here and only cancels itself.
                        timedOut = ttInterstitial == this && sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED;
                        if (timedOut)
                            sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                    if (timedOut)
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    this.cancel();

                    timer.cancel();
                } else {

                    sInstance.interstitial_time++;
                }
            }
        };
    }

    /**
     * Shares the instance lock with sendCallBack and with the task's check, so stopping and the
     * timeout decision cannot interleave.
     */
    private synchronized void stopInterstitialTimer() {

        sInstance.interstitial_time = 0;

        if (sInstance.countDownTimerInterstitial != null) {

            sInstance.countDownTimerInterstitial.cancel();
            sInstance.countDownTimerInterstitial = null;
        }
        if (sInstance.ttInterstitial != null) {

            sInstance.ttInterstitial.cancel();
            sInstance.ttInterstitial = null;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /////////To manage starapp ads
    //////////////////////////////////////////////////////////////////////////

    public void cacheVideo() {

        // When no key is set, nothing is forwarded to the next priority.
        if (!isEnabled()) {

            NLog.e("StartAppAdsManager not initialised");
        } else {

            // StartApp has no video: the waterfall asks the next priority.
            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
        }
    }

    public void cacheAds() {

        // Needs both a key and ads enabled by setPriorities. A null startAppAd, meaning init has
        // not created it, makes the call do nothing without logging.
        if (isEnabled() && isAdsEnable()) {

            if (sInstance.startAppAd != null) {

                // The order matters. The REQUESTED event arms STATUS_INTERSTITIAL before the load
                // and the countdown start, so a timeout is possible. A load that arrives before
                // the countdown starts has already set LOADED, so the later countdown only runs
                // out without handing off.
                sInstance.InterstitialRequestTime = System.currentTimeMillis();

                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_REQUESTED);

                sInstance.startAppAd.loadAd(sInstance.adEventListener);

                sInstance.cacheNextAds();

                sInstance.setLoadTimeInterstitial();
            }
        } else {

            NLog.e("StartAppAdsManager not initialised");
        }
    }

    /**
     * Starts the timeout countdown for the request just sent.
     */
    private void cacheNextAds() {

        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {

        sInstance.startVideoTimer();
    }

    /**
     * adEventListener receives the outcome of loadAd, and adDisplayListener receives the events
     * from showAd.
     */
    private void setAdsCallback() {

        sInstance.adEventListener = new AdEventListener() {

            @Override
            public void onReceiveAd(Ad ad) {

                MyLog("===== onReceiveAd");

                sInstance.isAdsAvailable = true;

                // Each successful load uses up one unit of the weightage count consulted in
                // adHidden.
                sInstance.ads_weightage_counter--;

                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_LOADED);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

                MyLog("===== onFailedToReceiveAd");

                sInstance.isAdsAvailable = false;

                // Falls back to fixed text when the SDK gives no message. A null message yields
                // "onFailedToReceiveAd onFailedToReceiveAd".
                String errorMessage = ad.getErrorMessage();

                if (errorMessage == null) {

                    errorMessage = "onFailedToReceiveAd";
                }

                ERROR_STR_ADS = "onFailedToReceiveAd " + errorMessage;

                // The error event stops the countdown and marks ACTION_ERROR before the hand-off,
                // so the timer cannot pass the same request on a second time.
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_ERROR);

                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }
        };

        sInstance.adDisplayListener = new AdDisplayListener() {

            @Override
            public void adHidden(Ad ad) {

                MyLog("===== adHidden");

                sInstance.isAdsAvailable = false;

                sInstance.RETURN_STATUS = sInstance.ACTION_CLOSED;

                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_CLOSED);

                // Picks the next request after a close. Non-sequential mode reloads this network
                // directly. Weightage mode stays on this priority while the counter is above zero,
                // and otherwise moves on. Sequential mode without weightage starts over at
                // priority 0 or repeats this priority, depending on isCacheFromTop.
                if (!MediationManager.getInstance().isSequential()) {

                    sInstance.cacheAds();
                } else if (MediationManager.getInstance().isAdsCacheOnWeightage()) {

                    if (sInstance.ads_weightage_counter > 0) {

                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    } else {

                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    }
                } else {

                    if (MediationManager.getInstance().isCacheFromTop()) {

                        MediationManager.getInstance().cacheAds(0);
                    } else {

                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    }
                }

                // If the SDK already reports an ad ready after the re-request, the interstitial is
                // marked loaded and any running countdown is stopped, so it cannot time out.
                if (sInstance.isAdReady()) {

                    sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;

                    sInstance.stopInterstitialTimer();
                }
            }

            @Override
            public void adDisplayed(Ad ad) {

                MyLog("===== adDisplayed");

                // A displayed ad counts as used, so availability is cleared until the next load.
                sInstance.isAdsAvailable = false;

                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_STARTED);
            }

            @Override
            public void adClicked(Ad ad) {

                MyLog("===== adClicked");

                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_CLICKED);
            }

            @Override
            public void adNotDisplayed(Ad ad) {

                MyLog("===== adNotDisplayed");

                // A failed display is handled like a failed load: an error event, then a request
                // to the next priority.
                sInstance.isAdsAvailable = false;

                String errorMessage = ad.getErrorMessage();

                if (errorMessage == null) {

                    errorMessage = "adNotDisplayed ";
                }

                ERROR_STR_ADS = "onLoadFailed " + errorMessage;

                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_ERROR);

                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }
        };
    }

    private void setCallbackVideo() {
    }

    /**
     * True only when the key is set, ads are enabled, the context is set and the SDK reports the
     * loaded ad ready.
     */
    public boolean isAdReady() {

        boolean readyToShow = false;

        if (!isEnabled() || !isAdsEnable()) {

            MyLog("StartAppAdsManager not initialised");
        } else if (mContext == null) {

            MyLog("StartAppAdsManager isAdReadyToShow failed");
        } else {

            readyToShow = sInstance.startAppAd.isReady();
        }
        return readyToShow;
    }

    public void showAd() {

        if (!isEnabled() || !isAdsEnable()) {

            MyLog("StartAppAdsManager not initialised");
        } else {

            // Posted to the UI thread. RETURN_STATUS is set before showAd so that an onPause
            // during display is recorded as a close.
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    sInstance.RETURN_STATUS = sInstance.ACTION_SHOW_INTERSTITIAL;

                    sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_SHOW_INTERSTITIAL);

                    sInstance.startAppAd.showAd(sInstance.adDisplayListener);

                    // Records with AdsFunnel which priority served the shown interstitial.
                    AdsFunnel.getInstance().adShownOnPriority("startapp", "" + sInstance.getAdsPriority(), TYPE_INTERSTITIAL);
                }
            });
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /////////To manage starapp Video
    //////////////////////////////////////////////////////////////////////////

    public boolean isVideoAvailable() {

        boolean isVideoAvaiable = false;

        if (!isEnabled()) {

            MyLog("StartAppAdsManager not initialised");
        }
        return isVideoAvaiable;
    }

    public void showVideo() {

        if (!isEnabled()) {

            MyLog("StartAppAdsManager not initialised");
        }
    }

    /**
     * appID becomes the key that enables the network. sdk_debug controls whether MyLog writes
     * anything.
     */
    public void enable(String appID, String devID, boolean debug_flag, boolean sdk_debug)
    {
        this.key = appID;

        this.key2 = devID;

        this.debug = debug_flag;

        this.sdk_debug = sdk_debug;
    }

    public void disable()
    {
        // Clearing the key makes isEnabled false, which blocks cacheAds, showAd and isAdReady. SDK
        // objects already created are left in place.
        this.key = null;
    }

    /**
     * Sets this network's places in the video and interstitial waterfalls, and whether
     * interstitials are handled at all.
     */
    public void setPriorities(int videoPriority, int AdsPriority, boolean isAdsEnable)
    {
        this.video_priority = videoPriority;

        this.ads_priority = AdsPriority;

        this.ads_enable = isAdsEnable;
    }

    public void setSkippable(boolean skippable)
    {
        this.skippable = skippable;
    }

    private boolean getSkippable()
    {
        return this.skippable;
    }

    public int getVideoPriority()
    {
        return this.video_priority;
    }

    public int getAdsPriority()
    {
        return this.ads_priority;
    }

    public boolean isAdsEnable()
    {
        return this.ads_enable;
    }

    public boolean isEnabled()
    {
        return this.key != null;
    }

    /**
     * Writes at error level, and only when sdk_debug was passed to enable.
     */
    private void MyLog(String message)
    {
        if (sdk_debug) {

            Log.e(this.TAG, message);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /////////To manage activity lifecycle
    //////////////////////////////////////////////////////////////////////////

    public void onResume() {

        if (!isEnabled()) {

            MyLog("StartApp not initialised");
        } else {

            if (sInstance.startAppAd != null) {

                sInstance.startAppAd.onResume();
            }
        }
    }

    /**
     * A pause while an interstitial is showing is recorded as a close; any other pause resets the
     * state to REQUESTED. Then the pause is forwarded to the SDK.
     */
    public void onPause() {

        if (!isEnabled()) {

            MyLog("StartApp not initialised");
        } else {

            if (sInstance.startAppAd != null) {

                if (sInstance.RETURN_STATUS == sInstance.ACTION_SHOW_INTERSTITIAL) {

                    sInstance.RETURN_STATUS = sInstance.ACTION_CLOSED;
                } else {

                    sInstance.RETURN_STATUS = sInstance.ACTION_REQUESTED;
                }
                sInstance.startAppAd.onPause();
            }
        }

    }

    public void onDestroy() {

        if (!isEnabled()) {

            MyLog("StartApp not initialised");
        }

    }

    /**
     * Forwarded to the SDK only once init has created startAppAd.
     */
    public void onBackPressed() {

        if (!isEnabled()) {

            MyLog("StartApp not initialised");
        } else {

            if (sInstance.startAppAd != null) {

                sInstance.startAppAd.onBackPressed();
            }
        }
    }

    /**
     * Synchronized on the instance; the nested stop-timer calls take the same lock again, which
     * Java allows. Fills the shared map, updates status, calls the matching callback and logs to
     * AdsFunnel. Returns early, without AdsFunnel logging, when the callback for the type is
     * missing or interstitials are disabled. An unknown type logs only the network name.
     */
    private synchronized void sendCallBack(int type, int action) {

        if (param == null) {

            param = new HashMap<String, String>();
        }
        param.clear();

        param.put("Ad Network", TAG);

        if (type == TYPE_INTERSTITIAL) {

            if (sInstance.adsCallback == null || !isAdsEnable()) {

                return;
            }
            param.put("Ad type", "Interstitial");

            switch (action) {

                case ACTION_REQUESTED:

                    // Recording REQUESTED is what lets the countdown time this request out later.
                    sInstance.STATUS_INTERSTITIAL = action;

                    param.put("Action", "Requested");

                    sInstance.adsCallback.onInterstitialAdRequestSend(param);

                    MyLog(TAG + " Interstitial ACTION_REQUESTED");

                    break;

                case ACTION_LOADED:

                    sInstance.stopLoadTimeInterstitial();

                    sInstance.InterstitialLoadTime = System.currentTimeMillis();

                    // Milliseconds from cacheAds to this event. A request at 1000 and a load at
                    // 3500 give "2500".
                    param.put("LoadTime", (sInstance.InterstitialLoadTime - sInstance.InterstitialRequestTime) + "");

                    // The countdown is stopped before the status becomes LOADED, so the pending
                    // timeout cannot hand this request on.
                    sInstance.stopInterstitialTimer();

                    sInstance.STATUS_INTERSTITIAL = action;

                    param.put("Action", "Loaded");

                    sInstance.adsCallback.onInterstitialAdLoaded(param);

                    MediationManager.getInstance().resetRetryInterstitial();

                    MyLog(TAG + " Interstitial ACTION_LOADED");

                    break;

                case ACTION_STARTED:

                    param.put("Action", "Opened");

                    sInstance.adsCallback.onInterstitialAdShown(param);

                    MyLog(TAG + " Interstitial ACTION_STARTED");

                    break;

                case ACTION_CLICKED:

                    param.put("Action", "Clicked");

                    sInstance.adsCallback.onInterstitialAdClicked(param);

                    MyLog(TAG + " Interstitial ACTION_CLICKED");

                    break;

                case ACTION_CLOSED:

                    sInstance.STATUS_INTERSTITIAL = action;

                    param.put("Action", "Closed");

                    sInstance.adsCallback.onInterstitialAdClosed(param);

                    MyLog(TAG + " Interstitial ACTION_CLOSED");

                    break;

                case ACTION_ERROR:

                    sInstance.stopLoadTimeInterstitial();

                    // On error, LoadTime comes from loadTimeInterstitial, as just computed by
                    // stopLoadTimeInterstitial, not from the request and load stamps used in the
                    // loaded case.
                    param.put("LoadTime", sInstance.loadTimeInterstitial + "");

                    sInstance.stopInterstitialTimer();

                    sInstance.STATUS_INTERSTITIAL = action;

                    param.put("Action", "Fail To Load");

                    if (ERROR_STR_ADS != null) {

                        param.put("Error_Msg", "ADS_ERROR " + ERROR_STR_ADS);
                    }

                    sInstance.adsCallback.onFailedToLoadInterstitialAd(param);

                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR_ADS);

                    break;

                case ACTION_SHOW_INTERSTITIAL:

                    param.put("Action", "ShowAd");

                    sInstance.adsCallback.onShowInterstitialAd(param);

                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");

                    break;

                // These actions call no callback; they only reach AdsFunnel with their Action
                // text.
                case ACTION_INTERSTITIAL_ALREADY_LOADED:

                    param.put("Action", "Already Loaded");

                    break;

                case ACTION_INTERSTITIAL_REQUEST_BLOCKED:

                    param.put("Action", "Request Blocked");

                    break;
            }

        } else if (type == TYPE_VIDEO) {

            // The video branch checks only for a callback, not whether ads are enabled.
            if (sInstance.videoCallback == null) {

                return;
            }
            param.put("Ad type", "Video");

            switch (action) {

                case ACTION_REQUESTED:

                    sInstance.STATUS_VIDEO = action;

                    param.put("Action", "Requested");

                    sInstance.videoCallback.onVideoAdRequestSend(param);

                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");

                    break;

                case ACTION_LOADED:

                    sInstance.stopLoadTimeVideo();

                    sInstance.VideoLoadTime = System.currentTimeMillis();

                    // Same measurement as the interstitial case, taken from VideoRequestTime.
                    param.put("LoadTime", (sInstance.VideoLoadTime - sInstance.VideoRequestTime) + "");

                    sInstance.stopVideoTimer();

                    sInstance.STATUS_VIDEO = action;

                    param.put("Action", "Loaded");

                    sInstance.videoCallback.onAdReady(param);

                    MediationManager.getInstance().resetRetryVideo();

                    MyLog(TAG + " Video ACTION_LOADED");

                    break;

                case ACTION_STARTED:

                    param.put("Action", "Started");

                    sInstance.videoCallback.onVideoAdStarted(param);

                    MyLog(TAG + " Video ACTION_STARTED");

                    break;

                case ACTION_CLICKED:

                    param.put("Action", "Clicked");

                    sInstance.videoCallback.onVideoAdClicked(param);

                    MyLog(TAG + " Video ACTION_CLICKED");

                    break;

                case ACTION_CLOSED:

                    sInstance.STATUS_VIDEO = action;

                    param.put("Action", "Closed");

                    sInstance.videoCallback.onVideoPlayerClosed(param);

                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");

                    break;

                case ACTION_ERROR:

                    sInstance.stopLoadTimeVideo();

                    param.put("LoadTime", sInstance.loadTimeVideo + "");

                    sInstance.stopVideoTimer();

                    sInstance.STATUS_VIDEO = action;

                    param.put("Action", "Fail to Load");

                    if (ERROR_STR_VIDEO != null) {

                        param.put("Error_Msg", "ERROR_VIDEO " + ERROR_STR_VIDEO);
                    }

                    sInstance.videoCallback.onVideoAdError(param);

                    MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR_VIDEO);

                    break;

                case ACTION_GRATIFY:

                    param.put("Action", "Gratified");

                    sInstance.videoCallback.onVideoAdFinished(param);

                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");

                    break;


                case ACTION_SHOW_VIDEO:

                    param.put("Action", "ShowVideo");

                    sInstance.videoCallback.onShowVideo(param);

                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");

                    break;

                // These actions add only the Action text and are logged to AdsFunnel without any
                // callback.
                case ACTION_RESPONSE_REC:

                    param.put("Action", "RESPONSE");

                    break;

                case ACTION_VIDEO_ALREADY_LOADED:

                    param.put("Action", "Already Loaded");

                    break;

                case ACTION_VIDEO_REQUEST_BLOCKED:

                    param.put("Action", "Request Blocked");

                    break;
            }
        }

        // Each event that passes the callback checks ends here, with the filled map logged to
        // AdsFunnel.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
