/*
 * Wraps the ironSource mediation SDK as one slot in a mediation chain. It loads and shows rewarded
 * videos and interstitials, and turns each SDK event into a parameter map for the app's callbacks
 * and the AdsFunnel event log. A caller first configures the singleton with enable, setPriorities,
 * setTimeOut and setWeightageCount, then calls init with an Activity; init registers the listeners
 * and, when MediationManager is not sequential, starts caching at once. Each cache request reports
 * REQUESTED and starts a one-second timer, and the SDK listeners or that timer settle it through
 * sendCallBack. Failures, timeouts and closes call back into MediationManager with this network's
 * priority or the next one, guided by the shared STATUS_* fields, loaded flags and weightage
 * counters.
 */
package in.co.cc.nsdk.ad.ironesrc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.sdk.SSAFactory;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class IronsrcManager {

    /**
     * Used both as the log tag and as the "Ad Network" value in every event map sent by
     * sendCallBack.
     */
    private String TAG = "IronSource";


    private static IronsrcManager sInstance;
    private Activity mContext;
    private IronsrcAdsCallback adsCallback;
    private IronsrcVideoCallback videoCallback;

    /**
     * Text of the latest failure, set by each failing listener just before it sends ACTION_ERROR,
     * and copied into the map as Error_Msg. Nothing here clears it.
     */
    private String ERROR_STR = null;
    /**
     * Position of this network in the mediation order. Fallbacks pass priority + 1 to
     * MediationManager, so with the default -1 a fallback asks for index 0.
     */
    private int video_priority = -1;
    private int ads_priority = -1;
    private boolean ads_enable = false;
    /**
     * Working counters, decremented on each successful load and compared with zero when an ad
     * closes. The real_* pair below keeps the configured values so the reset methods can restore
     * them.
     */
    public int video_weightage_counter = 1;
    public int ads_weightage_counter = 1;
    public int real_video_weightage_counter = 1;
    public int real_ads_weightage_counter = 1;

    private String key = null;
    private String mUserId = null;
    private boolean debug = false;
    private boolean sdk_debug = false;

    /**
     * The two loaded flags are set and cleared by the listeners. isVideoAvailable and isAdReady
     * need both the flag and the SDK's own readiness check to be true.
     */
    private boolean isIronsrcInitialized = false, isVideoLoaded = false, isInterstitialAdLoaded = false;
    /**
     * Timeouts are counted in timer ticks, and the tasks tick once per second.
     */
    private int TIME_OUT_INTERSTITIAL = 0, TIME_OUT_VIDEO = 0;
    /**
     * Request start in epoch milliseconds. The elapsed milliseconds go into loadTime* and are
     * reported as LoadTime.
     */
    private long requestTimeVideo = 0;
    private int loadTimeVideo = 0;
    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;
    /**
     * Ticks counted since the current request's timer started; the stop*Timer methods reset them
     * to 0.
     */
    public int interstitial_time = 0, video_time = 0;

    /**
     * Each holds one of the ACTION_* codes below, or -1 before any request. The timer tasks fall
     * back only while the value is ACTION_REQUESTED.
     */
    public int STATUS_INTERSTITIAL = -1, STATUS_VIDEO = -1;
    private Timer countDownTimerInterstitial, countDownTimerVideo;
    /**
     * Static, so a running task can compare itself with the latest task reference to learn whether
     * it has been replaced or stopped.
     */
    private static TimerTask ttVideo = null, ttInterstitial = null;

    private InterstitialListener mInterstitialListener;
    private RewardedVideoListener mRewardedVideoListener;

    /**
     * Codes passed to sendCallBack and stored in the STATUS_* fields; each ACTION value selects
     * one branch of the switch there.
     */
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;
    private final int ACTION_REQUESTED = 0;
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    private final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;

    private int AD_TYPE = TYPE_VIDEO;
    /**
     * One map reused for every event: sendCallBack clears and refills it, so a receiver that keeps
     * the reference sees it overwritten by the next event.
     */
    HashMap<String, String> param = null;

    /**
     * Lazy and unsynchronized. The instance methods read and write through sInstance rather than
     * this, so they rely on this method having run first.
     */
    public static IronsrcManager getInstance() {
        if (sInstance == null)
            sInstance = new IronsrcManager();
        return sInstance;
    }

    public boolean init(Activity context, IronsrcVideoCallback callback, IronsrcAdsCallback adsCallback) {
        // Needs enable() to have set a key. Without one, nothing is stored and false is returned.
        if (context == null || !isEnabled()) {
            MyLog("Ironsrc Init failed");
            return false;
        }
        try {
            mContext = context;
            this.adsCallback = adsCallback;
            this.videoCallback = callback;
            // Clears loaded state from any earlier run, so availability checks stay false until
            // new listener events arrive.
            sInstance.isInterstitialAdLoaded = false;
            sInstance.isVideoLoaded = false;

            // The listener objects must exist before they are registered below. The interstitial
            // one is built only when ads are enabled by setPriorities.
            setCallbackVideo();
            if (isAdsEnable()) setCallbackInterstitial();
            SSAFactory.getAdvertiserInstance().reportAppStarted(mContext);
            IronSource.setRewardedVideoListener(sInstance.mRewardedVideoListener);
            IronSource.setInterstitialListener(sInstance.mInterstitialListener);
            sInstance.mUserId = PreferenceUtils.getAppId(mContext);
            // Falls back to a fixed literal user id when no app id is stored.
            if (sInstance.mUserId == null || sInstance.mUserId.isEmpty()) sInstance.mUserId = "userId";
            IronSource.setUserId(sInstance.mUserId);
            // Listeners and user id are set before init, so events raised after init reach the
            // listeners built above.
            IronSource.init(mContext, sInstance.key);
            // Debug mode turns on adapter debugging, runs the SDK's integration check, registers a
            // test device and routes SDK log lines through MyLog.
            if (debug) {
                IronSource.setAdaptersDebug(debug);
                IntegrationHelper.validateIntegration(mContext);

                //Facebook Ad test mode
                AdSettings.addTestDevice("f4245a06ec1b69a7eb11b598cbe2a5ec");

                //IronSource debug mode
                IronSource.setLogListener(new LogListener() {
                    @Override
                    public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int level) {
                        MyLog(ironSourceTag.toString() + " message " + message + " intI " + level);
                    }
                });
            }

            // In non-sequential mediation every network caches right away. In sequential mode
            // MediationManager decides when this network's cacheVideo or cacheAds runs.
            if (!MediationManager.getInstance().isSequential())
                sInstance.cacheVideo();
            if (isAdsEnable() && !MediationManager.getInstance().isSequential())
                sInstance.cacheAds();
            MyLog("Ironsrc*********************************************************************" +
                    "key " + sInstance.key + " " + mUserId);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Values are in seconds, as ticks. With timeout_video = 5, the video fallback fires on the
     * sixth tick, about 6 s after the request.
     */
    public void setTimeOut(int timeout_interstitial, int timeout_video) {
        sInstance.TIME_OUT_INTERSTITIAL = timeout_interstitial;
        sInstance.TIME_OUT_VIDEO = timeout_video;
    }

    /**
     * Sets both the configured and the working counters, so a new configuration takes effect
     * immediately without a reset call.
     */
    public void setWeightageCount(int video, int ads) {
        sInstance.real_video_weightage_counter = video;
        sInstance.real_ads_weightage_counter = ads;

        sInstance.video_weightage_counter = video;
        sInstance.ads_weightage_counter = ads;
    }

    public void resetVideoWeightageCount() {
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount() {
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Called when a request is issued. The matching stop method stores the elapsed time when the
     * load or the error arrives.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo() {
        // Elapsed milliseconds since the request, cast to int for the LoadTime entry.
        sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    private void stopLoadTimeInterstitial() {
        // Same measurement as for video, taken from the timestamp set by setLoadTimeInterstitial.
        sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }

    /**
     * Each start cancels an earlier request's timer, makes a new daemon Timer, which does not keep
     * the process alive, and replaces the static task reference.
     */
    private void startVideoTimer() {
        sInstance.stopVideoTimer();
        sInstance.countDownTimerVideo = new Timer(true);
        if (sInstance.countDownTimerVideo != null) {
            sInstance.createTTVideo();
            // First run after 1 s, then once per second, until the task's timeout branch or
            // stopVideoTimer cancels it.
            sInstance.countDownTimerVideo.scheduleAtFixedRate(ttVideo, 1000, 1000);
        }
    }

    private void createTTVideo() {
        // Captured here, so the task cancels the Timer it was scheduled on even after the field
        // points at a newer one.
        final Timer timer = sInstance.countDownTimerVideo;
        ttVideo = new TimerTask() {
            @Override
            public void run() {
                // Example with TIME_OUT_VIDEO = 3: the runs at 1, 2 and 3 s raise video_time from
                // 0 to 3, and the run at 4 s takes this branch. With 0, the first run times out.
                if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {
                    sInstance.MyLog("cacheVideo " + sInstance.TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = 0");
                    // Falls back only if nothing has arrived since the request. Marking
                    // REQUEST_TIME_OUT keeps this request from being handed on twice.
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
                } else
                    sInstance.video_time++;
            }
        };
    }

    /**
     * Synchronized on the instance, the same lock the timer task takes through sInstance. Calling
     * it twice is harmless, because both references are null-checked and cleared.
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

    /**
     * Mirrors startVideoTimer for interstitials: it stops any earlier timer, creates a daemon
     * Timer and schedules a new task at a one-second rate.
     */
    private void startInterstitialTimer() {
        sInstance.stopInterstitialTimer();
        sInstance.countDownTimerInterstitial = new Timer(true);
        if (sInstance.countDownTimerInterstitial != null) {
            sInstance.createTTInterstitial();
            sInstance.countDownTimerInterstitial.scheduleAtFixedRate(ttInterstitial, 1000, 1000);
        }
    }

    private void createTTInterstitial() {
        // Captured so the task can cancel the Timer it runs on, even after a newer request has
        // replaced the field.
        final Timer timer = sInstance.countDownTimerInterstitial;
        ttInterstitial = new TimerTask() {
            @Override
            public void run() {
                // Same tick arithmetic as the video task: a timeout of N ticks takes this branch
                // on the run N + 1 seconds after the request.
                if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL) {
                    MyLog("cacheAds " + TAG + " STATUS_INTERSTITIAL  " + sInstance.STATUS_INTERSTITIAL + " = 0");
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
                    // This cancel() is the task's own TimerTask.cancel, then its own timer is
                    // cancelled too.
                    cancel();
                    timer.cancel();
                } else
                    sInstance.interstitial_time++;
            }
        };
    }

    /**
     * Shares the instance lock with the interstitial task, resets its tick count and drops both
     * references.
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

    //=== Video
    public void cacheVideo() {
        // Entry point for a video request. If a video is already usable, it only settles the
        // status; otherwise it opens a new request whose outcome arrives through the
        // rewarded-video listener or the timeout task.
        if (!isEnabled()) {
            NLog.e("IronsrcManager not initialised");
            return;
        }
        // An already available video needs no request. It is marked loaded and any pending timeout
        // is stopped, without sending an event.
        if (sInstance.isVideoAvailable()) {
            sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
            sInstance.stopVideoTimer();
            return;
        }
        // No load call is made on this path. The SDK reports the result through
        // onRewardedVideoAvailabilityChanged, and the timer started here covers the case where
        // nothing arrives.
        if (!sInstance.isIronsrcInitialized) {
            sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_REQUESTED);
            // Set explicitly as well as inside sendCallBack, so the timeout fallback still works
            // when no video callback is registered and sendCallBack returns early.
            sInstance.STATUS_VIDEO = sInstance.ACTION_REQUESTED;
            sInstance.cacheNextVideo();
            sInstance.setLoadTimeVideo();
        } else
            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);
    }

    /**
     * Starts the video timeout timer for the request just reported.
     */
    private void cacheNextVideo() {
        sInstance.startVideoTimer();
    }

    private void setCallbackVideo() {
        // Each listener method updates isVideoLoaded, reports through sendCallBack and, where
        // needed, tells MediationManager which priority to cache next.
        sInstance.mRewardedVideoListener = new RewardedVideoListener() {

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                // A failed show clears the loaded flag, reports an error and passes caching on to
                // the next priority.
                sInstance.isVideoLoaded = false;
                ERROR_STR = "onRewardedVideoShowFail " + ironSourceError.getErrorMessage();
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(getVideoPriority() + 1);
                MyLog("onRewardedVideoAdShowFailed " + ironSourceError.getErrorMessage() + " "
                        + ironSourceError.getErrorCode());
            }

            @Override
            public void onRewardedVideoAdOpened() {
                MyLog("onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // After a close, the next cache target is chosen. Non-sequential mediation reloads
                // this priority. Sequential mediation with weightage stays here while loads remain
                // in the counter; otherwise it restarts from priority 0 when cache-from-top is
                // set, else stays here.
                sInstance.isVideoLoaded = false;
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_CLOSED);
                if (!MediationManager.getInstance().isSequential())
                    MediationManager.getInstance().cacheVideo(getVideoPriority());
                else {
                    if (MediationManager.getInstance().isVideoCacheOnWeightage()) {
                        // Example: setWeightageCount(2, ...). The first load drops the counter to
                        // 1, and the close re-caches here. The second load drops it to 0, and the
                        // close moves to priority + 1.
                        if (sInstance.video_weightage_counter > 0)
                            MediationManager.getInstance().cacheVideo(getVideoPriority());
                        else
                            MediationManager.getInstance().cacheVideo(getVideoPriority() + 1);
                    } else if (MediationManager.getInstance().isCacheFromTop())
                        MediationManager.getInstance().cacheVideo(0);
                    else
                        MediationManager.getInstance().cacheVideo(getVideoPriority());
                }
                MyLog("onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean success) {
                // The SDK can report availability repeatedly. Each true report consumes one
                // weightage unit and sends LOADED; each false report sends ERROR and moves on to
                // the next priority.
                sInstance.isVideoLoaded = success;
                if (success) {
                    sInstance.video_weightage_counter--;
                    sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_LOADED);
                } else {
                    ERROR_STR = "onVideoAvailabilityChanged " + success;
                    sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_ERROR);
                    MediationManager.getInstance().cacheVideo(getVideoPriority() + 1);
                }
                MyLog("onRewardedVideoAvailabilityChanged " + success);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_STARTED);
                MyLog("onRewardedVideoAdStarted");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                MyLog("onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // A rewarded or clicked video is spent, so isVideoAvailable turns false until the
                // next availability report.
                sInstance.isVideoLoaded = false;
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_GRATIFY);
                MyLog("onRewardedVideoAdRewarded");
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                sInstance.isVideoLoaded = false;
                sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_CLICKED);

            }
        };

    }

    /**
     * Returns true only when the manager is enabled, init has stored an Activity, the SDK reports
     * a rewarded video and the listener has marked one loaded.
     */
    public boolean isVideoAvailable() {
        boolean isAvailable = false;
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
        } else if (mContext == null) {
            MyLog("Ironsrc isAdReadyToShow failed");
        } else if (IronSource.isRewardedVideoAvailable() && sInstance.isVideoLoaded)
            isAvailable = true;
        return isAvailable;
    }

    public void showVideo() {
        // Relies on init having stored an Activity, because mContext is used without a null check.
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
        } else {
            // Show runs on the UI thread. SHOW_VIDEO is reported right after the show call,
            // whatever the outcome.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IronSource.showRewardedVideo();
                    sendCallBack(sInstance.TYPE_VIDEO, sInstance.ACTION_SHOW_VIDEO);
                    // Records a show at this network's video priority in the funnel, tagged with
                    // TYPE_VIDEO.
                    AdsFunnel.getInstance().adShownOnPriority("ironsrc", "" + sInstance.getVideoPriority(), TYPE_VIDEO);
                }
            });
        }
    }

    //====Ads
    public boolean isAdReady() {
        // Same combined test as isVideoAvailable, but for interstitials, and false whenever ads
        // are disabled.
        boolean isAvailable = false;
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("Ironsrc not initialised");
            return isAvailable;
        } else if (mContext == null) {
            MyLog("Ironsrc isAdReadyToShow failed");
            return isAvailable;
        }
        if (IronSource.isInterstitialReady() && sInstance.isInterstitialAdLoaded)
            isAvailable = true;
        return isAvailable;
    }

    public void showAd() {
        // Unlike showVideo, nothing is reported here. ACTION_SHOW_INTERSTITIAL comes later, from
        // onInterstitialAdShowSucceeded.
        if (!isEnabled() || !isAdsEnable()) {
            MyLog("Ironsrc not initialised");
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IronSource.showInterstitial();
                    AdsFunnel.getInstance().adShownOnPriority("ironsrc", "" + sInstance.getAdsPriority(), TYPE_INTERSTITIAL);
                }
            });

        }
    }

    public void cacheAds() {
        // An interstitial request is made only when the manager has a key and setPriorities
        // enabled ads.
        if (!isEnabled() || !isAdsEnable()) {
            NLog.e("IronsrcManager not initialised");
            return;
        }

        if (isAdsEnable()) {
            // A ready interstitial settles the status and stops any pending timeout, without
            // sending a new load request.
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
                sInstance.stopInterstitialTimer();
                return;
            }
            // The load runs on the main looper 1 s later, while the timeout timer starts now. With
            // TIME_OUT_INTERSTITIAL = 3, the fallback comes about 4 s after this call and 3 s
            // after the load.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    IronSource.loadInterstitial();
                }
            }, 1000);
            // STATUS_INTERSTITIAL becomes REQUESTED only inside sendCallBack, which returns early
            // without an adsCallback. In that case the timeout task never falls back.
            sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_REQUESTED);
            sInstance.cacheNextAds();
            sInstance.setLoadTimeInterstitial();
        }
    }

    /**
     * Starts the interstitial timeout timer for the request just reported.
     */
    private void cacheNextAds() {
        sInstance.startInterstitialTimer();
    }

    private void setCallbackInterstitial() {
        sInstance.mInterstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                // A ready ad marks itself loaded, consumes one weightage unit and reports LOADED,
                // which also stops the timeout timer.
                sInstance.isInterstitialAdLoaded = true;
                sInstance.ads_weightage_counter--;
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_LOADED);
                MyLog("onInterstitialAdReady");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                // A load failure reports an error, which stops the timer, and hands caching to the
                // next priority.
                sInstance.isInterstitialAdLoaded = false;
                ERROR_STR = "onInterstitialLoadFailed " + ironSourceError.getErrorMessage();
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_ERROR);
                MediationManager.getInstance().cacheAds(getAdsPriority() + 1);
                MyLog("onInterstitialAdLoadFailed " + ironSourceError.getErrorMessage() +
                        " " + ironSourceError.getErrorCode());
            }

            @Override
            public void onInterstitialAdOpened() {
                // Opening consumes the loaded ad, so isAdReady turns false while it is on screen.
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_STARTED);
                MyLog("onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdClosed() {
                // Chooses the next interstitial cache target using the same rules as the video
                // close handler, with the ads counter and isAdsCacheOnWeightage.
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_CLOSED);
                if (!MediationManager.getInstance().isSequential())
                    MediationManager.getInstance().cacheAds(getAdsPriority());
                else {
                    if (MediationManager.getInstance().isAdsCacheOnWeightage()) {
                        if (sInstance.ads_weightage_counter > 0)
                            MediationManager.getInstance().cacheAds(getAdsPriority());
                        else
                            MediationManager.getInstance().cacheAds(getAdsPriority() + 1);
                    } else if (MediationManager.getInstance().isCacheFromTop())
                        MediationManager.getInstance().cacheAds(0);
                    else
                        MediationManager.getInstance().cacheAds(getAdsPriority());
                }
                MyLog("onInterstitialAdClosed");
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_SHOW_INTERSTITIAL);
                MyLog("onInterstitialAdShowSucceeded");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                // A failed show clears the loaded flag and moves caching to the next priority, the
                // same as a load failure.
                sInstance.isInterstitialAdLoaded = false;
                ERROR_STR = "onInterstitialShowFailed " + ironSourceError.getErrorMessage();
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_ERROR);
                MediationManager.getInstance().cacheAds(getAdsPriority() + 1);
                MyLog("onInterstitialAdShowFailed");
            }

            @Override
            public void onInterstitialAdClicked() {
                sInstance.isInterstitialAdLoaded = false;
                sendCallBack(sInstance.TYPE_INTERSTITIAL, sInstance.ACTION_CLICKED);
                MyLog("onInterstitialAdClicked");
            }
        };

    }

    public void enable(String key, boolean is_debug, boolean sdk_debug) {
        // A non-null key is the only switch behind isEnabled. sdk_debug controls MyLog, and
        // is_debug controls the SDK debug setup in init.
        this.key = key;
        debug = is_debug;
        this.sdk_debug = sdk_debug;
    }

    public void disable() {
        // Makes isEnabled false, so the methods that check it turn into no-ops or return false. No
        // timer or SDK state is touched.
        this.key = null;
    }

    /**
     * ads_enable also decides whether init builds the interstitial listener. Call it before init,
     * or interstitial events are not handled.
     */
    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable) {
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }

    public int getVideoPriority() {
        return this.video_priority;
    }

    public int getAdsPriority() {
        return this.ads_priority;
    }

    public boolean isAdsEnable() {
        return this.ads_enable;
    }

    public boolean isEnabled() {
        return this.key != null;
    }

    private void MyLog(String msg) {
        // Logs at error level, and only when SDK debug logging was requested in enable.
        if (sdk_debug) Log.e(TAG, msg);
    }

    public void onResume() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
            return;
        }
        // Forwards the lifecycle event only after init has stored an Activity.
        if (sInstance != null && sInstance.mContext != null)
            IronSource.onResume(sInstance.mContext);
    }

    public void onPause() {
        if (!isEnabled()) {
            MyLog("Ironsrc not initialised");
            return;
        }
        if (sInstance != null && sInstance.mContext != null)
            IronSource.onPause(sInstance.mContext);
    }

    /**
     * Fills the shared map with network, type and action, updates STATUS_* for the request, load,
     * close and error actions, calls the matching app callback and sends the map to the funnel.
     * For LOADED and ERROR, the load time is measured and the timeout timer stopped before the
     * status changes.
     */
    private void sendCallBack(int type, int action) {
        if (param == null) param = new HashMap<>();
        param.clear();
        param.put("Ad Network", TAG);
        if (type == TYPE_INTERSTITIAL) {
            // Returns before the funnel log, so without an ads callback or with ads disabled,
            // interstitial events are neither reported nor logged.
            if (sInstance.adsCallback == null || !isAdsEnable()) return;
            param.put("Ad type", "Interstitial");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Requested");
                    sInstance.adsCallback.onInterstitialRequestSend(param);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;

                case ACTION_LOADED:
                    // The load time is taken first so it is measured before any other work.
                    // Stopping the timer before setting the status keeps a running task from
                    // seeing REQUESTED after the load.
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", loadTimeInterstitial + "");
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action", "Loaded");
                    sInstance.adsCallback.onInterstitialReady(param);
                    // A successful load clears MediationManager's interstitial retry state; the
                    // video branch does the same for videos.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;

                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    sInstance.adsCallback.onInterstitialOpen(param);
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;

                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    sInstance.adsCallback.onInterstitialClick(param);
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;

                case ACTION_CLOSED:
                    param.put("Action", "Closed");
                    sInstance.adsCallback.onInterstitialClose(param);
                    sInstance.STATUS_INTERSTITIAL = action;
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;

                case ACTION_ERROR:
                    // An error settles the request like a load does: it records the time and stops
                    // the timer, then reports failure with the stored error text.
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", loadTimeInterstitial + "");
                    sInstance.stopInterstitialTimer();
                    param.put("Action", "Fail To Load");
                    if (ERROR_STR != null) param.put("Error_Msg", ERROR_STR);
                    sInstance.adsCallback.onInterstitialLoadFailed(param);
                    sInstance.STATUS_INTERSTITIAL = action;
                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
                    break;

                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    sInstance.adsCallback.onInterstitialShowAd(param);
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
            }

        } else if (type == TYPE_VIDEO) {
            // Video events are dropped entirely, funnel log included, when no video callback was
            // given to init.
            if (sInstance.videoCallback == null) return;
            param.put("Ad type", "Video");
            switch (action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Requested");
                    sInstance.videoCallback.onRewardedVideoRequestSend(param);
                    MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
                    break;

                case ACTION_LOADED:
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", loadTimeVideo + "");
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Loaded");
                    sInstance.videoCallback.onVideoAvailabilityChanged(param, true);
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(TAG + " Video ACTION_LOADED");
                    break;

                case ACTION_STARTED:
                    param.put("Action", "Started");
                    sInstance.videoCallback.onVideoStart(param);
                    MyLog(TAG + " Video ACTION_STARTED");
                    break;

                // Clicks on videos reach only the funnel log; no app callback is called.
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Video ACTION_CLICKED");
                    break;

                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Closed");
                    sInstance.videoCallback.onRewardedVideoAdClosed(param);
                    MyLog(TAG + " Rewarded Video ACTION_CLOSED");
                    break;

                case ACTION_ERROR:
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", loadTimeVideo + "");
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action", "Fail to Load");
                    if (ERROR_STR != null) param.put("Error_Msg", ERROR_STR);
                    sInstance.videoCallback.onVideoAvailabilityChanged(param, false);
                    MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR);
                    break;

                case ACTION_GRATIFY:
                    param.put("Action", "Gratified");
                    sInstance.videoCallback.onRewardedVideoAdRewarded(param);
                    MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
                    break;

                case ACTION_SHOW_VIDEO:
                    param.put("Action", "ShowVideo");
                    sInstance.videoCallback.onShowRewardedVideo(param);
                    MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;
            }
        }
        // Reached for every action that passed the early returns. An action with no case still
        // logs the network and type entries.
        AdsFunnel.getInstance().TDLogEvent(param);
    }
}
