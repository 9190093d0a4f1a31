/*
 * Loads, shows and reports Google Mobile Ads interstitials and rewarded videos for a mediation
 * layer, through one lazily created shared instance. enable() stores the two ad unit ids and
 * setPriorities() sets this network's slot; init() then builds the shared AdRequest, the ad
 * objects and their listeners, and starts caching unless MediationManager runs sequentially. Each
 * cache call posts a load to the UI thread, reports a request and starts a one-second timeout
 * timer. SDK listener events and the timer all end in sendCallBack, which sets the STATUS_ fields,
 * stops the timer, records load time and forwards a parameter map to the app callbacks and
 * AdsFunnel. On failure, timeout or close, the next load is handed back to MediationManager at
 * this priority, the next one or zero.
 */
package in.co.cc.nsdk.ad.admob;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State is kept on the sInstance object, and the listeners, timer tasks and public methods all
 * read and write it through that reference.
 */
public class AdMobAdsManager {

    //region VARIABLES
    private static AdMobAdsManager sInstance;
    /**
     * Set by init and used to post loads and shows to the UI thread; cacheVideo and cacheAds read
     * it without a null check, so init must succeed before they are called.
     */
    private static Activity mContext;
    /**
     * Last load error text, written by the failure listeners just before sendCallBack and copied
     * into the Error_Msg entry of failure events.
     */
    private String TAG = "AdMob", ERROR_STR = null;
    private AdMobAdsCallback adsCallback;
    private AdMobVideoCallback videoCallback;
    private AdListener mAdListener;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private RewardedVideoAdListener mRewardedVideoAdListener;
    private AdRequest adRequest;
    private Handler requestHandlerAds, requestHandlerVideo;
    /**
     * Both stay -1 until setPriorities; a failure then hands on priority + 1, which is 0.
     */
    private int video_priority = -1, ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * The real_ pair keeps the configured count, and the working pair is decremented on each
     * successful load. When an ad closes in weightage mode, a counter above zero re-caches at this
     * priority, else at the next one. Example: count 2 gives 1 after the first load (close stays
     * at this priority) and 0 after the second (close moves to priority + 1) until a reset
     * restores 2.
     */
    public int video_weightage_counter = 1, ads_weightage_counter = 1, real_video_weightage_counter = 1, real_ads_weightage_counter = 1;
    private Timer countDownTimerVideo, countDownTimerInterstitial;
    private String key = null, key2 = null;
    private boolean debug = false, sdk_debug = false;
    /**
     * Timeouts count timer ticks of one second each; the tick that finds the counter at or above
     * the limit fires, so 0 times out on the first tick (about 1 s) and 3 on the fourth (about 4
     * s).
     */
    private int TIME_OUT_INTERSTITIAL = 0, TIME_OUT_VIDEO = 0;
    /**
     * Wall-clock millis when the current request began; the loadTime pair holds the measured
     * milliseconds, sent as LoadTime on load or error.
     */
    private long requestTimeVideo = 0, requestTimeInterstitial = 0;
    private int loadTimeVideo = 0, loadTimeInterstitial = 0;
    /**
     * STATUS_ fields hold the last ACTION_ code for each type, -1 before any request; a timer
     * hands on only while its field is still ACTION_REQUESTED.
     */
    public int interstitial_time = 0, video_time = 0, STATUS_INTERSTITIAL = -1, STATUS_VIDEO = -1;
    /**
     * Set true by the load listeners and false on failure, close, reward or leaving the app; the
     * ready checks return these.
     */
    public static boolean isAdLoaded = false, isVideoLoaded = false;
    /**
     * Current timer tasks; a running task compares itself with these to learn whether a newer
     * request has replaced it.
     */
    private static TimerTask ttVideo = null, ttInterstitial = null;
    private final int TYPE_INTERSTITIAL = 0, TYPE_VIDEO = 1;
    /**
     * One code set serves both ad types, both as the action passed to sendCallBack and as the
     * value stored in STATUS_INTERSTITIAL and STATUS_VIDEO.
     */
    private final int ACTION_REQUESTED = 0, ACTION_LOADED = 1, ACTION_STARTED = 2, ACTION_CLICKED = 3, ACTION_CLOSED = 4,
            ACTION_ERROR = 5, ACTION_GRATIFY = 6, ACTION_SHOW_VIDEO = 7, ACTION_SHOW_INTERSTITIAL = 8, ACTION_REQUEST_TIME_OUT = 9;
    private int AD_TYPE = TYPE_VIDEO;

    //endregion

    //region CONSTRUCTOR
    public AdMobAdsManager() {

    }
    //endregion

    //region GET INSTANCE
    public static AdMobAdsManager getInstance() {
        // Created on first call and returned on every later one; it is not synchronized.
        if (sInstance == null) {
            sInstance = new AdMobAdsManager();
        }
        return sInstance;
    }
    //endregion

    //region INITIALISE AD MOB
    public boolean init(Activity context, final AdMobVideoCallback videoCallback, final AdMobAdsCallback adsCallback) {

        boolean isInitialised = false;
        // Fails, returning false, when no Activity is given or enable() has not set an ad unit id.
        if (context == null || !isEnabled()) {
            MyLog("ADMOB Init failed");
        } else {
            try {
                mContext = context;
                // Skips setup when an interstitial already exists, so a repeat init only swaps
                // mContext and returns true. With ads disabled the interstitial is never made, so
                // each init runs this block again.
                if (sInstance.mInterstitialAd == null) {
                    this.videoCallback = videoCallback;
                    this.adsCallback = adsCallback;
                    MyLog("ADMOB*********************************************************************key " + sInstance.key);
                    isAdLoaded = false;
                    isVideoLoaded = false;
                    // One AdRequest is built here and reused for every interstitial and video
                    // load.
                    sInstance.adRequest = new AdRequest.Builder()
                            .build();

                    if (isAdsEnable()) {
                        // Must come before setAdListener below, because setCallback is what
                        // creates mAdListener.
                        setCallback();
                        sInstance.mInterstitialAd = new InterstitialAd(context);
                        sInstance.mInterstitialAd.setAdUnitId(sInstance.key);
                        // In sequential mode MediationManager chooses when each network loads, so
                        // nothing is cached here.
                        if (!MediationManager.getInstance().isSequential()) {
                            sInstance.cacheAds();
                        }
                        sInstance.mInterstitialAd.setAdListener(sInstance.mAdListener);

                    }
                    // Must come before setRewardedVideoAdListener, because this is what creates
                    // mRewardedVideoAdListener.
                    setCallbackVideo();
                    sInstance.mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                    sInstance.mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);

                    if (!MediationManager.getInstance().isSequential()) {
                        sInstance.cacheVideo();
                    }
                }
                isInitialised = true;
            } catch (Exception e) {
                // An exception leaves isInitialised false, but any fields assigned before it stay
                // set.
                e.printStackTrace();
            }
        }
        return isInitialised;
    }
    //endregion

    //region SETTING VIDEO CALLBACKS
    private void setCallbackVideo() {

        mRewardedVideoAdListener = new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                // Marks the video ready and spends one weightage unit; the loaded event then stops
                // the timeout timer and resets MediationManager's video retries.
                isVideoLoaded = true;
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Picks the next video load: outside sequential mode reload here; in weightage
                // mode stay at this priority while units remain, else move on; with cache-from-top
                // restart at priority 0; otherwise reload at this priority.
                isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheVideo();
                } else if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                    if (sInstance.video_weightage_counter > 0) {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    } else {
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    }
                } else if (MediationManager.getInstance().isCacheFromTop()) {
                    MediationManager.getInstance().cacheVideo(0);
                } else {
                    MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The reward means the loaded video was used, so a fresh load is needed before the
                // next show.
                isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                MyLog("AdMob onRewardedVideoAdLeftApplication");
                isVideoLoaded = false;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // The error event stops the timer and sets STATUS_VIDEO to ACTION_ERROR before the
                // hand-on, so the timer cannot hand the same request on again.
                isVideoLoaded = false;
                ERROR_STR = "onRewardedVideoAdFailedToLoad " + errorCode;
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }
        };
    }
    //endregion

    //region SETTING INTERSTITIAL CALLBACKS
    private void setCallback() {

        sInstance.mAdListener = new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The closed event goes out before isAdLoaded is cleared, so an isAdReady call
                // made from that callback still returns true.
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

                isAdLoaded = false;
                // Same choice of next load as the video close handler, using the interstitial
                // weightage counter.
                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheAds();
                } else if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                    if (sInstance.ads_weightage_counter > 0) {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    } else {
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    }
                } else if (MediationManager.getInstance().isCacheFromTop()) {
                    MediationManager.getInstance().cacheAds(0);
                } else {
                    MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isAdLoaded = false;
                ERROR_STR = "onAdFailedToLoad " + errorCode;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                // Moves the interstitial request to the next priority after the error event has
                // stopped this request's timer.
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                MyLog("AdMob onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isAdLoaded = true;
                // Spends one interstitial weightage unit per successful load; the close handler
                // reads it to decide whether to stay at this priority.
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }
        };
    }
    //endregion

    //region SETTING TIME OUT
    public void setTimeOut(int time_interstitial, int time_video) {
        // Limits in timer ticks; the first timer tick is one second after the request, so the real
        // wait is one tick longer than the limit.
        sInstance.TIME_OUT_INTERSTITIAL = time_interstitial;
        sInstance.TIME_OUT_VIDEO = time_video;
    }
    //endregion

    //region SETTING WEIGHTAGE
    public void setWeightageCount(int video_weightage_count, int ads_weightage_count) {
        // Sets both the reset value and the working counter, so a new configuration takes effect
        // at once.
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
    //endregion

    //region LOAD TIME
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo() {
        // Elapsed milliseconds since setLoadTimeVideo, narrowed to int.
        sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    private void stopLoadTimeInterstitial() {
        // Unlike the video version, the request time is left in place after measuring.
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }
    //endregion

    //region TIMER
    private void startVideoTimer() {
        // Cancels any earlier timer first, so each type has at most one countdown running.
        sInstance.stopVideoTimer();
        // A daemon Timer, so its thread does not keep the process alive.
        sInstance.countDownTimerVideo = new Timer(true);

        if (sInstance.countDownTimerVideo != null) {

            sInstance.createTTVideo();
            // First tick one second after the request, then every second.
            sInstance.countDownTimerVideo.scheduleAtFixedRate(ttVideo, 1000, 1000);
        }
    }

    private void createTTVideo() {
        final Timer timer = sInstance.countDownTimerVideo;
        ttVideo = new TimerTask() {
            public void run() {
                // Example with TIME_OUT_VIDEO 2: ticks one and two raise video_time to 2, and tick
                // three finds 2 >= 2 and ends the wait.
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {
                    sInstance.MyLog("cacheVideo " + sInstance.TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = 0");

                    // Falls through only if the request is still pending. A load or an error has
                    // already changed STATUS_VIDEO and stopped this timer.
                    // Checked and marked under stopVideoTimer's lock, so a load or error that
                    // stopped this timer first is not handed on.
                    boolean timedOut;
                    synchronized (sInstance) {
                        timedOut = ttVideo == this && sInstance.STATUS_VIDEO == ACTION_REQUESTED;
                        if (timedOut)
                            sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
                    }
                    if (timedOut)
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
                    // Cancels this task and its own timer, not a newer request's in the fields.
                    cancel();
                    timer.cancel();

                } else {
                    sInstance.video_time++;
                }
            }
        };

    }

    /**
     * Locks the instance, the same monitor the tasks lock through sInstance; resetting video_time
     * here makes the next timer count from zero.
     */
    private synchronized void stopVideoTimer() {
        sInstance.video_time = 0;
        if (sInstance.countDownTimerVideo != null) {
            sInstance.countDownTimerVideo.cancel();
            sInstance.countDownTimerVideo = null;
        }
        if (ttVideo != null) {
            ttVideo.cancel();
            ttVideo = null;
        }
    }

    private void startInterstitialTimer() {
        sInstance.stopInterstitialTimer();
        sInstance.countDownTimerInterstitial = new Timer(true);

        if (sInstance.countDownTimerInterstitial != null) {
            sInstance.createTTInterstitial();
            sInstance.countDownTimerInterstitial.scheduleAtFixedRate(ttInterstitial, 1000, 1000);

        }
    }

    private void createTTInterstitial() {
        final Timer timer = sInstance.countDownTimerInterstitial;
        ttInterstitial = new TimerTask() {
            public void run() {
                // Same countdown as the video task; with TIME_OUT_INTERSTITIAL 0 the first tick
                // already ends it.
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL) {
                    MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL  " + sInstance.STATUS_INTERSTITIAL + " = 0");

                    // Falls through only if the request is still pending. A load or an error has
                    // already changed STATUS_INTERSTITIAL and stopped this timer.
                    // Checked and marked under stopInterstitialTimer's lock, so a load or error that
                    // stopped this timer first is not handed on.
                    boolean timedOut;
                    synchronized (sInstance) {
                        timedOut = ttInterstitial == this && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED;
                        if (timedOut)
                            sInstance.STATUS_INTERSTITIAL = ACTION_REQUEST_TIME_OUT;
                    }
                    if (timedOut)
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
                    // Cancels the timer captured when the task was made, not the one in the field,
                    // which may belong to a newer request.
                    timer.cancel();
                    cancel();

                } else {
                    sInstance.interstitial_time++;
                }
            }
        };

    }

    /**
     * Shares the monitor with the interstitial task's check, so clearing ttInterstitial here and
     * the task's comparison with it cannot interleave.
     */
    private synchronized void stopInterstitialTimer() {
        sInstance.interstitial_time = 0;
        if (sInstance.countDownTimerInterstitial != null) {
            sInstance.countDownTimerInterstitial.cancel();
            sInstance.countDownTimerInterstitial = null;
        }
        if (ttInterstitial != null) {
            ttInterstitial.cancel();
            ttInterstitial = null;
        }
    }

    //endregion

    //region CACHE VIDEO
    public void cacheVideo() {
        if (!isEnabled()) {
            NLog.e("AdMobAdsManager not initialised");
        } else if (sInstance.mRewardedVideoAd != null) {
            // An already loaded video needs no request: the status is marked loaded and any
            // countdown is stopped, with no callback sent.
            if (sInstance.isVideoAvailable()) {
                sInstance.STATUS_VIDEO = ACTION_LOADED;
                sInstance.stopVideoTimer();
            } else {
                // The load is posted to the UI thread, so it completes later and its listener
                // events arrive after the steps below.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.mRewardedVideoAd.loadAd(sInstance.key2, sInstance.adRequest);
                    }
                });
                // STATUS_VIDEO becomes ACTION_REQUESTED only inside sendCallBack, which returns
                // early without a video callback; then the timer finds no pending request and does
                // not hand on.
                sInstance.sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
                // Starts the timeout countdown, then records the request start used for LoadTime.
                sInstance.cacheNextVideo();
                sInstance.setLoadTimeVideo();
            }
        }
    }
    //endregion

    //region CACHE AD
    public void cacheAds() {
        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("AdMobAdsManager not initialised");
        } else if (sInstance.mInterstitialAd != null) {
            // A ready interstitial just marks STATUS_INTERSTITIAL loaded and stops any countdown.
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            } else {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.mInterstitialAd.loadAd(sInstance.adRequest);
                    }
                });
                // Sets STATUS_INTERSTITIAL to ACTION_REQUESTED only when an ads callback exists,
                // since sendCallBack drops interstitial events otherwise.
                sInstance.sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
                sInstance.cacheNextAds();
                sInstance.setLoadTimeInterstitial();
            }
        }
    }
    //endregion

    //region CACHE NEXT AD
    private void cacheNextAds() {
        startInterstitialTimer();
    }

    private void cacheNextVideo() {
        startVideoTimer();
    }

    //endregion

    //region IS VIDEO AVAILABLE
    public boolean isVideoAvailable() {
        if (!isEnabled()) {
            MyLog("ADMOB not initialised");
        } else {
            // Returns the flag kept by the video listener, not a query to the SDK.
            return isVideoLoaded;
        }
        return false;
    }
    //endregion

    //region IS READY TO SHOW IS LOADED
    public boolean isAdReady() {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("ADMOB not initialised");
        } else {
            // Also false when init never stored an Activity.
            if (mContext == null) {
                MyLog("ADMOB isAdReadyToShow failed");
            } else {

                MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + isAdLoaded);
                return isAdLoaded;
            }
        }
        return false;
    }
    //endregion

    //region SHOW MID AD
    public void showMIDAd(final Activity context, String tag) {
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("ADMOB not initialised");
        } else if (context != null) {
            MyLog("ADMobAdsManager showVideo");
            // Shows on the given Activity's UI thread but sends no show event and records nothing
            // in AdsFunnel, unlike showAd; it does not check isAdReady first.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sInstance.mInterstitialAd.show();
                }
            });
        }
    }
    //endregion

    //region SHOW AD
    public void showAd() {

        if (!isEnabled() || !isAdsEnable()) {
            MyLog("ADMOB not initialised");
        } else if (mContext != null) {
            MyLog("ADMobAdsManager show Interstitial");
            // Shows, then reports the show and records this network's interstitial priority in
            // AdsFunnel; readiness is not checked here.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sInstance.mInterstitialAd.show();
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                    AdsFunnel.getInstance().adShownOnPriority("admob", "" + sInstance.getAdsPriority(), TYPE_INTERSTITIAL);
                }
            });

        }
    }
    //endregion

    //region PLAY VIDEO
    public void showMIDVideo() {
        if (!isEnabled()) {
            MyLog("ADMOB not initialised");
        } else if (mContext != null) {
            // Shows the rewarded video, then reports it and records this network's video priority
            // in AdsFunnel; isVideoAvailable is not checked first.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sInstance.mRewardedVideoAd.show();
                    sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                    AdsFunnel.getInstance().adShownOnPriority("admob", "" + sInstance.getVideoPriority(), TYPE_VIDEO);
                }
            });
        }
    }


    //endregion

    //region MEDIATION DETAILS
    public void enable(String appUnitId, String videoUnitId, boolean setTestAd, boolean sdkdebug) {
        // A non-null appUnitId is what isEnabled tests; it is also the interstitial unit id, while
        // videoUnitId is used for rewarded loads.
        this.key = appUnitId;
        this.key2 = videoUnitId;
        this.debug = setTestAd;
        // Controls whether MyLog writes anything.
        this.sdk_debug = sdkdebug;
    }

    public void disable() {
        // Turns isEnabled false, so later cache, show and ready calls only log; ad objects already
        // built are kept.
        key = null;
    }

    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        // ads_enable gates every interstitial path, including whether interstitial events reach
        // sendCallBack's listeners.
        this.ads_enable = ads_enable;
    }

    public int getVideoPriority() {
        return video_priority;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    public boolean isEnabled() {
        return key != null;
    }

    //endregion

    //region MY LOG
    private void MyLog(String msg) {
        // Logged at error level only while SDK debugging is on.
        if (sdk_debug)
            Log.e("AdMob", msg);
    }
    //endregion

    //region LIFECYCLE METHODS
    public void onResume() {
        // Only logs when disabled; no ad state is paused or resumed.
        if (!isEnabled()) {
            MyLog("AdMob not initialised");
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("AdMob not initialised");
        }
    }

    //endregion

    //region PARAM
    HashMap<String, String> param = null;
    //endregion

    //region SEND CALLBACK

    private void sendCallBack(int type, int action) {

        // One map is reused and cleared for every event, so a receiver that keeps the map sees its
        // contents replaced by the next event.
        if (param == null) {
            param = new HashMap<String, String>();
        }
        param.clear();
        param.put("Ad Network", TAG);
        if (type == TYPE_INTERSTITIAL) {
            // With no ads callback or ads disabled the event is dropped completely: no status
            // change, no timer stop and no AdsFunnel record.
            if (sInstance.adsCallback == null || !isAdsEnable()) {
                return;
            }
            param.put("Ad type", "Interstitial");
            switch (action) {

                case ACTION_REQUESTED:
                    // The only place STATUS_INTERSTITIAL becomes ACTION_REQUESTED, which the
                    // timeout task checks before handing on.
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onAdRequestSend(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_REQUESTED");
                    break;

                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onAdOpened(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_STARTED");
                    break;

                case ACTION_ERROR:
                    // Measures load time and stops the countdown before setting status, so a
                    // failed request never also times out.
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + loadTimeInterstitial);

                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Fail To Load");
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.adsCallback.onAdFailedToLoad(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
                    break;

                // Builds the map and logs it but calls no app callback; the map still reaches
                // AdsFunnel below.
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(sInstance.TAG + " Interstitial ACTION_CLICKED");
                    break;

                case ACTION_LOADED:
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + loadTimeInterstitial);

                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onAdLoaded(param);
                    // A successful load resets MediationManager's interstitial retry state.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(sInstance.TAG + " Interstitial ACTION_LOADED");
                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onAdClosed(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_CLOSED");
                    break;

                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onShowAd(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;

                // Video-only actions add no Action entry for interstitials, yet the map is still
                // sent to AdsFunnel.
                case ACTION_SHOW_VIDEO:
                    break;

                case ACTION_GRATIFY:
                    break;

            }
        } else if (type == TYPE_VIDEO) {
            // Video events need only a video callback; the ads_enable flag does not apply to them.
            if (sInstance.videoCallback == null) {
                return;
            }
            param.put("Ad type", "Video");
            switch (action) {

                case ACTION_REQUESTED:
                    // The only place STATUS_VIDEO becomes ACTION_REQUESTED, which the video
                    // timeout task requires before handing on.
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onRewardedVideoRequestSend(param);
                    MyLog(sInstance.TAG + " Rewarded Video ACTION_REQUESTED");
                    break;

                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onRewardedVideoStarted(param);
                    MyLog(sInstance.TAG + " Video ACTION_STARTED");
                    break;

                case ACTION_ERROR:
                    // Stops load timing and the countdown before setting status, so the timer
                    // cannot hand this failed request on again.
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + loadTimeVideo);

                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    sInstance.videoCallback.onRewardedVideoAdFailedToLoad(param);
                    MyLog(sInstance.TAG + " Video ACTION_ERROR " + ERROR_STR);
                    break;

                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(sInstance.TAG + " Video ACTION_CLICKED");
                    break;

                case ACTION_LOADED:
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + loadTimeVideo);

                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onRewardedVideoAdLoaded(param);
                    // A successful video load resets MediationManager's video retry state.
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(sInstance.TAG + " Video ACTION_LOADED");
                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onRewardedVideoAdClosed(param);
                    MyLog(sInstance.TAG + " Rewarded Video ACTION_CLOSED");
                    break;

                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowRewardedVideo(param);
                    MyLog(sInstance.TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;

                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onRewarded(param);
                    MyLog(sInstance.TAG + " Rewarded Video ACTION_GRATIFY");
                    break;

            }
        }
        // Every event that was not dropped above, including those with no app callback, is logged
        // here with the shared map.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
    //endregion

}
