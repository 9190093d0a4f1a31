/*
 * Wraps an ad SDK as one network in a mediation chain, serving a rewarded video through
 * MVRewardVideoHandler and a native ad shown as a full-screen dialog. Callers use the singleton
 * from getInstance: enable stores keys and unit ids, setPriorities and setWeightageCount give its
 * place in the chain, and init builds both handlers and, unless MediationManager is sequential,
 * starts caching. Each load request starts a one-second Timer that hands the request to the next
 * priority when it is still pending at timeout. SDK listeners route every event through
 * sendCallBack, which stops that timer, measures load time, updates the STATUS fields and forwards
 * to the host callbacks and AdsFunnel. After a close, the next cache goes to this network, the top
 * or the next priority, depending on MediationManager's mode and the weightage counters.
 */
package in.co.cc.nsdk.ad.mobvista;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;
import com.mobvista.msdk.out.RewardVideoListener;
import com.mobvista.msdk.out.a_2;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mobvista_util.ImageLoadTask;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.Param;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MobVistaManager 
{
	 /**
	  * Native unit id from enable; read by init and preloadNative, and set to null by disable.
	  */
	 static String unit_id=null;
	 static private String rv_unit_id=null;
	 /**
	  * Passed to the reward handler's show call on every showVideo.
	  */
	 static private String reward_vid=null;
	 static private String location="unknown";
	 /**
	  * First campaign of the latest native load. getCampaign returns it and clears isAdLoaded as a
	  * side effect.
	  */
	 static private Campaign campaign;
	 
	 private MobVistaSDK sdk;
	 private String TAG="MobVistaManager";
	 /**
	  * Text of the last load or show error, added as Error_Msg to the next ERROR event.
	  */
	 private String ERROR_STR=null;
	 /**
	  * Both priorities stay -1 until setPriorities; timeouts and failures hand over to priority+1.
	  */
	 private int video_priority=-1;
	 private int ads_priority=-1;
	 private boolean ads_enable=false;
	 /**
	  * Counts down by one on each successful load. In sequential weightage mode a close re-caches
	  * this network while the count is above zero. Example: starting at 2, the first load leaves
	  * 1, so a close stays here; the second leaves 0, so a close moves to priority+1. The real_
	  * fields keep the starting value for the reset methods.
	  */
	 public int video_weightage_counter=1;
	 public int ads_weightage_counter=1;
	 public int real_video_weightage_counter=1;
	 public int real_ads_weightage_counter=1;
	 private static MobVistaManager sInstance;
	 private boolean isVideoLoaded=false;
	 private boolean isAdLoaded=false;
	 private Activity mContext;
	 private MobVistaCallback adsCallback;
	 private MobVistaVideoCallback videoCallback;
	 private MvNativeHandler nativeHandle;
	 private Handler requestHandlerAds;
	 private Handler requestHandlerVideo;
	 private String key=null,key1=null;
	 private String mUserId=null;
	 private boolean debug=false;
	 private boolean sdk_debug=false;
	 
	 /**
	  * Counted in timer ticks of one second; see the timeout tasks for how a value turns into a
	  * delay.
	  */
	 private int TIME_OUT_INTERSTITIAL=0;
	 private int TIME_OUT_VIDEO=0;
	 /**
	  * A zero request time means no load is being measured; stopLoadTimeVideo checks for it.
	  */
	 private long requestTimeVideo=0;
	 private int loadTimeVideo=0;
	 private long requestTimeInterstitial=0;
	 private int loadTimeInterstitial=0;
	 private Timer countDownTimerInterstitial;
	 private Timer countDownTimerVideo;
	 public int interstitial_time=0;
	 public int video_time=0;
	 /**
	  * Each holds the last ACTION_ code recorded for its ad type, or -1 before any. A timeout task
	  * hands over only while it equals ACTION_REQUESTED.
	  */
	 public int STATUS_INTERSTITIAL=-1;
	 public int STATUS_VIDEO=-1;
	 
	 private final int TYPE_INTERSTITIAL=0;
	 private final int TYPE_VIDEO=1;
	 
	 private final int ACTION_REQUESTED=0;
	 private final int ACTION_LOADED=1;
	 private final int ACTION_STARTED=2;
	 private final int ACTION_CLICKED=3;
	 private final int ACTION_CLOSED=4;
	 private final int ACTION_ERROR=5;
	 private final int ACTION_GRATIFY=6;
	 private final int ACTION_SHOW_VIDEO=7;
	 private final int ACTION_SHOW_INTERSTITIAL=8;
	 private final int ACTION_REQUEST_TIME_OUT=9;
	 
	 private int AD_TYPE=TYPE_VIDEO;
	 	 
     /**
      * The task currently scheduled for each ad type. A running task compares itself with these
      * fields to tell whether a newer request has replaced it.
      */
     private static TimerTask  ttVideo=null,ttInterstitial=null;
     
	 private MVRewardVideoHandler mMvRewardVideoHandler;
     /**
      * Campaign image fetched after a native load; showInDialoguePopup copies it into the dialog
      * and then sets it to null.
      */
     static private Drawable cachedDrawable;
     
	 /**
	  * Creates the instance on the first call. The other methods read and write state through
	  * sInstance, so they work on the object this returns.
	  */
	 public  static MobVistaManager getInstance() 
	    {	if (sInstance==null)
	           {
	    	   		sInstance = new MobVistaManager();
	           }
	        return sInstance;
	    } 
    
	   /**
	    * Returns true only on the call that builds the SDK. Once sdk is set, a later call still
	    * replaces mContext but returns false and leaves the callbacks unchanged. An exception
	    * thrown during setup also yields false.
	    */
	   public boolean init(Activity context,MobVistaVideoCallback videoCallback,MobVistaCallback adsCallback)
    {	
    	// isEnabled needs the key from enable, so enable must come before init.
    	if (context==null || !isEnabled())
    	{
    		MyLog("MobVistaManager Init failed");
    		return false;
    	}
    	
		MyLog("MobVistaManager INIT *****************************");
		boolean init_status=false;
        try
        {
	 	mContext=context;
        if (sInstance.sdk==null)
        	{
	    	 	this.adsCallback=adsCallback;
	            this.videoCallback=videoCallback;
	    	  	init_status=true;
	    	  	// Both loaded flags start false, so the availability checks stay false until a
	    	  	// listener reports a load.
	    	  	sInstance.isVideoLoaded=false;
	    	  	sInstance.isAdLoaded=false;
	    	    sdk = MobVistaSDKFactory.getMobVistaSDK();
	    	    Map<String, String> map = sdk.getMVConfigurationMap(sInstance.key, sInstance.key1);
	    	   	if (sInstance.debug) MobVistaConstans.DEBUG=true;
	    	    sdk.init(map, mContext);
	    	    // The reward handler must exist before setCallbackVideo, which attaches its
	    	    // listener to it.
	    	    sInstance.mMvRewardVideoHandler = new MVRewardVideoHandler(sInstance.mContext, rv_unit_id);
		        setCallbackVideo();
		     	// In sequential mode MediationManager decides which network caches, so this
		     	// network loads nothing on its own.
		     	if (!MediationManager.getInstance().isSequential())
	    		 {
		        	sInstance.cacheVideo();
		     	}
	    		 
	    		 if (isAdsEnable())
	    		 {
	    			 
			    		// The native handler is built only when ads are enabled at init; cacheAds
			    		// returns early while it is null.
			    		Map<String, Object> properties = MvNativeHandler.getNativeProperties(unit_id);
	     				properties.put("ad_num", 2);
	     				nativeHandle = new MvNativeHandler(properties, sInstance.mContext);
	     				setCallbackInterstitial();
	     				if (!MediationManager.getInstance().isSequential())
			    	    {
	     					sInstance.cacheAds();
			    	    } 
	      				 
			    } 
	    		MyLog("*********************************************************************key "+sInstance.key);
	    		if (sInstance.debug) MobVistaConstans.DEBUG=true;
			}
        }
        catch (Exception e)
        	{
        		e.printStackTrace();
        		init_status=false;
        	}
		
		return init_status;
	}
	  
	 	 public void setTimeOut( int timeout_interstitial,int timeout_video ) 
	 	 {
	 		 sInstance.TIME_OUT_INTERSTITIAL=timeout_interstitial;
	 		 sInstance.TIME_OUT_VIDEO=timeout_video;
	 	 }
	 	 
	 /**
	  * When a video is already available, this only marks it loaded and stops any timeout, with no
	  * callback. Otherwise the load runs one second later on the main thread.
	  */
	 public void cacheVideo()
	{
		if (!isEnabled())
		{
			NLog.e("MobVistaManager not initialised");
			return;
		}
		
 		if (!sInstance.isVideoAvailable())
 		{
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
	   					public void run() 
	   					{   	sInstance.mMvRewardVideoHandler.load();
	   							// sendCallBack records ACTION_REQUESTED only when a video callback
	   							// is set, so the next line sets it unconditionally for the timeout
	   							// task to see.
	   							sendCallBack(TYPE_VIDEO,ACTION_REQUESTED);
	   							sInstance.STATUS_VIDEO=ACTION_REQUESTED;
	   							// The timer starts after the status is set, so its first tick
	   							// finds the request pending.
	   							sInstance.cacheNextVideo(); 
	   							sInstance.setLoadTimeVideo();
	   					}
	    	 }, 1000);
		}
		else
		{
			 sInstance.STATUS_VIDEO=ACTION_LOADED;
			 sInstance.stopVideoTimer();
		}
 		
		
	}
    
	  /**
	   * Unlike cacheVideo, the native load starts at once with no delay.
	   */
	  public void cacheAds() 
	  {
		    if (!isEnabled() || !isAdsEnable())
			{
				NLog.e("MobVistaManager not initialised");
				return;
			}
		    
	  	    if (!isAdsEnable() || nativeHandle==null) return;
	  	    
		    // isAdReady reflects isAdLoaded, which is set only after a campaign image arrives.
		    if (!sInstance.isAdReady())
	 		{
			    nativeHandle.load();
				sendCallBack(TYPE_INTERSTITIAL,ACTION_REQUESTED);
				sInstance.cacheNextAds(); 
				sInstance.setLoadTimeInterstitial();
	 		}
		    else
		    {
		    	sInstance.STATUS_INTERSTITIAL=ACTION_LOADED;
		    	sInstance.stopInterstitialTimer();
		    }
	
	   }
	  
	   
	   private void setCallbackVideo() 
	   {
		   
		    // Load failure and show failure both pass the request straight to priority+1; a
		    // successful load stays here and counts down the weightage.
		    sInstance.mMvRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() 
		    	{
	            @Override
	            public void onVideoLoadFail(String msg)
	            {
	                sInstance.isVideoLoaded=false;
	                ERROR_STR="onVideoAvailabilityChanged "+msg;
	                sendCallBack(TYPE_VIDEO,ACTION_ERROR);
	                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
	                MyLog("onRewardedVideoAvailabilityChanged false");
	            }

	            @Override
	            public void onVideoLoadSuccess(String msg)
	            {
	                sInstance.isVideoLoaded=true;
	                sInstance.video_weightage_counter--;
	                sendCallBack(TYPE_VIDEO,ACTION_LOADED);
	                MyLog("onRewardedVideoAvailabilityChanged true");
	            }

	            @Override
	            public void onAdShow()
	            {
	                MyLog("onRewardedVideoAdStarted");
	                // Starting playback uses up the loaded video, so isVideoAvailable turns false.
	                sInstance.isVideoLoaded=false;
	                sendCallBack(TYPE_VIDEO,ACTION_STARTED);
	            }

	            @Override
	            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) 
	            {
	            	
	                sInstance.isVideoLoaded=false;
	            	// A full view sends GRATIFY and anything shorter sends CLOSED, so the host
	            	// gets exactly one of them per close.
	            	if (!isCompleteView) 
	            			{
	            				MyLog("onRewardedVideoAdClosed");
	            				sendCallBack(TYPE_VIDEO,ACTION_CLOSED);
	            			}
	            	else 	{
	            				MyLog("onRewardedVideoAdRewarded");
	            				sendCallBack(TYPE_VIDEO,ACTION_GRATIFY);
	            			}
	            	
	            	// Example in sequential mode with priority 2: in weightage mode a remaining
	            	// count re-caches at 2 and a zero count moves to 3; otherwise it is 0 when
	            	// caching from the top and 2 when not.
	            	if (!MediationManager.getInstance().isSequential()) 	sInstance.cacheVideo();
					else
	    	 	 	 {
	    	 	 	   if (MediationManager.getInstance().isVideoCacheOnWeightage())
	    	 	 	   	{
	    	 	 		   	if (sInstance.video_weightage_counter>0) MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
	    	 	 		   	else MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
	    	 	 	   	}
	    	 	 	   else
	    	 	 		  if (MediationManager.getInstance().isCacheFromTop())
	    	 	 			  MediationManager.getInstance().cacheVideo(0);
	    	 	 		  else
	    	 	 			  MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
	    	 	 			
	   	 	 			}
	            }

	            @Override
	            public void onShowFail(String errorMsg) 
	            {
	            	sInstance.isVideoLoaded=false;
	            	ERROR_STR="onRewardedVideoShowFail "+errorMsg;
	                sendCallBack(TYPE_VIDEO,ACTION_ERROR);
	                MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
	            	MyLog("onRewardedVideoAdShowFailed "+errorMsg);
	                }

				@Override
				public void onVideoAdClicked(String message) 
				{
					sendCallBack(TYPE_VIDEO,ACTION_CLICKED);
				}

			
	        });
	    }
	  
	  /**
	   * Needs both the local flag from the load listener and the handler's own readiness.
	   */
	  public boolean isVideoAvailable()
	    {
	        if (!isEnabled()) 
	        {
        		MyLog("MobVista not initialised");
	        	return false;
	        }
	        
	        if (mContext==null)
			  {
				  MyLog("MobVista isAdReadyToShow failed");
				  return false;
			  } 
	       
	        if (sInstance.isVideoLoaded && sInstance.mMvRewardVideoHandler.isReady()) 	return true;
	        
	        return false;
	    }
	  
	  /**
	   * Does not check availability first; it calls show on the UI thread and always reports
	   * ShowVideo and the funnel entry.
	   */
	  public void showVideo()
	   {
		    if (!isEnabled()) {
        		MyLog("MobVista not initialised");
        		return;
        	}
			
		    mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					MyLog("IS VIDEO READY "+sInstance.mMvRewardVideoHandler.isReady()+" isVideoLoaded "+sInstance.isVideoLoaded);
			        sInstance.mMvRewardVideoHandler.show(reward_vid);
			        sendCallBack(TYPE_VIDEO,ACTION_SHOW_VIDEO);
			        AdsFunnel.getInstance().adShownOnPriority("mobvista",""+sInstance.getVideoPriority(),TYPE_VIDEO);
				}
			});
			
		      
	    }
	    
	    public boolean isAdReady() 
	    {
	    	if (   !isEnabled() ||  !isAdsEnable() ) 
			{
        		MyLog("MobVista not initialised");
        		return false;
        	}
		    
	    	if (mContext==null)
    	    {
    		  MyLog("MobVista isAdReadyToShow failed");
    		  return false;
    	    }
	    	
		  return  isAdLoaded;
		    
		}
	    
	    public void showAd() 
	    {
	    	if (   !isEnabled() || !isAdsEnable()) 
			{
       		    MyLog("MobVista not initialised");
       		    return;
	    	}
	       
        	// The dialog must be built on the UI thread, so the whole show is posted there.
        	mContext.runOnUiThread(new Runnable() 
	    		{
				@Override
				public void run() 
				{
					sendCallBack(TYPE_INTERSTITIAL,ACTION_SHOW_INTERSTITIAL);
					sInstance.showInDialoguePopup();
			        AdsFunnel.getInstance().adShownOnPriority("mobvista",""+sInstance.getAdsPriority(),TYPE_INTERSTITIAL);
	    		}
	    	});
				
       
	    }
	 
	    private void setLoadTimeVideo()
	    {
	    	sInstance.loadTimeVideo=0;
	    	sInstance.requestTimeVideo=System.currentTimeMillis();
	    }
	    
	    private void stopLoadTimeVideo()
	    {
	    	// The value is in milliseconds. A request stamped at t and loaded at t+2500 reports
	    	// "2500". An error after the load (a failed show) keeps the load's time.
	    	if (sInstance.requestTimeVideo!=0) sInstance.loadTimeVideo=(int)(System.currentTimeMillis()-sInstance.requestTimeVideo);
	    	sInstance.requestTimeVideo=0;
	    }
	    
	    private void setLoadTimeInterstitial()
	    {
	    	sInstance.loadTimeInterstitial=0;
	    	sInstance.requestTimeInterstitial=System.currentTimeMillis();
	    }
	    
	    /**
	     * Measures from the stamp of the last setLoadTimeInterstitial. The stamp is not cleared
	     * here, so a later LOADED or ERROR measures from the same request.
	     */
	    private void stopLoadTimeInterstitial()
	    {
	    	sInstance.loadTimeInterstitial=(int)(System.currentTimeMillis()-sInstance.requestTimeInterstitial);
	    }
	    
	    private void cacheNextVideo() 
	    {
	    	sInstance.startVideoTimer();
	    }
	    
	    /**
	     * Stopping first leaves at most one timeout running per ad type. The timer is a daemon, so
	     * it does not keep the process alive.
	     */
	    private void startVideoTimer() 
	    {
	    	sInstance.stopVideoTimer();
	    	
    		sInstance.countDownTimerVideo=new Timer(true);
    		if (sInstance.countDownTimerVideo != null)
    		{
    			sInstance.createTTVideo();
    			// First tick after one second, then one every second.
    			sInstance.countDownTimerVideo.scheduleAtFixedRate(sInstance.ttVideo, 1000, 1000);
    		}
	    }
	    
	    private void createTTVideo() 
	    {
	    	// Ticks once a second; if the request is still pending at timeout, hand over to the next network
	    	final Timer timer=sInstance.countDownTimerVideo;
	    	sInstance.ttVideo =new TimerTask() 
	    		{
				@Override
				public void run() 
				{
					// video_time starts at 0 and rises by one per tick that has not timed out.
					// With TIME_OUT_VIDEO 3, the ticks at 1, 2 and 3 seconds raise it to 3, and
					// the tick at 4 seconds hands over; a value of 0 hands over at the first tick.
					if (sInstance.video_time>=sInstance.TIME_OUT_VIDEO)
						{
							sInstance.MyLog("cacheVideo "+sInstance.TAG+" STATUS_VIDEO  "+sInstance.STATUS_VIDEO+" = "+ACTION_REQUESTED);
							// Only a request that is still pending is handed over. A load failure
							// already moved on to the next priority in its own callback, and a
							// success stopped this timer, so this check keeps the handover from
							// happening twice.
							// Checked and marked under stopVideoTimer's lock, so a load or error that
							// stopped this timer first is not handed on.
							boolean timedOut;
							synchronized (sInstance)
							{
								timedOut = ttVideo == this && sInstance.STATUS_VIDEO == ACTION_REQUESTED;
								if (timedOut)
									sInstance.STATUS_VIDEO=ACTION_REQUEST_TIME_OUT;
							}
							if (timedOut)
								MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority()+1);
							// Cancels this task and its own timer, not a newer request's in the fields.
							cancel();timer.cancel();
						   
						}
					else
						sInstance.video_time++;
	    		}
			  };
	    }
	    
	    /**
	     * The method locks this object, which is sInstance, the same lock the timeout tasks take.
	     * Resetting the tick count makes the next request count from zero.
	     */
	    private synchronized void stopVideoTimer() 
	    {
	    	sInstance.video_time=0;
	    	if (sInstance.countDownTimerVideo != null)
	    	{
	    		sInstance.countDownTimerVideo.cancel();sInstance.countDownTimerVideo=null;
	    	}
	    	
	    	if (sInstance.ttVideo != null)
	    	{
	    		sInstance.ttVideo.cancel();sInstance.ttVideo=null;
	    	}
	    }
	    
	    private void cacheNextAds() 
	    {
	    	// Starting the timeout is the only work done here.
	    	sInstance. startInterstitialTimer();
	    }
	    
	    private void startInterstitialTimer() 
	    {
	    	sInstance.stopInterstitialTimer();
		    sInstance.countDownTimerInterstitial=new Timer(true);
		    if (sInstance.countDownTimerInterstitial != null)
	    	{
		    	sInstance.createTTInterstitial();
		    	sInstance.countDownTimerInterstitial.scheduleAtFixedRate(sInstance.ttInterstitial, 1000, 1000);
	    	}
	    }
	    
	    private void createTTInterstitial() 
	    {
	    	// Ticks once a second; if the request is still pending at timeout, hand over to the next network
	    	final Timer timer=sInstance.countDownTimerInterstitial;
	    	sInstance.ttInterstitial =new TimerTask() 
	    		{
				@Override
				public void run() 
				{
					// Same timing as the video task: with TIME_OUT_INTERSTITIAL 5, handover comes
					// at the sixth tick, about six seconds after the request.
					if (sInstance.interstitial_time>=sInstance.TIME_OUT_INTERSTITIAL)
						{
							MyLog("cacheAds "+TAG+" STATUS_INTERSTITIAL  "+sInstance.STATUS_INTERSTITIAL+" = "+ACTION_REQUESTED);
							// Checked and marked under stopInterstitialTimer's lock, so a load or error that
							// stopped this timer first is not handed on.
							boolean timedOut;
							synchronized (sInstance)
							{
								timedOut = ttInterstitial == this && sInstance.STATUS_INTERSTITIAL == ACTION_REQUESTED;
								if (timedOut)
									sInstance.STATUS_INTERSTITIAL=ACTION_REQUEST_TIME_OUT;
							}
							if (timedOut)
								MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
							// Inside the task, cancel() stops this TimerTask itself; its own timer
							// is then cancelled.
							cancel();timer.cancel();
						   
						}
					else
						sInstance.interstitial_time++;
	    		}
			  };
	    }
	    
	    /**
	     * Holds the same lock as the interstitial task's check, so cancelling here and a tick
	     * deciding on timeout cannot interleave.
	     */
	    private synchronized void stopInterstitialTimer() 
	    {
	    	sInstance.interstitial_time=0;
	    	if (sInstance.countDownTimerInterstitial != null)
	    	{
	    		sInstance.countDownTimerInterstitial.cancel();sInstance.countDownTimerInterstitial=null;
	    	}
	    	
	    	if (sInstance.ttInterstitial != null)
	    	{
	    		sInstance.ttInterstitial.cancel();sInstance.ttInterstitial=null;
	    	}
	    }
	    
	    /**
	     * A load error moves on at once. A load counts as ready only after the first campaign's
	     * image arrives. An empty list or a null image sends neither LOADED nor ERROR, so the
	     * timeout task is left to hand over.
	     */
	    private void setCallbackInterstitial() 
	    {
	    	 sInstance.nativeHandle.setAdListener(new NativeListener.NativeAdListener() {

		            @Override
		            public void onAdLoadError(String message){
		            	ERROR_STR="onAdLoadError "+message;
		                sendCallBack(TYPE_INTERSTITIAL,ACTION_ERROR);
		                MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
		                MyLog("onAdLoadError "+message);
		               
		            }

		            @Override
		            public void onAdLoaded(List<Campaign> campaigns, int type) {
		            
					    	if (campaigns != null && campaigns.size() > 0) {
		                        // Only the first campaign is kept, even though init asks for two.
		                        MobVistaManager.campaign = campaigns.get(0);
		                        MobVistaManager.campaign.loadIconUrlAsyncWithBlock(new a_2() {
		                            public void a(Drawable drawable, int loadIconUrlSction) {
		                            	
		                            	sInstance.MyLog("loadSuccess "+loadIconUrlSction);
		                        		if (drawable != null)
		                        		{
		                        			// The image is cached before isAdLoaded turns true, so
		                        			// isAdReady never reports an ad whose image is
		                        			// missing.
		                        			setCachedDrawable(drawable);
		                        			sInstance.isAdLoaded=true;
		                        			sInstance.ads_weightage_counter--;
		                        			sendCallBack(TYPE_INTERSTITIAL,ACTION_LOADED);
		                        			MyLog("onInterstitialAdReady Ready");
		        							
		        						}
		                            }
		                        });
		                    }
					    	// Runs after every load, whether or not a campaign came back.
					    	preloadNative();
					        sInstance.MyLog("onAdLoaded");
		               
		            }

		            @Override
		            public void onAdClick(Campaign campaign) {
		            	sendCallBack(TYPE_INTERSTITIAL,ACTION_CLICKED);
		                    sInstance.MyLog("onAdClick");
		       
		               
		            }

		            @Override
		            public void onAdFramesLoaded(List<Frame> frames) {
		            	sInstance.MyLog("onAdFramesLoaded");
					
		                
		            }
					
	    	    });

	    	    // Every tracking event is only logged.
	    	    sInstance.nativeHandle.setTrackingListener(new NativeListener.NativeTrackingListener() {

					@Override
					public boolean onInterceptDefaultLoadingDialog() {
						MyLog("onInterceptDefaultLoadingDialog");
						return false;
					}

					@Override
					public void onShowLoading(Campaign campaign) {
						MyLog("onShowLoading");
					}

					@Override
					public void onDismissLoading(Campaign campaign) {
						MyLog("onDismissLoading");
					}

					@Override
					public void onDownloadFinish(Campaign campaign) {
						MyLog("onDownloadFinish");
					}

					@Override
					public void onDownloadProgress(int progress) {
						MyLog("onDownloadProgress");
					}

					@Override
					public void onDownloadStart(Campaign campaign) {
						MyLog("onDownloadStart");
					}

					@Override
					public void onFinishRedirection(Campaign campaign, String url) {
						MyLog("onFinishRedirection");
					}

					@Override
					public void onRedirectionFailed(Campaign campaign, String url) {
						MyLog("onRedirectionFailed");
					}

					@Override
					public void onStartRedirection(Campaign campaign, String url) {
						MyLog("onStartRedirection");
					}
		        });
	    }
	   
	    /**
	     * Builds a fresh property map from the static unit_id, so it uses whatever enable or
	     * disable last set.
	     */
	    private static void preloadNative() {
	    	MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
    		Map<String, Object>  properties = new HashMap<String, Object>();
    		properties.put("layout_type", 0);
    		properties.put("unit_id", unit_id);
    		properties.put("ad_num", 1);
    		sdk.preload(properties);
	    }
	   
	    /**
	     * Both Param ids are stored here, zoneid_vid for rewarded video and zoneid_int for native
	     * ads. isEnabled turns true once key is non-null.
	     */
	    public void enable(String key,String key1,Param param,boolean debug,boolean sdk_debug)
	    {
	       	this.key=key;
	       	this.key1=key1;
	       	rv_unit_id=param.zoneid_vid;
	       	unit_id=param.zoneid_int;
	       	reward_vid=param.reward_vid;
	       	this.debug=debug;
	       	this.sdk_debug=sdk_debug;
	    }
	    
	    /**
	     * Clearing key makes isEnabled false. The video unit ids and the built SDK remain, so a
	     * later init still returns false without building anything.
	     */
	    public void disable()
	    {
	       	key=null;
	       	key1=null;
 	        unit_id=null;
	    }

	  
	    public void setPriorities(int video_priority,int ads_priority,boolean ads_enable)
	    {
	       	this.video_priority=video_priority;
	       	this.ads_priority=ads_priority;
	       	this.ads_enable=ads_enable;
	    }
	    
	    /**
	     * The given values become both the live counts and the real_ values that the reset methods
	     * restore.
	     */
	    public void  setWeightageCount(int video_weightage_counter,int ads_weightage_counter)
	    {
	    	sInstance.real_video_weightage_counter=video_weightage_counter;
	    	sInstance.real_ads_weightage_counter=ads_weightage_counter;
	    	sInstance.video_weightage_counter=video_weightage_counter;
	    	sInstance.ads_weightage_counter=ads_weightage_counter;
	    }
	    
	    public void  resetVideoWeightageCount()
	    {
	    	sInstance.video_weightage_counter=sInstance.real_video_weightage_counter;
	    }
	    
	    public void  resetAdsWeightageCount()
	    {
	    	sInstance.ads_weightage_counter=sInstance.real_ads_weightage_counter;
	    }
	    public int getVideoPriority()
	    {
	       	return video_priority;
	    }
	  
	    public int getAdsPriority()
	    {
	       	return ads_priority;
	    }
	   
	    public boolean isAdsEnable()
	    {
	       return ads_enable;
	    }
	    
	    /**
	     * Depends only on key; unit ids and init state are not checked.
	     */
	    public boolean isEnabled()
	    {
	       	if (key==null) 	return false;
	    	return true;
	    }
	    
	    /**
	     * Logs at error level, only when sdk_debug was passed to enable.
	     */
	    private void MyLog(String msg)
	    {
	    	if (sdk_debug) Log.e(TAG,msg);
	    }
	    
	    /**
	     * Both lifecycle hooks only run their checks and return; nothing is forwarded to the SDK.
	     */
	    public void onResume()
        {
                if (!isEnabled()) 
                {
                        MyLog("MobVista not initialised");
                        return;
                }

                if (sInstance == null || sInstance.mContext==null)
                {
                        return;
                } 
        }
	    
	    public void onPause()
        {
                if (!isEnabled()) 
                {
                        MyLog("MobVista not initialised");
                        return;
                }

                if (sInstance==null || sInstance.mContext==null)
                {
                        return;
                } 
        }

        /**
         * Releases only the native handler; the reward handler stays.
         */
        public void onDestroy()
        {
        	
        	if (nativeHandle!=null) nativeHandle.release();
        
        }

		/**
		 * Needs a cached drawable from a load, since its constant state is read without a null
		 * check. The window takes 90% of each screen dimension, for example 972 by 1728 pixels on
		 * a 1080 by 1920 display.
		 */
		public void showInDialoguePopup() 
		{
			final Dialog MyDialog = new Dialog(sInstance.mContext);  
			MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    
			MyDialog.setContentView(ViewUtil.getResId(sInstance.mContext, "mobvista_mul_template_ad_content2","layout")); 
			MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			int width = (int)(sInstance.mContext.getResources().getDisplayMetrics().widthPixels*0.9); 
			int height = (int)(sInstance.mContext.getResources().getDisplayMetrics().heightPixels*0.9); 
			MyDialog.getWindow().setLayout(width, height); 
			final ImageView iv = (ImageView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "imageView_campaign","id"));
	        iv.setImageDrawable(getCachedDrawable().getConstantState().newDrawable());
	        // The image is used up here, so a later show needs a new load to fill it again.
	        sInstance.setCachedDrawable(null);
	        final ImageView button_close = (ImageView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext,  "button_close","id"));
	     
	        ((ImageView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext,  "iv_icon","id"))).setVisibility(View.GONE);

	        
	        View.OnClickListener close_click=new View.OnClickListener() 
	        {
				public void onClick(View v) 
				{
					 // Cancelling also dismisses the dialog, which runs the dismiss listener and
					 // so onAdClosed.
					 MyDialog.cancel();
					
				}
	        }; 
	       button_close.setOnClickListener(close_click);
	       
	       // Touches outside the window do not close it; the close button or a cancel does.
	       MyDialog.setCanceledOnTouchOutside(false);

	       MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
	       {
			
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					onAdClosed();
				}
		  });
	       // getCampaign clears isAdLoaded, so after this the ad no longer counts as ready.
	       sInstance.nativeHandle.registerView(iv, getCampaign());
	       final Button button_install= (Button) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext,  "button_install","id"));
	       sInstance.nativeHandle.registerView(button_install, getCampaign());
	       new ImageLoadTask(campaign.getIconUrl()) 
		 	 		{
		       		  public void onRecived(Drawable result) 
		       		  {
		       			  if (result!=null)
		       			  {

		       				((ImageView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext,   "iv_icon","id"))).setVisibility(View.VISIBLE);
		       				((ImageView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext,  "iv_icon","id"))).setImageDrawable(result);
		       			  }
		       		  }
		 	 		}.execute();  
	       
	       ((TextView) MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext,  "tv_cname","id"))).setText(getCampaign().getAppName());
	       
	      
	       MyDialog.show();
	       

		}
		/**
		 * Reading a non-null campaign also marks the ad as no longer loaded; the campaign itself
		 * is kept.
		 */
		public static Campaign getCampaign() 
		{
			Campaign result=null;
			if (campaign!=null)
			{
				sInstance.isAdLoaded=false;
				result=campaign;
			}
			return result;
	    }

		/**
		 * Reached through the dialog's dismiss listener. The next cache follows the same branches
		 * as the video close. Example with priority 1 in weightage mode: a positive count
		 * re-caches at 1 and zero moves to 2.
		 */
		public void onAdClosed()
		{
			sInstance.MyLog("onAdClosed");
			sendCallBack(TYPE_INTERSTITIAL,ACTION_CLOSED);
			
			if (!MediationManager.getInstance().isSequential()) 	sInstance.cacheAds();
			else
 	 	 	 {
	 	 	 	 if (MediationManager.getInstance().isAdsCacheOnWeightage())
	 	 	 	 {
	 	 		 	if (sInstance.ads_weightage_counter>0) MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
	 	 		 	else MediationManager.getInstance().cacheAds(sInstance.getAdsPriority()+1);
	 	 	 	 }
	 	 	 	else
	 	 	 		if (MediationManager.getInstance().isCacheFromTop())
	 	 	 			MediationManager.getInstance().cacheAds(0);
	 	 	 		else
 	 	 			MediationManager.getInstance().cacheAds(sInstance.getAdsPriority());
 	 	 			
	 	 	 }
				
		} 
		
	     public static Drawable getCachedDrawable() {
	        return cachedDrawable;
	     }
	     
	     public void setCachedDrawable(Drawable cachedDrawable) {
	        MobVistaManager.cachedDrawable = cachedDrawable;
	     }

	    public void setCampaign(Campaign campaign) {
		  MobVistaManager.campaign = campaign;
	    }
 
	 
       /**
        * One map is reused: each call clears it, fills it and passes the same instance to the
        * callbacks and TDLogEvent.
        */
       HashMap<String,String> param=null;
       
	   /**
	    * Interstitial events return early, without a funnel log, when there is no ads callback or
	    * ads are off. Video events with no callback only stop the timer on a load or error. Any
	    * other type logs just the network name.
	    */
	   private void sendCallBack(int type,int action)
	   {
		   if (param==null) param=new HashMap<String,String>();
		   param.clear();
		   param.put("Ad Network", TAG);
		   if (type==TYPE_INTERSTITIAL)
		   {		   
			   if (sInstance.adsCallback==null || !isAdsEnable()) return;
			   param.put("Ad type", "Interstitial");
			   switch (action)
			   {
				   case ACTION_REQUESTED:
					   					   sInstance.STATUS_INTERSTITIAL=action;
					   					   param.put("Action", "Requested");
					   					   sInstance.adsCallback.onInterstitialRequestSend(param);
					   					   MyLog(TAG+" Interstitial ACTION_REQUESTED");
					   					   break;
				   case ACTION_LOADED:  
					   					   // The load time is read before the timer stops, so it
					   					   // is in the LoadTime value sent with this event.
					   					   sInstance.stopLoadTimeInterstitial();
					   					   param.put("LoadTime", loadTimeInterstitial+"");
					   					   sInstance.stopInterstitialTimer();
					   					   sInstance.STATUS_INTERSTITIAL=action;
					   					   param.put("Action", "Loaded");
					   					   sInstance.adsCallback.onInterstitialReady(param);
					   					   // A successful load resets MediationManager's
					   					   // interstitial retry state.
					   					   MediationManager.getInstance().resetRetryInterstitial();
					   					   MyLog(TAG+" Interstitial ACTION_LOADED");
					   					   break;
				   case ACTION_STARTED:
					   					   param.put("Action", "Opened");
					   					   sInstance.adsCallback.onInterstitialOpen(param);
					   					   MyLog(TAG+" Interstitial ACTION_STARTED");
					   					   break;
				   case ACTION_CLICKED:
					   					   param.put("Action", "Clicked");
					   					   sInstance.adsCallback.onInterstitialClick(param);
					   					   MyLog(TAG+" Interstitial ACTION_CLICKED");
					   					   break;  
				   case ACTION_CLOSED:
					   					   param.put("Action", "Closed");
					   					   sInstance.adsCallback.onInterstitialClose(param);
					   					   sInstance.STATUS_INTERSTITIAL=action;
					   					   MyLog(TAG+" Interstitial ACTION_CLOSED");
					   					   break;   
				   case ACTION_ERROR:
					   					   sInstance.stopLoadTimeInterstitial();
					   					   param.put("LoadTime", loadTimeInterstitial+"");
					   					   sInstance.stopInterstitialTimer();
					   					   param.put("Action", "Fail To Load");
					   					   // The error text is added only when set, and it may
					   					   // come from an earlier error.
					   					   if (ERROR_STR!=null) param.put("Error_Msg", ERROR_STR);
					   					   sInstance.adsCallback.onInterstitialLoadFailed(param);
					   					   sInstance.STATUS_INTERSTITIAL=action;
	                        			   MyLog(TAG+" Interstitial ACTION_ERROR "+ERROR_STR);
	                        			   break;
				   case ACTION_SHOW_INTERSTITIAL:
		  									param.put("Action", "ShowAd");
		  									sInstance.adsCallback.onInterstitialShowAd(param);
		  									MyLog(TAG+" Interstitial ACTION_SHOW_INTERSTITIAL");
		  									break;   				                       			   
				    default:
				    		break;
			  }		
			   
		   }
		   else
		   if (type==TYPE_VIDEO)
		   {	
			   if (sInstance.videoCallback==null)
			   {
				   // cacheVideo sets the requested status without a callback too, so a load or
				   // error must still stop its timeout.
				   if (action==ACTION_LOADED || action==ACTION_ERROR) { sInstance.stopVideoTimer(); sInstance.STATUS_VIDEO=action; }
				   return;
			   }
			   param.put("Ad type", "Video");
			   switch (action)
			   {
			   		case ACTION_REQUESTED:
					    				sInstance.STATUS_VIDEO=action;
					    				param.put("Action", "Requested");
					    				sInstance.videoCallback.onRewardedVideoRequestSend(param);
					    				MyLog(TAG+" Rewarded Video ACTION_REQUESTED");
		                       			break;
			   		case ACTION_LOADED:
			   			    			// stopLoadTimeVideo clears the request stamp, so a second
			   			    			// LOADED or ERROR for the same request keeps this time.
			   			    			sInstance.stopLoadTimeVideo();
			   			    			param.put("LoadTime", loadTimeVideo+"");
			   			    			 sInstance.stopVideoTimer();
			   			    			sInstance.STATUS_VIDEO=action;
					   					param.put("Action", "Loaded");
					   					sInstance.videoCallback.onVideoAvailabilityChanged(param,true);
					   					// A successful load resets MediationManager's video retry
					   					// state.
					   					MediationManager.getInstance().resetRetryVideo();
					   					MyLog(TAG+" Video ACTION_LOADED");
					   					break;
			   		case ACTION_STARTED:
					   					param.put("Action", "Started");
					   					sInstance.videoCallback.onVideoStart(param);
					   					MyLog(TAG+" Video ACTION_STARTED");
					   					break;
			   		case ACTION_CLICKED:
					   					param.put("Action", "Clicked");
					   					// Clicks on a video reach no host callback; they are only
					   					// logged and sent to the funnel.
					   					MyLog(TAG+" Video ACTION_CLICKED");
					   					break;   					   
			   		case ACTION_CLOSED:
					   					sInstance.STATUS_VIDEO=action;
					   					param.put("Action", "Closed");
					   					sInstance.videoCallback.onRewardedVideoAdClosed(param);
					   					MyLog(TAG+" Rewarded Video ACTION_CLOSED");
					   					break;
			   		case ACTION_ERROR:
			   						    sInstance.stopLoadTimeVideo();
			   						    param.put("LoadTime", loadTimeVideo+"");
			   			    			 sInstance.stopVideoTimer();
										sInstance.STATUS_VIDEO=action;
					   					 param.put("Action", "Fail to Load");
					   					 if (ERROR_STR!=null) param.put("Error_Msg", ERROR_STR);
					   					 sInstance.videoCallback.onVideoAvailabilityChanged(param,false);
					   					 MyLog(TAG+" Video ACTION_ERROR "+ERROR_STR);
					   					 break;
			   		case ACTION_GRATIFY:
										param.put("Action", "Gratified");
										sInstance.videoCallback.onRewardedVideoAdRewarded(param);
										MyLog(TAG+" Rewarded Video ACTION_GRATIFY");
										break;  		   
			   		case ACTION_SHOW_VIDEO:
										param.put("Action", "ShowVideo");
										sInstance.videoCallback.onShowRewardedVideo(param);
										MyLog(TAG+" Rewarded Video ACTION_SHOW_VIDEO");
										break;   				                       			   
			   	    default:
			   	    			break;
			   }		
			   
		   }
		   
		   // Every event that passes the checks above reaches the funnel log, whether or not its
		   // action matched a case.
		   AdsFunnel.getInstance().TDLogEvent(param);
	   }

}
