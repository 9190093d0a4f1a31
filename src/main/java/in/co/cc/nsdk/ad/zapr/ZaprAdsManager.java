/*
 * Wraps the Zapr video and interstitial SDKs behind one process-wide instance that the mediation
 * layer drives. enable and setPriorities configure it, and init builds and wires the SDK ad
 * objects on the main thread. cacheVideo and cacheAds start loads, each guarded by a one-second
 * countdown timer, and showVideo or showAd play a loaded ad. SDK listener events update the
 * availability flags and pass through sendCallBack, which records the status, notifies the app
 * callbacks and logs to the ads funnel. After an error, a timeout or a close, MediationManager is
 * asked to load again from this network's priority, from the next priority or from the top.
 */
package in.co.cc.nsdk.ad.zapr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalteza.zapr.bannersdk.ZaprInterstitialAd;
import com.zalteza.zapr.bannersdk.ZaprInterstitialAdEventListener;
import com.zalteza.zapr.basesdk.AdStatusListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.videosdk.ZaprVideoAd;
import com.zalteza.zapr.videosdk.ZaprVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.zalteza.zaprSdkBase.Zapr;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most methods read and write the fields of sInstance rather than this, while enable,
 * setPriorities and setSkippable write to this. Callers should therefore work only on the object
 * returned by getInstance, which must exist before any other call.
 */
public class ZaprAdsManager {

    private  String TAG = "Zapr";
    private static ZaprAdsManager sInstance;
    /**
     * Holds the last message from a failed interstitial load, which is copied into the Error_Msg
     * entry of the ACTION_ERROR event.
     */
    private String ERROR_STR_ADS = null;
    private String ERROR_STR_VIDEO = null;
    private Activity mContext;
    private ZaprInterstitialAd mZaprInterstitialAd;
    private ZaprVideoAd mZaprVideoAd;
    /**
     * Stays at -1 until setPriorities is called. Timeouts and errors hand off to the priority one
     * above this value.
     */
    private  int video_priority = -1;
    private  int ads_priority  = -1;
    private  boolean ads_enable = false;
    /**
     * Working weightage counters are decremented on each successful load. The real_ copies keep
     * the configured value that the reset methods restore.
     */
    public  int video_weightage_counter = 1;
    public  int ads_weightage_counter = 1;
    public  int real_video_weightage_counter = 1;
    public  int real_ads_weightage_counter = 1;
    /**
     * key is the interstitial ad unit and key2 the video ad unit. Only key decides whether the
     * manager counts as enabled.
     */
    private String key = null;
    private String key2 = null;
    private boolean skippable = false;
    private boolean debug = false;
    private boolean sdk_debug = false;
    /**
     * Set when a video plays to its end and read when the player closes, so that the close is
     * reported as ACTION_GRATIFY rather than ACTION_CLOSED.
     */
    private boolean isZaprAdFinished = false;
    /**
     * Readiness flags are set true only by the SDK's loaded callbacks, and cleared on request,
     * show, close, error and destroy.
     */
    private boolean isZaprVidAvailable = false;
    private boolean isZaprAdsAvailable = false;
    private ZaprVideoAdEventListener iZaprVideoAdEventListener;
    private ZaprInterstitialAdEventListener iZaprInterstitialAdEventListener;
    /**
     * Timeouts are counted in one-second timer ticks, not in milliseconds.
     */
    private int TIME_OUT_INTERSTITIAL = 0;
    private int TIME_OUT_VIDEO = 0;
    /**
     * Static fields hold the task that is currently live. The stop methods null these fields, so
     * an older task that is still running fails its ttVideo == this check and hands nothing on.
     */
    private static TimerTask ttVideo = null;
    private static TimerTask ttInterstitial = null;
    private Timer countDownTimerVideo;
    private Timer countDownTimerInterstitial;
    private ZaprVideoCallback videoCallback;
    private ZaprAdsCallback adsCallback;
    /**
     * loadTimeVideo holds the elapsed milliseconds from setLoadTimeVideo to stopLoadTimeVideo, and
     * is reported on errors. VideoRequestTime and VideoLoadTime give the LoadTime reported on a
     * successful load.
     */
    private int loadTimeVideo = 0;
    private long VideoRequestTime = 0;
    private long VideoLoadTime = 0;
    private long requestTimeVideo = 0;
    private long requestTimeInterstitial = 0;
    private int loadTimeInterstitial = 0;
    private long InterstitialRequestTime = 0;
    private long InterstitialLoadTime = 0;
    private Handler requestHandlerAds;
    private Handler requestHandlerVideo;

    /**
     * Tick counters advanced by the timer tasks. The stop methods reset them to 0.
     */
    public int interstitial_time = 0;
    public int video_time = 0;
    /**
     * Holds the last status action that was recorded, or -1 before any. A timeout hands off only
     * while the value equals ACTION_REQUESTED.
     */
    public int STATUS_INTERSTITIAL = -1;
    public int STATUS_VIDEO = -1;

    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * Action codes passed to sendCallBack. Each code selects one branch, which sets the event's
     * Action entry and the callback that is invoked.
     */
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
    private final int ACTION_RESPONSE_REC = 10;

    private final int ACTION_INTERSTITIAL_ALREADY_LOADED = 11;
    private final int ACTION_INTERSTITIAL_REQUEST_BLOCKED = 12;
    private final int ACTION_VIDEO_ALREADY_LOADED = 13;
    private final int ACTION_VIDEO_REQUEST_BLOCKED = 14;

    private int AD_TYPE = TYPE_VIDEO;



    public ZaprAdsManager() {
    }



    /**
     * Creates the shared instance lazily on first use and returns the same object on every later
     * call.
     */
    public static ZaprAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new ZaprAdsManager();
        }
        return sInstance;
    }

    /**
     * Returns false if the activity is null or no key is set. Otherwise the SDK objects are built
     * later in a main-thread runnable, and true is returned before that setup has run.
     */
    public boolean init(final Activity activity, final ZaprVideoCallback videoCallback, final ZaprAdsCallback adsCallback) {
        if (activity == null  ||  !isEnabled()) {
            MyLog("ZaprAdsManager Init failed");
            return false;
        }
        MyLog("ZaprAdsManager INIT *****************************");
        try {
            // The activity is replaced on every call. Setup runs only while no video ad exists, so
            // a second init keeps the callbacks and ad objects from the first one.
            mContext = activity;

            if(sInstance.mZaprVideoAd == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sInstance.videoCallback = videoCallback;
                        sInstance.adsCallback = adsCallback;
                        // Zapr is started with the application context, so the SDK does not hold
                        // on to the activity itself.
                        Zapr.setRequestForPermissionsEnabled(false);
                        Zapr.start(sInstance.mContext.getApplicationContext());
                        if (sInstance.debug) {
                            Log.setLogLevel(Log.LOG_LEVEL.verbose);
                        } else {
                            Log.setLogLevel(Log.LOG_LEVEL.error);
                        }
                        sInstance.mZaprVideoAd = new ZaprVideoAd(sInstance.mContext);
                        if (sInstance.debug) {
                            sInstance.mZaprVideoAd.setTestModeEnabled(sInstance.debug);
                        }
                        sInstance.mZaprVideoAd.setRequestForPermissionsEnabled(false);
                        // The close button follows setSkippable, which must therefore be called
                        // before init.
                        sInstance.mZaprVideoAd.enableVideoAdCloseButton(getSkippable());
                        // Builds iZaprVideoAdEventListener, which the next line reads. Swapping
                        // these two lines would register a null or stale listener.
                        setCallbackVideo();
                        sInstance.mZaprVideoAd.setZaprVideoAdEventListener(sInstance.iZaprVideoAdEventListener);
                        sInstance.mZaprVideoAd.setAdServerUrl("https://asg.zapr.in/zapr");
                        sInstance.mZaprVideoAd.setAdUnitId(sInstance.key2);
                        sInstance.mZaprVideoAd.setMaxDuration(300);
                        sInstance.mZaprVideoAd.setMinDuration(5);
                        // In non-sequential mediation each network preloads itself. In sequential
                        // mode, MediationManager decides when cacheVideo runs.
                        if(!MediationManager.getInstance().isSequential()){
                            sInstance.cacheVideo();
                        }
                        // Cleared after the request. The flag becomes true only when onAdReady
                        // arrives.
                        sInstance.isZaprVidAvailable = false;

                        sInstance.setVideoStatus();

                        // The interstitial is built only when setPriorities enabled ads. Without
                        // it, cacheAds, showAd and isAdReady do nothing or return false.
                        if(isAdsEnable()) {
                            sInstance.mZaprInterstitialAd = new ZaprInterstitialAd(sInstance.mContext);
                            if (sInstance.debug) {
                                sInstance.mZaprInterstitialAd.setTestModeEnabled(sInstance.debug);
                            }
                            sInstance.mZaprInterstitialAd.setRequestForPermissionsEnabled(false);
                            setAdsCallback();
                            sInstance.mZaprInterstitialAd.setInterstitialAdEventListener(sInstance.iZaprInterstitialAdEventListener);
                            sInstance.mZaprInterstitialAd.setAdUnitId(sInstance.key);
                            sInstance.mZaprInterstitialAd.setAdServerUrl("https://asg.zapr.in/zapr");
                            if(!MediationManager.getInstance().isSequential()){
                                sInstance.cacheAds();
                            }

                            sInstance.setAdsStatus();
                            sInstance.isZaprAdsAvailable = false;
                        }
                        MyLog("*********************************************************************key "+sInstance.key);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both values are counts of one-second ticks. Example: a value of 3 fires the timeout about
     * four seconds after the request, as traced in createTTVideo.
     */
    public void setTimeOut(int interstitialTimeOut, int videoTimeOut){
        sInstance.TIME_OUT_INTERSTITIAL = interstitialTimeOut;
        sInstance.TIME_OUT_VIDEO = videoTimeOut;
    }

    /**
     * Sets both the working and the reference copy, so the counting restarts from the new values.
     */
    public void setWeightageCount(int video_weightage_counter, int ads_weightage_counter){
        sInstance.real_video_weightage_counter = video_weightage_counter;
        sInstance.real_ads_weightage_counter = ads_weightage_counter;
        sInstance.video_weightage_counter = video_weightage_counter;
        sInstance.ads_weightage_counter = ads_weightage_counter;
    }

    public void resetVideoWeightageCount(){
        sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
    }

    public void resetAdsWeightageCount(){
        sInstance.ads_weightage_counter = sInstance.real_ads_weightage_counter;
    }

    /**
     * Starts a video load measurement. stopLoadTimeVideo turns it into elapsed milliseconds.
     */
    private void setLoadTimeVideo() {
        sInstance.loadTimeVideo = 0;
        sInstance.requestTimeVideo = System.currentTimeMillis();
    }

    private void stopLoadTimeVideo() {
        sInstance.loadTimeVideo = (int)(System.currentTimeMillis() - sInstance.requestTimeVideo);
        sInstance.requestTimeVideo = 0;
    }

    private void setLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = 0;
        sInstance.requestTimeInterstitial = System.currentTimeMillis();
    }

    /**
     * Computes the elapsed milliseconds since setLoadTimeInterstitial. The cast to int holds for
     * any realistic load time.
     */
    private void stopLoadTimeInterstitial() {
        sInstance.loadTimeInterstitial = (int)(System.currentTimeMillis() - sInstance.requestTimeInterstitial);
    }


    /**
     * Stops any earlier timer first, so that at most one video timer runs and the tick count
     * starts again from 0.
     */
    private void startVideoTimer(){
        sInstance.stopVideoTimer();
        // true makes this a daemon timer thread, so it does not keep the process alive.
        sInstance.countDownTimerVideo = new Timer(true);
        if(sInstance.countDownTimerVideo != null) {
            sInstance.createTTVideo();
            // The first tick comes after 1000 ms and then one every second.
            sInstance.countDownTimerVideo.scheduleAtFixedRate(ttVideo, 1000, 1000);
        }
    }

    /**
     * The timer is captured in a local, so the task cancels the timer it actually runs on even if
     * a newer request has replaced the field.
     */
    private void createTTVideo(){
        final Timer timer = sInstance.countDownTimerVideo;
        sInstance.ttVideo = new TimerTask(){
            @Override
            public void run() {
                // Example: with TIME_OUT_VIDEO 3, the ticks at 1, 2 and 3 seconds raise video_time
                // to 3, and the tick at 4 seconds takes this branch. With a value of 0, the first
                // tick times out.
                if(sInstance.video_time >= sInstance.TIME_OUT_VIDEO){
                    sInstance.MyLog("cacheVideo "+ sInstance.TAG + " STATUS_VIDEO  "+ sInstance.STATUS_VIDEO + " = 0");
                    // Status 0 is ACTION_REQUESTED, so only a request that is still pending is
                    // passed to the next priority. A load, error or close already recorded leaves
                    // mediation alone.
                    // Checked and marked under stopVideoTimer's lock, so a load or error that
                    // stopped this timer first is not handed on.
                    boolean timedOut;
                    synchronized (sInstance) {
                        timedOut = ttVideo == this && sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED;
                        if (timedOut)
                            sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                    if (timedOut)
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);

                    // Cancels this task and its own timer, not a newer request's in the fields.
                    cancel();
                    timer.cancel();
                }else{
                    sInstance.video_time++;
                }
            }
        };

    }

    /**
     * Synchronized on this, which is the sInstance lock the timer task takes. A task that runs
     * after this method returns sees ttVideo as null or replaced, and backs off.
     */
    private synchronized void stopVideoTimer(){
        sInstance.video_time = 0;
        if(sInstance.countDownTimerVideo != null) {
            sInstance.countDownTimerVideo.cancel();
            sInstance.countDownTimerVideo = null;
        }
        if(sInstance.ttVideo != null) {
            sInstance.ttVideo.cancel();
            sInstance.ttVideo = null;
        }
    }


    /**
     * Mirrors startVideoTimer for interstitials: it cancels the old timer, then ticks once per
     * second starting after one second.
     */
    private void startInterstitialTimer(){
        sInstance.stopInterstitialTimer();
        sInstance.countDownTimerInterstitial = new Timer(true);
        if(sInstance.countDownTimerInterstitial != null) {
            sInstance.createTTInterstitial();
            sInstance.countDownTimerInterstitial.scheduleAtFixedRate(ttInterstitial, 1000, 1000);
        }
    }

    /**
     * Builds the interstitial timeout task. It counts ticks up to TIME_OUT_INTERSTITIAL and
     * cancels the timer it captured, not the current field.
     */
    private void createTTInterstitial(){
        final Timer timer = sInstance.countDownTimerInterstitial;
        sInstance.ttInterstitial = new TimerTask(){
            @Override
            public void run() {
                if(sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL){
                    sInstance.MyLog("cacheAds "+ sInstance.TAG + " STATUS_INTERSTITIAL  "+ sInstance.STATUS_INTERSTITIAL + " = 0");
                    // The same rule as the video timeout: only a request still in ACTION_REQUESTED
                    // is moved to the next priority.
                    // Checked and marked under stopInterstitialTimer's lock, so a load or error that
                    // stopped this timer first is not handed on.
                    boolean timedOut;
                    synchronized (sInstance) {
                        timedOut = ttInterstitial == this && sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED;
                        if (timedOut)
                            sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_REQUEST_TIME_OUT;
                    }
                    if (timedOut)
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                    cancel();
                    timer.cancel();
                }else{
                    sInstance.interstitial_time++;
                }
            }
        };
    }

    /**
     * Mirrors stopVideoTimer. It resets the tick count and drops both the timer and the task under
     * the instance lock.
     */
    private synchronized void stopInterstitialTimer(){
        sInstance.interstitial_time = 0;
        if(sInstance.countDownTimerInterstitial != null) {
            sInstance.countDownTimerInterstitial.cancel();
            sInstance.countDownTimerInterstitial = null;
        }
        if(sInstance.ttInterstitial != null) {
            sInstance.ttInterstitial.cancel();
            sInstance.ttInterstitial = null;
        }
    }



    /**
     * If a video is already ready, marks it loaded and stops the timer without issuing a new
     * request. Otherwise it requests a load and starts the timeout.
     */
    public void cacheVideo() {

        if(!isEnabled()){
            NLog.e("ZaprAdsManager not initialised");
        }else if(sInstance.mZaprVideoAd != null) {
            if(sInstance.isVideoAvailable()) {
                sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
                sInstance.stopVideoTimer();
            }else{
                sInstance.mZaprVideoAd.loadAd();
                // The status becomes ACTION_REQUESTED only here, and only when a video callback
                // was given, because sendCallBack returns early without one. The timeout hand-off
                // depends on that status.
                sendCallBack(TYPE_VIDEO,ACTION_REQUESTED);
                sInstance.VideoRequestTime = System.currentTimeMillis();
                // The timer starts after the status is set, so even an immediate tick sees
                // ACTION_REQUESTED.
                sInstance.cacheNextVideo();
                sInstance.setLoadTimeVideo();
            }
        }

    }

    /**
     * Same flow as cacheVideo, but the SDK load is posted to the UI thread. The request time,
     * status and timer are set on the calling thread straight away.
     */
    public void cacheAds() {
        if(!isEnabled() || !isAdsEnable()){
            NLog.e("ZaprAdsManager not initialised");
        }else if(sInstance.mZaprInterstitialAd != null) {

            // An interstitial that is already ready is reported only as a status change. No
            // callback or funnel event is sent for it.
            if(sInstance.isAdReady()){
                sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
                sInstance.stopInterstitialTimer();
            }else{
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        sInstance.mZaprInterstitialAd.loadInterstitialAd();
                    }
                });
                sInstance.InterstitialRequestTime = System.currentTimeMillis();
                sendCallBack(TYPE_INTERSTITIAL,ACTION_REQUESTED);
                sInstance.cacheNextAds();
                sInstance.setLoadTimeInterstitial();
            }
        }
    }

    private void cacheNextAds() {
        sInstance.startInterstitialTimer();
    }

    private void cacheNextVideo() {
        sInstance.startVideoTimer();
    }

    /**
     * Builds the interstitial listener. Each SDK event updates isZaprAdsAvailable and is turned
     * into a sendCallBack action.
     */
    private void setAdsCallback() {


        sInstance.iZaprInterstitialAdEventListener = new ZaprInterstitialAdEventListener() {
            @Override
            public void onInterstitialAdLoaded() {
                sInstance.isZaprAdsAvailable = true;
                // Each load uses up one unit of weightage. After the ad closes, the counter
                // decides whether this priority loads again.
                sInstance.ads_weightage_counter--;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_LOADED);
            }

            @Override
            public void onInterstitialAdShown() {
                sInstance.isZaprAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_STARTED);
            }

            @Override
            public void onInterstitialAdClicked() {
                sendCallBack(TYPE_INTERSTITIAL,ACTION_CLICKED);
            }

            @Override
            public void onInterstitialAdClosed() {
                sInstance.isZaprAdsAvailable = false;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_CLOSED);
                // Chooses the next load. Example with weightage 2: the first load makes it 1, so
                // the close reloads this priority; the second load makes it 0, so the close moves
                // on to priority + 1.
                if(!MediationManager.getInstance().isSequential()){
                    sInstance.cacheAds();
                }else{
                    if(MediationManager.getInstance().isAdsCacheOnWeightage()){
                        if(sInstance.ads_weightage_counter > 0){
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                        }else{
                            MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
                        }
                    }else if(MediationManager.getInstance().isCacheFromTop()){
                        MediationManager.getInstance().cacheAds(0);
                    }else{
                        MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
                    }
                }
            }

            @Override
            public void onFailedToLoadInterstitialAd(int code, String message) {
                sInstance.isZaprAdsAvailable = false;
                ERROR_STR_ADS = message;
                sendCallBack(TYPE_INTERSTITIAL,ACTION_ERROR);
                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
            }


        };
    }

    /**
     * Maps the SDK's already-loaded and blocked notices to actions that reach only the funnel log.
     * The blocked reason code is not passed on.
     */
    private void setAdsStatus() {
        sInstance.mZaprInterstitialAd.setAdStatusListener(new AdStatusListener() {
            @Override
            public void adAlreadyLoaded() {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_INTERSTITIAL_ALREADY_LOADED);
            }

            @Override
            public void adRequestBlocked(int reason) {
                sendCallBack(TYPE_INTERSTITIAL, ACTION_INTERSTITIAL_REQUEST_BLOCKED);
            }
        });
    }


    /**
     * Builds the video listener. A play that reaches onVideoAdFinished before the player closes is
     * reported as gratified.
     */
    private void setCallbackVideo() {
        sInstance.iZaprVideoAdEventListener = new ZaprVideoAdEventListener() {
            @Override
            public void onVideoAdError(int code, String message) {
                sInstance.isZaprVidAvailable = false;
                ERROR_STR_VIDEO = message;
                sendCallBack(TYPE_VIDEO,ACTION_ERROR);
                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
            }

            @Override
            public void onResponseReceived(VideoAdResponse videoAdResponse) {
                // A received response does not mean the ad is ready. Readiness waits for
                // onAdReady.
                sInstance.isZaprVidAvailable = false;
                sendCallBack(TYPE_VIDEO,ACTION_RESPONSE_REC);
            }

            @Override
            public void onAdReady(VideoAdResponse adResponse, String message) {
                isZaprVidAvailable = true;
                // Uses up one unit of video weightage per load, which is checked when the player
                // closes.
                sInstance.video_weightage_counter--;
                sendCallBack(TYPE_VIDEO,ACTION_LOADED);
            }

            @Override
            public void onVideoAdStarted() {
                sInstance.isZaprVidAvailable = false;
                sendCallBack(TYPE_VIDEO,ACTION_STARTED);
                sInstance.isZaprAdFinished = false;
            }

            @Override
            public void onVideoAdClicked() {
                sendCallBack(TYPE_VIDEO,ACTION_CLICKED);
            }

            @Override
            public void onVideoAdFinished() {
                sInstance.isZaprVidAvailable = false;
                isZaprAdFinished = true;
            }

            @Override
            public void onVideoPlayerClosed() {
                // Example: a video watched to its end sets isZaprAdFinished, so closing it sends
                // ACTION_GRATIFY. Closing early sends ACTION_CLOSED.
                if (isZaprAdFinished) {
                    sendCallBack(TYPE_VIDEO,ACTION_GRATIFY);
                } else {
                    sendCallBack(TYPE_VIDEO,ACTION_CLOSED);
                }
                sInstance.isZaprVidAvailable = false;
                // The flag is cleared so the next video starts unfinished, and onVideoAdStarted
                // clears it again.
                sInstance.isZaprAdFinished = false;
                if(!MediationManager.getInstance().isSequential()){
                    sInstance.cacheVideo();
                }else{
                    // Uses the same reload choice as the interstitial close, based on
                    // video_weightage_counter.
                    if(MediationManager.getInstance().isVideoCacheOnWeightage()) {
                        if(sInstance.video_weightage_counter > 0){
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                        }else{
                            MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
                        }
                    }else if(MediationManager.getInstance().isCacheFromTop()){
                        MediationManager.getInstance().cacheVideo(0);
                    }else{
                        MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
                    }
                }

            }
        };
    }


    /**
     * Video counterpart of setAdsStatus. Its notices reach only the funnel log.
     */
    private void setVideoStatus() {


        sInstance.mZaprVideoAd.setAdStatusListener(new AdStatusListener() {
            @Override
            public void adAlreadyLoaded() {
                sendCallBack(TYPE_VIDEO,ACTION_VIDEO_ALREADY_LOADED);
            }

            @Override
            public void adRequestBlocked(int reason) {
                sendCallBack(TYPE_VIDEO,ACTION_VIDEO_REQUEST_BLOCKED);
            }
        });



    }

    /**
     * Reports whether a video is ready. The activity only has to be non-null.
     */
    public boolean isAdReadyToShow(final Activity activity, String tag, int ad_type) {
        if(!isEnabled()){
            MyLog("ZaprAdsManager not initialised");
            return false;
        }else if(activity == null){
            MyLog("ZaprAdsManager isAdReadyToShow failed");
            return false;
        }
        MyLog("isAdReadyTOoShow ===== "+" isAdReadyToShow "+sInstance.isZaprVidAvailable);
        return sInstance.isZaprVidAvailable;
    }

    /**
     * Reports whether an interstitial is ready. It requires ads enabled and an activity stored by
     * init.
     */
    public boolean isAdReady(){
        if(!isEnabled() || !isAdsEnable()){
            MyLog("ZaprAdsManager not initialised");
            return false;
        }else if(mContext == null ){
            MyLog("ZaprAdsManager isAdReadyToShow failed");
            return false;
        }
        return sInstance.isZaprAdsAvailable;
    }

    /**
     * Posts to the UI thread. The show event is sent before the SDK shows the ad, and the funnel
     * records the priority as a string.
     */
    public void showAd() {
        if(!isEnabled() || !isAdsEnable()){
            MyLog("ZaprAdsManager not initialised");
        }else if (sInstance.mZaprInterstitialAd != null) {

            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    sendCallBack(TYPE_INTERSTITIAL,ACTION_SHOW_INTERSTITIAL);
                    sInstance.mZaprInterstitialAd.showInterstitialAd();
                    AdsFunnel.getInstance().adShownOnPriority("zaprads", sInstance.getAdsPriority()+"", TYPE_INTERSTITIAL);
                }
            });
        }
    }

    /**
     * Unlike isAdReadyToShow, this one needs init to have stored an activity and created the video
     * ad.
     */
    public boolean isVideoAvailable(){
        if(!isEnabled()){
            MyLog("ZaprAdsManager not initialised");
            return false;
        }else if(mContext != null && sInstance.mZaprVideoAd != null) {
            return sInstance.isZaprVidAvailable;
        }else{
            MyLog("ZaprAdsManager isAdReadyToShow failed");
            return false;
        }
    }

    /**
     * Posts to the UI thread. It logs ShowVideo, shows the ad, then records the video priority in
     * the funnel.
     */
    public void showVideo() {
        if(!isEnabled()){
            MyLog("ZaprAdsManager not initialised");
        }else if (sInstance.mZaprVideoAd != null) {

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCallBack(TYPE_VIDEO,ACTION_SHOW_VIDEO);
                    sInstance.mZaprVideoAd.showVideoAd();
                    AdsFunnel.getInstance().adShownOnPriority("zaprads", sInstance.getVideoPriority()+"", TYPE_VIDEO);
                }
            });
        }
    }

    /**
     * Set Zapr interstitial and video ad unit keys
     */
    public void enable(String key,String key2, boolean debug,boolean sdk_debug) {

        // Writes to this, so it only takes effect when called on the shared instance. A non-null
        // key is what enables the manager.
        this.key = key;
        this.key2 = key2;
        this.debug = debug;
        this.sdk_debug = sdk_debug;
    }

    /**
     * Disable this manager to stop showing ads using Zapr
     */
    public  void disable() {
        // Only the interstitial key is cleared. The ad objects remain, but every entry point that
        // checks isEnabled stops working.
        key = null;
    }

    /**
     * Set video and interstitial priorities and whether interstitials are enabled
     */
    public void setPriorities(int video_priority,int ads_priority,boolean ads_enable) {
        // ads_enable gates every interstitial path, including its events in sendCallBack.
        this.video_priority = video_priority;
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }



    public void setSkippable(boolean skippable){
        // Read once, when init builds the video ad.
        this.skippable = skippable;
    }

    private boolean getSkippable(){
        return this.skippable;
    }
    /**
     * Return video ads priority
     *
     * @return video ads priority
     */
    public int getVideoPriority() {
        return video_priority;
    }

    /**
     * Return interstitial ads priority
     *
     * @return interstitial ads priority
     */
    public int getAdsPriority() {
        return ads_priority;
    }


    public boolean isAdsEnable() {
        return ads_enable;
    }
    /**
     * Return is manager enabled
     *
     * @return is manager enabled or not
     */
    public boolean isEnabled() {
        // Only key is checked, so a null video key still counts as enabled.
        return (key != null);
    }

    private void MyLog(String msg){
        // Messages go out only with sdk_debug set, and always at error level.
        if(sdk_debug){
            android.util.Log.e(TAG,msg);
        }
    }

    /**
     * on Resume notifier
     */
    public void onResume() {
        // Apart from the enabled check, nothing is done on resume.
        if (!isEnabled()) {
            MyLog("Zapr not initialised");
            return;
        }
    }

    /**
     * on Pause notifier
     */
    public  void onPause() {
        // Apart from the enabled check, nothing is done on pause.
        if (!isEnabled()) {
            MyLog("Zapr not initialised");
            return;
        }

    }

    /**
     * Destroy manager and its resources
     */
    public  void onDestroy() {
        if (!isEnabled()) {
            MyLog("Zapr not initialised");
        } else {
            // The destroyed ads are dropped, so init from a new activity sets up and loads new ones.
            if (sInstance.mZaprVideoAd != null)
                sInstance.mZaprVideoAd.destroy();
            sInstance.mZaprVideoAd = null;
            if (sInstance.mZaprInterstitialAd != null)
                sInstance.mZaprInterstitialAd.destroy();
            sInstance.mZaprInterstitialAd = null;
            // Clears both readiness flags, so no ready ad is reported for the destroyed objects.
            sInstance.isZaprVidAvailable = sInstance.isZaprAdsAvailable = false;
        }

    }


    /**
     * One map is reused for every event and cleared at the start of each sendCallBack. The method
     * is synchronized, so two events do not mix entries.
     */
    HashMap<String,String> param = null;

    /**
     * Every event passes through here. Some actions also store the status or stop the timer before
     * the app callback runs, and unless it returns early each event ends with a funnel log.
     */
    private synchronized void sendCallBack(int type, int action){

        if(param  == null){
            param = new HashMap<String, String>();
        }
        param.clear();
        param.put("Ad Network",TAG);

        if(type == TYPE_INTERSTITIAL){
            // Interstitial events are dropped entirely, funnel log included, when no callback is
            // set or ads are disabled.
            if(sInstance.adsCallback == null || !isAdsEnable()){
                return;
            }

            param.put("Ad type","Interstitial");

            switch (action){

                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action","Requested");
                    sInstance.adsCallback.onInterstitialAdRequestSend(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // LoadTime on success comes from InterstitialRequestTime. On error it comes
                    // from loadTimeInterstitial.
                    sInstance.stopLoadTimeInterstitial();
                    sInstance.InterstitialLoadTime = System.currentTimeMillis();
                    param.put("LoadTime",""+(sInstance.InterstitialLoadTime - sInstance.InterstitialRequestTime));
                    // Stopping the timer before the status changes means a tick already waiting
                    // for the lock sees ttInterstitial nulled and does not hand off.
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action","Loaded");
                    sInstance.adsCallback.onInterstitialAdLoaded(param);
                    // A successful load resets the mediation retry count for interstitials.
                    MediationManager.getInstance().resetRetryInterstitial();
                    MyLog(sInstance.TAG + " Interstitial ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action","Opened");
                    sInstance.adsCallback.onInterstitialAdShown(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action","Clicked");
                    sInstance.adsCallback.onInterstitialAdClicked(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action","Closed");
                    sInstance.adsCallback.onInterstitialAdClosed(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    sInstance.stopLoadTimeInterstitial();
                    param.put("LoadTime", "" + sInstance.loadTimeInterstitial);
                    sInstance.stopInterstitialTimer();
                    sInstance.STATUS_INTERSTITIAL = action;
                    param.put("Action","Fail To Load");
                    if(ERROR_STR_ADS != null) {
                        param.put("Error_Msg", "ADS_ERROR " + ERROR_STR_ADS);
                    }
                    sInstance.adsCallback.onFailedToLoadInterstitialAd(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_ERROR "+ERROR_STR_ADS);
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action","ShowAd");
                    sInstance.adsCallback.onShowInterstitialAd(param);
                    MyLog(sInstance.TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                // The already-loaded and blocked actions only add an Action entry for the funnel
                // log.
                case ACTION_INTERSTITIAL_ALREADY_LOADED:
                    param.put("Action","Already Loaded");
                    break;
                case ACTION_INTERSTITIAL_REQUEST_BLOCKED:
                    param.put("Action","Request Blocked");
                    break;
                default:
                    break;
            }
        }else if(type == TYPE_VIDEO){
            // Video events depend only on the callback, not on ads_enable.
            if(sInstance.videoCallback == null){
                return;
            }

            param.put("Ad type","Video");

            switch (action){
                case ACTION_REQUESTED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action","Requested");
                    sInstance.videoCallback.onVideoAdRequestSend(param);
                    MyLog(sInstance.TAG + " Rewarded Video ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    // LoadTime is measured from VideoRequestTime, which cacheVideo set.
                    sInstance.stopLoadTimeVideo();
                    sInstance.VideoLoadTime = System.currentTimeMillis();
                    param.put("LoadTime",""+ (sInstance.VideoLoadTime - sInstance.VideoRequestTime));
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action","Loaded");
                    sInstance.videoCallback.onAdReady(param);
                    // A successful load resets the mediation retry count for videos.
                    MediationManager.getInstance().resetRetryVideo();
                    MyLog(sInstance.TAG + " Video ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action","Started");
                    sInstance.videoCallback.onVideoAdStarted(param);
                    MyLog(sInstance.TAG + " Video ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action","Clicked");
                    sInstance.videoCallback.onVideoAdClicked(param);
                    MyLog(sInstance.TAG + " Video ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action","Closed");
                    sInstance.videoCallback.onVideoPlayerClosed(param);
                    MyLog(sInstance.TAG + " Rewarded Video ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    // On error, LoadTime uses loadTimeVideo from the setLoadTimeVideo measurement.
                    sInstance.stopLoadTimeVideo();
                    param.put("LoadTime", "" + sInstance.loadTimeVideo);
                    sInstance.stopVideoTimer();
                    sInstance.STATUS_VIDEO = action;
                    param.put("Action","Fail to Load");
                    if(ERROR_STR_VIDEO != null) {
                        param.put("Error_Msg", "ERROR_VIDEO " + ERROR_STR_VIDEO);
                    }
                    sInstance.videoCallback.onVideoAdError(param);
                    MyLog(sInstance.TAG + " Video ACTION_ERROR "+ERROR_STR_VIDEO);
                    break;
                // A gratified close goes to onVideoAdFinished, not to onVideoPlayerClosed.
                case ACTION_GRATIFY:
                    param.put("Action","Gratified");
                    sInstance.videoCallback.onVideoAdFinished(param);
                    MyLog(sInstance.TAG + " Rewarded Video ACTION_GRATIFY");
                    break;
                case ACTION_SHOW_VIDEO:
                    param.put("Action","ShowVideo");
                    sInstance.videoCallback.onShowVideo(param);
                    MyLog(sInstance.TAG + " Rewarded Video ACTION_SHOW_VIDEO");
                    break;

                // The response-received, already-loaded and blocked actions have no app callback.
                // They only reach the funnel log.
                case ACTION_RESPONSE_REC:
                    param.put("Action","RESPONSE");
                    break;

                case ACTION_VIDEO_ALREADY_LOADED:
                    param.put("Action","Already Loaded");
                    break;
                case ACTION_VIDEO_REQUEST_BLOCKED:
                    param.put("Action","Request Blocked");
                    break;
                default:
                    break;
            }
        }

        // Reached for every event not dropped by the early returns, including actions that have no
        // app callback.
        AdsFunnel.getInstance().TDLogEvent(param);

    }


}
