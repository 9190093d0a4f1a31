/*
 * Wraps the Appnext rewarded video and interstitial ad objects behind one shared instance that a
 * mediation layer drives by priority. enable supplies the placement keys (a non-null video key is
 * what counts as enabled), setPriorities, setSkippable, setTimeOut and setWeightageCount configure
 * it, and init then builds the ad objects and registers their event callbacks. cacheVideo and
 * cacheAds post a load to the main thread after one second and start a once-a-second timeout
 * timer. Every SDK event goes through sendCallBack, which records the STATUS_* code, stops timers,
 * reports to the app callbacks and AdsFunnel, and on error or timeout asks MediationManager to
 * cache at the next priority. The timer tasks and stop*Timer share the instance lock to decide
 * which of a load, error or timeout wins.
 */
package in.co.cc.nsdk.ad.appnext;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.ads.fullscreen.RewardedConfig;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most methods read and write fields through sInstance rather than this, so they assume the object
 * in use is the one getInstance returned.
 */
public class AppNextManager {
    /**
     * Created on the first getInstance call; init, the cache runnables and the timer tasks all
     * dereference it, so getInstance must run before init.
     */
    private static AppNextManager sInstance;
    /**
     * Type codes for sendCallBack; they are also passed to AdsFunnel.adShownOnPriority when an ad
     * is shown.
     */
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    private String TAG = "AppNext";

    private Activity mContext;
    private RewardedVideo rewarded_ad;
    private Interstitial interstitial_Ad;
    private Handler requestHandlerVideo;
    private Handler requestHandlerAds;
    /**
     * Holds the text from the most recent error callback of either ad type; sendCallBack adds it
     * as Error_Msg only when it is non-null.
     */
    private String ERROR_STR = null;
    private AppNextVideoCallback videoCallback;
    private AppNextAdsCallback adsCallback;
    /**
     * Position of this network in the mediation order, -1 until setPriorities runs; errors and
     * timeouts ask MediationManager for this value plus one.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    /**
     * Gates creation of the interstitial in init as well as cacheAds, showAd, isAdReady and
     * interstitial reporting in sendCallBack.
     */
    private boolean ads_enable = false;
    /**
     * The live counters drop by one on each load callback, and the real_* copies keep the
     * configured value that the reset methods restore. For example, with setWeightageCount(2, ...)
     * in sequential weightage mode, the first load leaves 1, so closing re-caches at the same
     * priority; the second load leaves 0, so closing moves to priority plus one.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;

    /**
     * key is the rewarded video placement and key2 the interstitial placement; key alone decides
     * isEnabled.
     */
    private String key = null;
    private String key2 = null;
    private boolean sdk_debug = false;
    private boolean skippable = false;
    private boolean backKeyEnable = false;
    /**
     * These defaults are applied to the ad objects inside init, so setSkippable only takes effect
     * if it is called before init.
     */
    private String video_length = "default";
    private String interstitial_length = "static";
    private String postback = null;
    private String interstitial_postback = null;
    private String interstitial_ori_mode = "automatic";

    //----------------------------------------------------------
    private boolean isVideoLoaded = false;
    /**
     * Set by the loaded callbacks and cleared on close, error or video end; isVideoAvailable and
     * isAdReady return these flags.
     */
    private boolean isAdLoaded = false;

    /**
     * Timeouts counted in timer ticks of one second each. The task compares the tick count with
     * >=, so with TIME_OUT_VIDEO = 3 the ticks at 1, 2 and 3 s raise video_time to 3 and the tick
     * at 4 s times out, while 0 times out on the first tick.
     */
    private int TIME_OUT_INTERSTITIAL = 0;
    private int TIME_OUT_VIDEO = 0;
    private Timer countDownTimerVideo;
    /**
     * Static, yet replaced for every new timer; a running task compares itself with this field to
     * learn whether it is still the current one.
     */
    private static TimerTask ttVideo = null;
    private Timer countDownTimerInterstitial;
    private static TimerTask ttInterstitial = null;

    /**
     * Start of the pending request in milliseconds and the elapsed load time, which is reported as
     * LoadTime.
     */
    private long requestTimeVideo = 0;
    private int loadTimeVideo = 0;

    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;

    /**
     * Tick counters of the running timers, reset to 0 by stop*Timer.
     */
    public int interstitial_time = 0;
    public int video_time = 0;

    /**
     * Last ACTION_* code recorded for each ad type, -1 before any request; a timer hands the
     * request on only while this is still ACTION_REQUESTED.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;

    //ACTIONS-------------------------------------------
    private final int ACTION_REQUESTED = 0;
    /**
     * Action codes passed to sendCallBack; ACTION_REQUEST_TIME_OUT is never passed there and is
     * only written to STATUS_* by the timer tasks.
     */
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    private final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;
    //-----------------------------------------------------

    HashMap<String, String> param = null;

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static AppNextManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppNextManager();
        }
        return sInstance;
    }

    /**
     * Returns false when the activity is null or enable has not supplied a video key; once that
     * check passes it returns true. It stores the activity and callbacks, clears both loaded
     * flags, initialises the Appnext SDK, and creates the rewarded video with key. The
     * interstitial is created with key2 only if setPriorities has already set ads_enable.
     */
    public boolean init(Activity context, AppNextVideoCallback callbackVideo, AppNextAdsCallback callbackAds) {

        boolean init_status = true;

        if ((context == null) || (!isEnabled())) {
            MyLog("AppNextManager Init failed");
            return false;
        }

        mContext = context;

        videoCallback = callbackVideo;
        adsCallback = callbackAds;

        sInstance.isVideoLoaded = false;
        sInstance.isAdLoaded = false;

        Appnext.init(mContext);

        sInstance.rewarded_ad = new RewardedVideo(sInstance.mContext, sInstance.key);
        // Callbacks are registered before any caching, so the load result of the first request has
        // a listener.
        setVideoCallback();

        RewardedConfig rc = new RewardedConfig();
        sInstance.rewarded_ad.setVideoLength(video_length);
        sInstance.rewarded_ad.setPostback(postback);
        sInstance.rewarded_ad.setMute(false);
        rc.setMode("default");
        rc.setMultiTimerLength(7);
        rc.setRollCaptionTime(-1);
        rc.setCategories("category1,category2");
        rc.setPostback("postback");
        rc.setMute(false);
        rc.setVideoLength("30");
        rc.setOrientation("not_set");

        if (sdk_debug) {
            MyLog("Reward Video PlacementIDs " + sInstance.rewarded_ad.getPlacementID());
        }

        if (postback != null && !postback.isEmpty()) {
            MyLog("===== Rewarded Video PostBack " + postback);
            sInstance.rewarded_ad.setPostback(postback);
        }
        sInstance.rewarded_ad.setOrientation("not_set");

        // In non-sequential mediation each network caches on its own; in sequential mode caching
        // waits until MediationManager reaches this priority.
        if (!MediationManager.getInstance().isSequential())
            sInstance.cacheVideo();
        MyLog("===== AppNext Video init key " + sInstance.key + " key2 " + sInstance.key2);
        {
            // When ads_enable is false, interstitial_Ad stays null, and cacheAds, showAd and
            // isAdReady all return early through isAdsEnable.
            if (sInstance.isAdsEnable()) {
                sInstance.interstitial_Ad = new Interstitial(sInstance.mContext, sInstance.key2);

                sInstance.interstitial_Ad.setSkipText("Skip");
                // Whether the back button can close the interstitial follows the backKeyEnable
                // value from setSkippable.
                sInstance.interstitial_Ad.setBackButtonCanClose(getBackKeyEnable());
                sInstance.interstitial_Ad.setAutoPlay(true);
                sInstance.interstitial_Ad.setMute(false);
                sInstance.interstitial_Ad.setCreativeType(interstitial_length);
                sInstance.interstitial_Ad.setOrientation(interstitial_ori_mode);

                if (interstitial_postback != null && !interstitial_postback.isEmpty()) {
                    MyLog("===== interstitial setPostback " + interstitial_postback);
                    sInstance.interstitial_Ad.setPostback(interstitial_postback);
                }
                if (!MediationManager.getInstance().isSequential())
                    sInstance.cacheAds();
                if (sdk_debug) {
                    MyLog("Interstitial PlacementIDs " + sInstance.interstitial_Ad.getPlacementID());
                }

                // cacheAds only posts its loadAd call with a one-second delay, which is why
                // registering the callbacks after it can still come before the load.
                setCallback();
                MyLog("===== AppNext interstitial init");
            }
        }
        return init_status;
    }

    /**
     * The timer tasks read these values on every tick, so a change also applies to a timer that is
     * already running.
     */
    public void setTimeOut(int time_out_interstitial, int time_out_video) {
        sInstance.TIME_OUT_INTERSTITIAL = time_out_interstitial;
        sInstance.TIME_OUT_VIDEO = time_out_video;
    }

    /**
     * Sets both the live counters and the copies that resetVideoWeightageCount and
     * resetAdsWeightageCount restore.
     */
    public void setWeightageCount(int video_weightage_count, int ad_weightage_count) {
        sInstance.real_video_weightage_counter = video_weightage_count;
        sInstance.real_ads_weightage_counter = ad_weightage_count;

        sInstance.video_weightage_counter = video_weightage_count;
        sInstance.ads_weightage_counter = ad_weightage_count;
    }

    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Starts load timing when a request is sent. The matching stop call stores the elapsed
     * milliseconds as an int, so a request at 10000 ms that loads at 12350 ms reports LoadTime
     * "2350".
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Stopping first resets video_time to 0 and discards any older task, so only one timeout runs
     * per ad type. The Timer runs as a daemon, and its first tick comes after 1 s, then one tick
     * every second.
     */
    private void startVideoTimer() {
        sInstance.stopVideoTimer();
        sInstance.countDownTimerVideo = new Timer(true);
        if (sInstance.countDownTimerVideo != null) {
            sInstance.createTTVideo();
            sInstance.countDownTimerVideo.scheduleAtFixedRate(ttVideo, 1000, 1000);
        }
    }

    /**
     * The Timer is captured in a local so the task cancels the Timer it actually runs on, even if
     * countDownTimerVideo has already been replaced for a newer request.
     */
    private void createTTVideo() {
        final Timer timer = sInstance.countDownTimerVideo;
        sInstance.ttVideo = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, not the main thread, so video_time is read here
                // without the lock.
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {

                    sInstance.MyLog("cacheVideo " + sInstance.TAG + " STATUS_VIDEO " + " " + sInstance.STATUS_VIDEO + " = 0");
                    // Checked and marked under stopVideoTimer's lock, so a load or error that
                    // stopped this timer first is not handed on.
                    boolean timedOut;
                    synchronized (sInstance) {
                        // ttVideo == this fails once stopVideoTimer has nulled the field or a
                        // newer request has installed its own task. Requiring ACTION_REQUESTED
                        // means a load or error that already changed the status blocks the
                        // hand-off.
                        timedOut = ttVideo == this && sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED;
                        // Marks the status as timed out so that a later tick cannot pass the
                        // request on twice, then passes it to the next priority.
                        if (timedOut)
                            sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                    // The hand-off happens outside the lock; with a video priority of 2,
                    // MediationManager is asked to cache priority 3.
                    if (timedOut)
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);

                    // Cancels both this task and its own Timer so that no further ticks arrive
                    // after the timeout; the fields may already hold a newer request's.
                    cancel();
                    timer.cancel();
                } else {
                    sInstance.video_time++;
                }
            }
        };
    }

    /**
     * Synchronized on the same instance the timer tasks lock, so nulling ttVideo here is seen at
     * once by a task deciding whether to time out. It is called on start, load, error, and when an
     * ad is already available.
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

    /**
     * Interstitial counterpart of startVideoTimer, with the same stop-then-start order and
     * one-second fixed-rate ticks.
     */
    private void startInterstitialTimer() {
        sInstance.stopInterstitialTimer();
        sInstance.countDownTimerInterstitial = new Timer(true);
        if (sInstance.countDownTimerInterstitial != null) {
            sInstance.createTTInterstitial();
            sInstance.countDownTimerInterstitial.scheduleAtFixedRate(ttInterstitial, 1000, 1000);
        }
    }

    /**
     * Mirrors createTTVideo, but it counts interstitial_time against TIME_OUT_INTERSTITIAL and
     * hands off through cacheAds.
     */
    private void createTTInterstitial() {
        final Timer timer = sInstance.countDownTimerInterstitial;
        sInstance.ttInterstitial = new TimerTask() {
            @Override
            public void run() {
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL) {
                    MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL " + " " + sInstance.STATUS_INTERSTITIAL + " = 0");
                    // Checked and marked under stopInterstitialTimer's lock, so a load or error that
                    // stopped this timer first is not handed on.
                    boolean timedOut;
                    synchronized (sInstance) {
                        // Fails once stopInterstitialTimer has nulled or replaced ttInterstitial,
                        // or once the status has moved past ACTION_REQUESTED; a successful check
                        // marks the request as timed out under the lock, so a later tick cannot
                        // hand it on a second time.
                        timedOut = ttInterstitial == this && sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED;
                        if (timedOut)
                            sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                    // For example, an interstitial priority of 1 asks MediationManager to cache
                    // priority 2.
                    if (timedOut)
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);

                    cancel();
                    timer.cancel();
                } else {
                    sInstance.interstitial_time++;
                }
            }
        };
    }

    /**
     * Shares the instance lock with the interstitial timer task, so the check in that task and
     * this reset cannot interleave.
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

    /**
     * Returns at once when not enabled, and does nothing if init never created rewarded_ad. The
     * posted runnable runs on the main looper after 1 s, so callers on any thread are fine. An ad
     * that is already loaded only gets its status set to loaded and its timer stopped, with no new
     * request or callback.
     */
    public void cacheVideo() {

        if (!isEnabled()) {
            NLog.e("AppNextManager not initialised");
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sInstance.rewarded_ad != null) {
                    if (sInstance.isVideoAvailable()) {
                        //Ad Already Available
                        sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
                        sInstance.stopVideoTimer();
                    } else {
                        sInstance.rewarded_ad.loadAd();
                        // STATUS_VIDEO becomes ACTION_REQUESTED inside sendCallBack only when init
                        // received a video callback; without that status the timeout never hands
                        // the request on.
                        sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
                        // The timeout starts after the status is marked as requested, so the first
                        // tick that reaches the limit sees the request as pending.
                        sInstance.cacheNextVideo();
                        sInstance.setLoadTimeVideo();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Same flow as cacheVideo for the interstitial; it also returns early when ads_enable is
     * false.
     */
    public void cacheAds() {
        if (!isEnabled() || isAdsEnable() == false) {
            NLog.e("AppNextManager not initialised");
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sInstance.interstitial_Ad != null) {
                    if (sInstance.isAdReady()) {
                        //Ad Already Available
                        sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
                        sInstance.stopInterstitialTimer();
                    } else {
                        sInstance.interstitial_Ad.loadAd();
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);
                        sInstance.cacheNextAds();
                        sInstance.setLoadTimeInterstitial();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Thin wrappers that start the timeout for a request just sent.
     */
    private void cacheNextAds() {
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {
        sInstance.startVideoTimer();
    }

    /**
     * Connects rewarded video SDK events to sendCallBack and, after a close or error, to the next
     * MediationManager caching request.
     */
    private void setVideoCallback() {
        sInstance.rewarded_ad.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String id) {
                sInstance.isVideoLoaded = true;
                // Each load uses up one unit of the weightage that the close handler checks.
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO, ACTION_LOADED);
            }
        });

        sInstance.rewarded_ad.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                sendCallBack(TYPE_VIDEO, ACTION_STARTED);
            }
        });

        sInstance.rewarded_ad.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
            }
        });

        // In non-sequential mode this network re-caches itself. In sequential mode the next cache
        // goes to this priority while weightage remains, to priority plus one once it is used up,
        // or to priority 0 when caching from the top.
        sInstance.rewarded_ad.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                sInstance.isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_CLOSED);

                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheVideo();
                } else {
                    if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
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
            }
        });

        // sendCallBack with ACTION_ERROR stops the timer and changes the status before the
        // hand-off, so the timeout cannot also pass the same request on.
        sInstance.rewarded_ad.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                sInstance.isVideoLoaded = false;
                ERROR_STR = error;
                sendCallBack(TYPE_VIDEO, ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
            }
        });

        // Marks the reward as earned and clears the loaded flag; no re-caching happens here, only
        // in the close handler.
        sInstance.rewarded_ad.setOnVideoEndedCallback(new OnVideoEnded() {
            @Override
            public void videoEnded() {
                sInstance.isVideoLoaded = false;
                sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
            }
        });
    }

    /**
     * Interstitial counterpart of setVideoCallback, using ads_weightage_counter, getAdsPriority
     * and cacheAds.
     */
    private void setCallback() {
        sInstance.interstitial_Ad.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String id) {
                sInstance.isAdLoaded = true;
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
            }
        });
        sInstance.interstitial_Ad.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
            }
        });
        // The re-cache rules match the video close handler: same priority while weightage remains,
        // next priority once it is used up, or priority 0 when caching from the top.
        sInstance.interstitial_Ad.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                sInstance.isAdLoaded = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                if (!MediationManager.getInstance().isSequential()) {
                    sInstance.cacheAds();
                } else {
                    if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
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
            }
        });

        // Reporting the error first stops the interstitial timer and changes its status before the
        // hand-off to the next priority.
        sInstance.interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                sInstance.isAdLoaded = false;
                ERROR_STR = error;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
            }
        });

        sInstance.interstitial_Ad.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);
            }
        });
    }

    /**
     * Shows on the activity's UI thread, then reports ShowVideo and records the shown priority
     * with AdsFunnel; nothing happens if init never stored an activity.
     */
    public void showVideo() {
        if (!isEnabled()) {
            NLog.e("AppNextManager not initialised");
            return;
        } else {
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        sInstance.rewarded_ad.showAd();
                        sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
                        AdsFunnel.getInstance().adShownOnPriority("appnext", sInstance.getVideoPriority() + "", TYPE_VIDEO);
                    }
                });
            }
        }
    }

    /**
     * Returns false when not enabled; otherwise it returns the flag kept by the load, close, error
     * and video-end callbacks.
     */
    public boolean isVideoAvailable() {
        if (!isEnabled()) {
            MyLog("AppNextManager Init failed");
            return false;
        }
        return sInstance.isVideoLoaded;
    }

    /**
     * Needs both a video key and ads_enable; it shows on the UI thread and reports to the app
     * callback and AdsFunnel.
     */
    public void showAd() {
        if ((isEnabled()) && (isAdsEnable() == true)) {
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        interstitial_Ad.showAd();
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                        AdsFunnel.getInstance().adShownOnPriority("appnext", sInstance.getAdsPriority() + "", TYPE_INTERSTITIAL);
                    }
                });
            }
        } else {
            NLog.e("AppNextManager not initialised");
            return;
        }
    }

    /**
     * Returns false when not enabled or when ads are disabled; otherwise it returns isAdLoaded.
     */
    public boolean isAdReady() {
        if (!isEnabled() || (isAdsEnable() == false)) {
            MyLog("AppNextManager Init failed");
            return false;
        }
        return sInstance.isAdLoaded;
    }

    /**
     * Storing a non-null video_key is what makes isEnabled true, so this must run before init.
     */
    public void enable(String app_id, String app_id2, boolean need_strict_mode,
                       boolean s_sdk_debug, String video_key, String interstitial_key) {
        key = video_key;
        key2 = interstitial_key;
        sdk_debug = s_sdk_debug;
    }

    /**
     * Clearing only the video key makes init, caching, showing and the lifecycle hooks return
     * early; ad objects already created are kept.
     */
    public void disable() {
        key = null;
    }

    public boolean isEnabled() {
        if (key == null)
            return false;

        return true;
    }

    /**
     * Must run before init, because init reads ads_enable to decide whether to create the
     * interstitial.
     */
    public void setPriorities(int s_video_priority, int s_ads_priority, boolean s_ads_enable) {
        video_priority = s_video_priority;
        ads_priority = s_ads_priority;
        ads_enable = s_ads_enable;
    }

    /**
     * Values are copied into the ad objects only during init.
     */
    public void setSkippable(boolean s_skip, boolean s_backKeyEnable, String s_video_length,
                             String s_interstitial_length, String s_video_postback,
                             String s_interstitial_postback, String s_interstitial_ori_mode) {
        skippable = s_skip;
        backKeyEnable = s_backKeyEnable;
        video_length = s_video_length;
        interstitial_length = s_interstitial_length;
        postback = s_video_postback;
        interstitial_postback = s_interstitial_postback;
        interstitial_ori_mode = s_interstitial_ori_mode;
    }

    private boolean getSkippable() {
        return skippable;
    }

    private boolean getBackKeyEnable() {
        return backKeyEnable;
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

    /**
     * Logs at error level, and only when the debug flag from enable is set.
     */
    private void MyLog(String msg) {
        if (sdk_debug) {
            Log.e(TAG, "=====" + msg);
        }
    }

    /**
     * The lifecycle hooks only check whether a key is set and log if not; they pass nothing on to
     * the ad objects.
     */
    public void onResume() {
        if (!isEnabled()) {
            MyLog("AppNext not initialised");
            return;
        }
        if (mContext != null) {

        }
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("AppNext not initialised");
            return;
        }
        if (mContext != null) {
        }
    }

    public void onDestroy() {
        if (!isEnabled()) {
            MyLog("AppNext not initialised");
            return;
        }
    }

    /**
     * Reuses one map that is cleared on each call, so a listener that keeps the map will see its
     * contents replaced by the next event. Only REQUESTED, LOADED, ERROR and CLOSED change
     * STATUS_*. A missing callback, or ads being disabled for interstitials, returns before the
     * AdsFunnel event is logged. An action with no matching case still logs an event that carries
     * only the network and the ad type.
     */
    private void sendCallBack(int ad_type, int action) {

        if (param == null) {
            param = new HashMap<String, String>();
        }
        param.clear();

        param.put("Ad Network", TAG);

        if (ad_type == TYPE_INTERSTITIAL) {

            if (sInstance.adsCallback == null || isAdsEnable() == false) {
                return;
            } else {
                param.put("Ad type", "Interstitial");

                switch (action) {
                    case ACTION_REQUESTED:
                        sInstance.STATUS_INTERSTITIAL = action;
                        param.put("Action", "Requested");
                        sInstance.adsCallback.onAdRequestSend(param);
                        MyLog(TAG + " Interstitial ACTION_REQUESTED");
                        break;
                    case ACTION_CLOSED:
                        sInstance.STATUS_INTERSTITIAL = action;
                        param.put("Action", "Closed");
                        sInstance.adsCallback.OnAdClosed(param);
                        MyLog(TAG + " Interstitial ACTION_CLOSED");
                        break;
                    case ACTION_LOADED:
                        // Load time and timer are stopped before the status moves off
                        // ACTION_REQUESTED, so a concurrent timeout tick finds either a stopped
                        // task or a non-requested status.
                        sInstance.stopLoadTimeInterstitial();
                        param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
                        sInstance.stopInterstitialTimer();
                        sInstance.STATUS_INTERSTITIAL = action;
                        param.put("Action", "Loaded");
                        sInstance.adsCallback.OnAdLoaded(param);
                        // After a successful load, MediationManager is told to reset its
                        // interstitial retries.
                        MediationManager.getInstance().resetRetryInterstitial();
                        MyLog(TAG + " Interstitial ACTION_LOADED");
                        break;
                    case ACTION_ERROR:
                        sInstance.stopLoadTimeInterstitial();
                        param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
                        sInstance.stopInterstitialTimer();
                        sInstance.STATUS_INTERSTITIAL = action;
                        param.put("Action", "Fail To Load");
                        if (ERROR_STR != null) {
                            param.put("Error_Msg", ERROR_STR);
                        }
                        sInstance.adsCallback.OnAdError(param);
                        MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
                        break;
                    case ACTION_CLICKED:
                        param.put("Action", "Clicked");
                        sInstance.adsCallback.OnAdClicked(param);
                        MyLog(TAG + " Interstitial ACTION_CLICKED");
                        break;
                    case ACTION_STARTED:
                        param.put("Action", "Opened");
                        sInstance.adsCallback.OnAdOpened(param);
                        MyLog(TAG + " Interstitial ACTION_STARTED");
                        break;
                    case ACTION_SHOW_INTERSTITIAL:
                        param.put("Action", "ShowAd");
                        sInstance.adsCallback.onShowAd(param);
                        MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                        break;
                }
            }
        } else if (ad_type == TYPE_VIDEO) {
            if (sInstance.videoCallback == null) {
                return;
            } else {
                param.put("Ad type", "Video");

                switch (action) {
                    case ACTION_LOADED:
                        sInstance.stopLoadTimeVideo();
                        param.put("LoadTime", "" + sInstance.loadTimeVideo);
                        sInstance.stopVideoTimer();
                        sInstance.STATUS_VIDEO = action;
                        param.put("Action", "Loaded");
                        sInstance.videoCallback.OnAdLoaded(param);
                        // After a successful load, MediationManager is told to reset its video
                        // retries.
                        MediationManager.getInstance().resetRetryVideo();
                        MyLog(TAG + " Video ACTION_LOADED");
                        break;
                    case ACTION_CLOSED:
                        sInstance.STATUS_VIDEO = action;
                        param.put("Action", "Closed");
                        sInstance.videoCallback.OnAdClosed(param);
                        MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                        break;
                    case ACTION_ERROR:
                        sInstance.stopLoadTimeVideo();
                        param.put("LoadTime", "" + sInstance.loadTimeVideo);
                        sInstance.stopVideoTimer();
                        sInstance.STATUS_VIDEO = action;
                        param.put("Action", "Fail to Load");
                        if (ERROR_STR != null) {
                            param.put("Error_Msg", ERROR_STR);
                        }
                        sInstance.videoCallback.OnAdError(param);
                        MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR);
                        break;
                    case ACTION_CLICKED:
                        param.put("Action", "Clicked");
                        sInstance.videoCallback.OnAdClicked(param);
                        MyLog(TAG + " Video ACTION_CLICKED");
                        break;
                    case ACTION_GRATIFY:
                        param.put("Action", "Gratified");
                        sInstance.videoCallback.OnVideoEnded(param);
                        MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                        break;
                    case ACTION_STARTED:
                        param.put("Action", "Started");
                        sInstance.videoCallback.OnAdOpened(param);
                        MyLog(TAG + " Video ACTION_STARTED");
                        break;
                    case ACTION_REQUESTED:
                        sInstance.STATUS_VIDEO = action;
                        param.put("Action", "Requested");
                        sInstance.videoCallback.onAdRequestSend(param);
                        MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                        break;
                    case ACTION_SHOW_VIDEO:
                        param.put("Action", "ShowVideo");
                        param.put("Ad type", "Video");
                        sInstance.videoCallback.onShowVideo(param);
                        MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                        break;
                }
            }
        }

        // Every event that passed the callback checks above is also logged through AdsFunnel with
        // the same map.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
