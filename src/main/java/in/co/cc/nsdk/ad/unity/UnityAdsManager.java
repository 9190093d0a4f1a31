/*
 * Wraps Unity Ads rewarded video for a mediation layer through one shared instance that holds the
 * SDK handle, the app's callback, the key, the priority and the load state. init builds the SDK
 * with a listener, and cacheVideo reports a request and starts a one-second timer that hands
 * mediation the next priority if neither a load nor an error arrives within TIME_OUT_VIDEO
 * seconds. Listener events go through sendCallBack, which updates STATUS_VIDEO, stops the timer,
 * calls the app callback and logs a funnel event. enable must come before init, because isEnabled
 * only checks that a key is set.
 */
package in.co.cc.nsdk.ad.unity;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UnityAdsManager
{
  /**
   * Most methods read and write through this field rather than this, so they act on the instance
   * that getInstance created.
   */
  private static UnityAdsManager sInstance = null;
  private String TAG = "UnityAds";
  private Activity mContext;
  private Timer countDownTimerVideo;
  /**
   * Static and replaced on every timer start; a running task compares itself with it to tell
   * whether it is still the current request's timeout.
   */
  private static TimerTask ttVideo = null;
  /**
   * Set true by any ready placement and false on finish or error; isVideoAvailable returns it.
   */
  public static boolean isAdLoaded = false;
  private IUnityAdsListener iUnityAdsListener;
  private Handler requestHandlerVideo;
  private UnityAds unityAds;
  private UnityAdsCallback videoCallback;
  private String ERROR_STR = null;
  
  private int video_priority = -1;
  private int ads_priority = -1;
  /**
   * Drops by one on each rewardedVideo ready; real_video_weightage_counter keeps the configured
   * value for resetVideoWeightageCount.
   */
  public int video_weightage_counter = 1;
  public int real_video_weightage_counter = 1;
  
  private String key = null;
  private boolean debug = false;
  private boolean sdk_debug = false;
  private int TIME_OUT_INTERSTITIAL = 0;
  /**
   * Counted in timer ticks of one second. With 30, video_time reaches 30 after 30 ticks and the
   * 31st tick times out, about 31 s after the request. With 0, the first tick times out.
   */
  private int TIME_OUT_VIDEO = 0;  // Seconds
  private long requestTimeVideo = 0;
  private int loadTimeVideo = 0;
  public int video_time = 0;
	/**
	 * Holds one of the ACTION_ codes below, or -1 before any request; the timeout task only acts
	 * while it equals ACTION_REQUESTED.
	 */
	public int STATUS_VIDEO = -1;
	
	// Messaging
	  private final int TYPE_INTERSTITIAL = 0;
	  private final int TYPE_VIDEO = 1;
	  private final int ACTION_REQUESTED = 0, ACTION_LOADED = 1, ACTION_STARTED = 2, ACTION_CLICKED = 3, ACTION_CLOSED = 4,
						ACTION_ERROR = 5, ACTION_GRATIFY = 6, ACTION_SHOW_VIDEO = 7, ACTION_SHOW_INTERSTITIAL = 8,
						ACTION_REQUEST_TIME_OUT = 9;
	 
	private int AD_TYPE = TYPE_VIDEO;
	HashMap<String,String> param = null;
		
  
  public static UnityAdsManager getInstance()
  {
    if(sInstance == null)
	{
		sInstance = new UnityAdsManager();
	}	
    return sInstance;
  }
  
  /**
   * Returns true without rebuilding the SDK if it already exists, but mContext is still replaced.
   * Returns false when context is null or no key is enabled.
   */
  public boolean init(Activity context,UnityAdsCallback callback)
  {
    if(context != null && isEnabled())
	{
	  try{
	     mContext = context;
    	  if(unityAds == null)
		  {
			videoCallback = callback;
			// The listener must exist before initialize, which receives it.
			setCallback();
			MyLog("UnityAds*********************************************************************key "+sInstance.key);
			isAdLoaded = false;
			sInstance.unityAds = new UnityAds();
			if(debug)
				{
					sInstance.unityAds.initialize(mContext, sInstance.key, sInstance.iUnityAdsListener,true);
					sInstance.unityAds.setDebugMode(debug);
				}else{
			    	 sInstance.unityAds.initialize(mContext, sInstance.key, sInstance.iUnityAdsListener);
					}
					// In non-sequential mode this network starts caching at once; in sequential
					// mode MediationManager decides when to call cacheVideo.
					if(! MediationManager.getInstance().isSequential() ) {
    					sInstance.cacheVideo();
    				}
		  }
		 return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}else{
      MyLog("UnityAds Init failed");
	  return false;
	}
  }
  
  // Set advertise load time out
   public void setTimeOut(int interstitial,int video)
   {
	   sInstance.TIME_OUT_INTERSTITIAL = interstitial;
	   sInstance.TIME_OUT_VIDEO = video;
   }
  
  // Video Load time calculation from request start to load end
 	private void setLoadTimeVideo(){
 		sInstance.loadTimeVideo = 0;
 		sInstance.requestTimeVideo = System.currentTimeMillis();
 	}
 	private void stopLoadTimeVideo(){
 	sInstance.loadTimeVideo = (int)(System.currentTimeMillis()-sInstance.requestTimeVideo);
 	sInstance.requestTimeVideo = 0;
 	}
 	
 	// Time out for loading video ads
  private void startVideoTimer() {
		// Clears any earlier timer and resets video_time, so only one timeout runs per request.
		sInstance.stopVideoTimer();
	    sInstance.countDownTimerVideo = new Timer(true);
		 if(sInstance.countDownTimerVideo !=null) {
			sInstance.createTTVideo();
			// First tick after one second, then one each second.
			sInstance.countDownTimerVideo.scheduleAtFixedRate(ttVideo, 1000, 1000);
		 }
  }
  
  
  private void createTTVideo() {
	  // Captured so the task cancels the timer it runs on, even after the fields point to a newer
	  // one.
	  final Timer timer = sInstance.countDownTimerVideo;
	  sInstance.ttVideo = new TimerTask() {
			@Override
			public void run() {
				if(sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {
					sInstance.MyLog("cacheVideo "+sInstance.TAG+" STATUS_VIDEO  "+sInstance.STATUS_VIDEO+" = 0");
					// STATUS_VIDEO still ACTION_REQUESTED means neither a load nor an error
					// arrived, so mediation moves to the next priority. Setting it to
					// ACTION_REQUEST_TIME_OUT stops a second fall-through.
					// Checked and marked under stopVideoTimer's lock, so a load or error that
					// stopped this timer first is not handed on.
					boolean timedOut;
					synchronized (sInstance) {
						timedOut = ttVideo == this && sInstance.STATUS_VIDEO == ACTION_REQUESTED;
						if (timedOut)
							sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
					}
					if (timedOut)
						MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
					// Cancels this task and its own timer, not a newer request's in the fields.
					cancel();
					timer.cancel();
				}else {
					sInstance.video_time++;
				}
			}
		};
	  
  }
  
  /**
   * Synchronized on the instance, the same lock the timeout task takes, and nulls ttVideo so a
   * stale task fails its ttVideo == this check.
   */
  private synchronized void stopVideoTimer() {
		sInstance.video_time = 0;
		if(sInstance.countDownTimerVideo !=null) {
			sInstance.countDownTimerVideo.cancel();
			sInstance.countDownTimerVideo = null;
		}
		 if(sInstance.ttVideo !=null) {
			sInstance.ttVideo.cancel();
			sInstance.ttVideo = null;
		}
  }
  
  /**
   * Does nothing while init has not created the SDK handle.
   */
  public void cacheVideo(){
  if(! isEnabled())
		NLog.e("UnityAdsManager not initialised");
	 else if(sInstance.unityAds != null){
		 // The request status is set before the timer starts, so the timeout check finds
		 // ACTION_REQUESTED.
		 sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);
		 sInstance.cacheNextVideo();
		 sInstance.setLoadTimeVideo();
		}
 }
 
  
  /**
   * Only starts the timeout; no SDK load call is made here, and readiness arrives through
   * onUnityAdsReady.
   */
  private void cacheNextVideo(){
	 sInstance.startVideoTimer();
 }
 
  private void setCallback(){
    sInstance.iUnityAdsListener = new IUnityAdsListener(){
      @Override
	  public void onUnityAdsReady(String placementId) {
		sInstance.isAdLoaded  = true;
		// Only the rewardedVideo placement counts against the weightage and reports a load, though
		// any placement sets isAdLoaded.
		if(placementId.equals("rewardedVideo")){
			sInstance.video_weightage_counter --;
			sendCallBack(TYPE_VIDEO, ACTION_LOADED);
			}
	  }

	  @Override
	  public void onUnityAdsStart(String placementId){
	  	sendCallBack(TYPE_VIDEO, ACTION_STARTED);
	  }

	 
      @Override
	  public void onUnityAdsFinish(String placementId,UnityAds.FinishState result){
		sInstance.isAdLoaded = false;
		// COMPLETED grants the reward and ERROR hands mediation to the next priority; any other
		// state, such as a skip, reports a close.
		if(result == UnityAds.FinishState.COMPLETED){
			sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
		}else if(result == UnityAds.FinishState.ERROR){
			ERROR_STR = placementId;
			sendCallBack(TYPE_VIDEO, ACTION_ERROR);
			MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
		}else{
			sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
	  	}
		// After a shown video the next cache depends on mode. With weight 2, the first ready
		// leaves the counter at 1, so the next cache stays on this priority; the second ready
		// leaves 0, so caching moves to priority plus one.
		if(result != UnityAds.FinishState.ERROR) {
		if(! MediationManager.getInstance().isSequential() ) {
    		sInstance.cacheVideo();
			}else if(	MediationManager.getInstance().isVideoCacheOnWeightage()){
    			if(sInstance.video_weightage_counter > 0 )
    				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
    			else
    				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
				}else{
					if(MediationManager.getInstance().isCacheFromTop()) {
						MediationManager.getInstance().cacheVideo(0);
					}else{
						MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
					}
				}
		}
	  }

	  @Override
	  public void onUnityAdsError(UnityAds.UnityAdsError error, String message){
	  	sInstance.isAdLoaded  = false;
		ERROR_STR = message;
		sendCallBack(TYPE_VIDEO, ACTION_ERROR);
		// sendCallBack has already stopped the timer under its lock, so the timeout cannot also
		// move mediation on for this request.
		MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
	  }
  
  };
  }

  public boolean isVideoAvailable()
  {
    boolean is_ad_ready = false;
    if(! isEnabled()) {
		MyLog("UnityAds not initialised");
	} else if(mContext == null) {
      MyLog("UnityAds isAdReadyToShow failed");
    }else {
	  MyLog("isAdReadyTOoShow =====  isAdReadyToShow "+sInstance.isAdLoaded);
      is_ad_ready = sInstance.isAdLoaded;
    }
    return is_ad_ready;
  }
  
  public void showVideo()
  {
    if(! isEnabled()) {
		MyLog("UnityAds not initialised");
	} else if(mContext != null) {
		MyLog("UnityAdsHelper showVideo");
		// The SDK show runs on the UI thread, and the show callback and funnel entry follow right
		// after the show call, not after the start event.
		mContext.runOnUiThread(new Runnable() { public void run() {
			 UnityAds.show(mContext);
			 sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);
			 AdsFunnel.getInstance().adShownOnPriority("unityads", sInstance.getVideoPriority()+"", TYPE_VIDEO);
	  }});
    }
  }
  
  /////////////////////////
  
  public void enable(String key, boolean isDebug,boolean sdkDebug)
  {
    this.key = key;
    this.debug = isDebug;
    this.sdk_debug = sdkDebug;
  }
  
  /**
   * Passing true clears the key and disables the manager; false leaves it unchanged.
   */
  public void setIsFromMediation(boolean isMediationAd)
  {
    if(isMediationAd) {
      key = null;
    }
  }
  public void setWeightageCount(int weight){
		sInstance.video_weightage_counter = sInstance.real_video_weightage_counter = weight;
	}
  public void resetVideoWeightageCount(){
		sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
		}
  
  public void disable()
  {
    key = null;
  }
  
  public boolean isEnabled()
  {
    return key != null;
  }
  
  ////////////////////////////
  
  public void setPriorities(int video_priority, int ads_priority)
  {
    this.video_priority = video_priority;
    this.ads_priority = ads_priority;
  }
  
  public int getVideoPriority()
  {
    return video_priority;
  }
  
  
  /////////////////////////
  
  public void MyLog(String string)
  {
    // Logs only when sdk_debug was enabled.
    if(sdk_debug) {
      Log.e("UnitAds", string);
    }
  }
  
  public void onResume()
  {
    if(! isEnabled()) {
		MyLog("UnityAds not initialised");
	}
  }
  public void onPause()
  {
    if(! isEnabled()) {
		MyLog("UnityAds not initialised");
	}
  }
  /**
   * One map is reused and cleared on each call, so a callback that keeps the map sees its contents
   * change on the next event. Non-video types skip straight to the funnel log.
   */
  private void sendCallBack(int type, int action){
	if(param == null)
		param = new HashMap<String,String>();
	param.clear();
	param.put("Ad Network", TAG);
	if(type == TYPE_VIDEO) {
		// With no video callback nothing is reported, not even the funnel event.
		if(sInstance.videoCallback == null)
			return;
		param.put("Ad type","Video");
		switch (action){
		case ACTION_REQUESTED:
			sInstance.STATUS_VIDEO = ACTION_REQUESTED;
			param.put("Action","Requested");
			sInstance.videoCallback.onUnityAdsRequestSend(param);
			MyLog(TAG+" Rewarded Video ACTION_REQUESTED");
			break;
		case ACTION_LOADED:
			// Stopping the timer here cancels the pending timeout, so a loaded ad is not handed
			// on.
			sInstance.stopLoadTimeVideo();
			param.put("LoadTime",""+sInstance.loadTimeVideo);
			sInstance.STATUS_VIDEO = ACTION_LOADED;
			sInstance.stopVideoTimer();
			param.put("Action","Loaded");
			sInstance.videoCallback.onUnityAdsReady(param);
			MediationManager.getInstance().resetRetryVideo();
			MyLog(TAG+" Video ACTION_LOADED");
			break;
		case ACTION_STARTED:
			param.put("Action","Started");
			sInstance.videoCallback.onUnityAdsStart(param);
			MyLog(TAG+" Video ACTION_STARTED");
			break;
		case ACTION_ERROR:
			sInstance.stopLoadTimeVideo();
			param.put("LoadTime",""+sInstance.loadTimeVideo);
			sInstance.STATUS_VIDEO = ACTION_ERROR;
			sInstance.stopVideoTimer();
			param.put("Action","Fail to Load");
			// ERROR_STR is never cleared, so it keeps the last error's text or placement.
			if(ERROR_STR != null)
				param.put("Error_Msg",ERROR_STR);
			sInstance.videoCallback.onUnityAdsError(param);
			MyLog(TAG+" Video ACTION_ERROR "+ERROR_STR);
			break;
		// Clicks are logged but not passed to the app callback.
		case ACTION_CLICKED:
			param.put("Action","Clicked");
			MyLog(TAG+" Video ACTION_CLICKED");
			break;
		case ACTION_SHOW_VIDEO:
			param.put("Action","ShowVideo");
			sInstance.videoCallback.onUnityAdsShow(param);
			MyLog(TAG+" Rewarded Video ACTION_SHOW_VIDEO");
			break;
		case ACTION_GRATIFY:
			param.put("Action","Gratified");
			sInstance.videoCallback.onUnityAdsFinish(param);
			MyLog(TAG+" Rewarded Video ACTION_GRATIFY");
			break;
		case ACTION_CLOSED:
			sInstance.STATUS_VIDEO = ACTION_CLOSED;
			param.put("Action","Closed");
			sInstance.videoCallback.onUnityAdsClosed(param);
			MyLog(TAG+" Rewarded Video ACTION_CLOSED");
			break;
		default:
			break;
		}
	}
	// Reached for every type and action, except a video event with no callback.
	AdsFunnel.getInstance().TDLogEvent(param);
}
}
