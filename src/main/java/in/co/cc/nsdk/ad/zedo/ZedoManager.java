/*
 * Runs one rewarded-video network inside a mediation chain. init starts the ZedoWatchAndEngage SDK
 * with the key from enable, cacheVideo requests an ad, and the SDK's listener events become
 * ZedoCallback calls and funnel log events through sendCallBack. A one-second timer counting
 * toward TIME_OUT_VIDEO, like a load error, hands the request to MediationManager at the next
 * priority; closing an ad re-caches at a priority picked from the mediation mode and the weightage
 * counter. State lives on the getInstance singleton: STATUS_VIDEO holds the last video action and
 * the static isAdLoaded is what isVideoAvailable reports. The expected order is enable, init,
 * cacheVideo, then showVideo once loaded.
 */
package in.co.cc.nsdk.ad.zedo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garlalin.watchandengagesdk.ZedoWatchAndEngage;
import com.garlalin.watchandengagesdk.listener.AdBehavior;
import com.garlalin.watchandengagesdk.listener.AdBehaviorDelegate;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ZedoManager
{
	/**
	 * Most methods read and write fields through sInstance rather than this, so getInstance must
	 * have run before they are called.
	 */
	private static ZedoManager sInstance = null;
	private String TAG = "Zedo";
	/**
	 * Set true only by onAdLoaded and false by init, onError, onInitializationFailed and
	 * onAdClosed.
	 */
	public static boolean isAdLoaded = false;

	/**
	 * Sent as Error_Msg by the ACTION_ERROR case; it is never cleared, so a later error without
	 * new text repeats the old one.
	 */
	private String ERROR_STR = null;

	/**
	 * A non-null key is what isEnabled tests; enable sets it, while disable and
	 * setIsFromMediation(true) clear it.
	 */
	private String key = null;

	private Activity mContext;

	private ZedoCallback videoCallback;

	/**
	 * This network's place in MediationManager's video order; adding 1 hands a request to the next
	 * network.
	 */
	private int video_priority = -1;
	private int ads_priority = -1;

	/**
	 * Loads left before onAdClosed moves on to the next priority; the real counter keeps the
	 * configured value for resetVideoWeightageCount.
	 */
	public int video_weightage_counter = 1;
	public int real_video_weightage_counter = 1;

	private boolean debug = false;
	private boolean sdk_debug = false;

	/**
	 * TIME_OUT_VIDEO is counted in one-second timer ticks; TIME_OUT_INTERSTITIAL is only stored
	 * here.
	 */
	private int TIME_OUT_INTERSTITIAL = 0;
	private int TIME_OUT_VIDEO = 0;

	/**
	 * Request time in epoch milliseconds, 0 once stopLoadTimeVideo has measured it.
	 */
	private long requestTimeVideo = 0;

	private int loadTimeVideo = 0;

	private Handler requestHandlerVideo;

	/**
	 * Ticks since the current timer started; stopVideoTimer resets it to 0.
	 */
	public int video_time = 0;
	private Timer countDownTimerVideo;
	/**
	 * The task compares itself with ttVideo to tell whether it is still the current request's
	 * task.
	 */
	private static TimerTask ttVideo = null;

	/**
	 * ACTION_REQUESTED is set only inside sendCallBack and only when init received a callback, so
	 * a timeout handover needs that callback.
	 */
	public int STATUS_VIDEO = -1;
	/**
	 * cacheWaiting marks a cacheVideo call made before the SDK finished initializing; initFailed
	 * lets later calls load without waiting.
	 */
	private boolean cacheWaiting = false, initFailed = false;

	/**
	 * Codes compared by the sendCallBack switch and stored in STATUS_VIDEO; with the two declared
	 * further down, they must stay distinct.
	 */
	private final int ACTION_REQUESTED = 0;
	private final int ACTION_LOADED = 1;
	private final int ACTION_STARTED = 2;
	private final int ACTION_CLICKED = 3;
	private final int ACTION_CLOSED = 4;
	private final int ACTION_ERROR = 5;
	private final int ACTION_GRATIFY = 6;
	private final int ACTION_SHOW_VIDEO = 7;

	public static ZedoManager getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new ZedoManager();
		}
		return sInstance;
	}

	public ZedoManager()
	{

	}

	/**
	 * Fails when no key is set through enable, or when the activity is null. Only non-sequential
	 * mediation starts caching, once the SDK is initialized; sequential mode leaves that to
	 * MediationManager, and a request made before then waits for the initialization.
	 */
	public boolean init(Activity activity, ZedoCallback callback)
	{
		boolean res = false;

		if (activity == null || isEnabled() == false)
		{
			MyLog("Zedo Init failed");
			return false;
		}

		try
		{
			mContext = activity;

			videoCallback = callback;

			// setCallback must come first, because initialize is handed sInstance.iZedoListener,
			// which is null until then.
			setCallback();

			MyLog("Zedo*********************************************************************key " +sInstance.key);

			// isVideoAvailable reports false until the SDK reports a fresh load.
			isAdLoaded = false;
			MyLog("----- isAdLoaded = false 0000");

			ZedoWatchAndEngage.initialize(sInstance.key, sInstance.iZedoListener, sInstance.mContext);

			res = true;
		}
		catch (Exception e)
		{
			// Any exception from initialize makes init return false, while the context, callback
			// and listener stay set.
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	public void setTimeOut(int timeout_interstitial, int timeout_video)
	{
		sInstance.TIME_OUT_INTERSTITIAL = timeout_interstitial;
		sInstance.TIME_OUT_VIDEO = timeout_video;
	}

	private void setLoadTimeVideo()
	{
		sInstance.loadTimeVideo = 0;
		sInstance.requestTimeVideo = System.currentTimeMillis();
	}

	private void stopLoadTimeVideo()
	{
		// Example: a request at 10,000 ms and a load at 12,500 ms give loadTimeVideo 2500.
		sInstance.loadTimeVideo = (int)(System.currentTimeMillis() - sInstance.requestTimeVideo);

		sInstance.requestTimeVideo = 0;
	}

	private void startVideoTimer()
	{
		// Clears any earlier timer and task so only one countdown runs, and restarts video_time at
		// 0.
		sInstance.stopVideoTimer();

		// A daemon timer thread does not keep the process alive.
		sInstance.countDownTimerVideo = new Timer(true);

		if(sInstance.countDownTimerVideo != null)
		{
			createTTVideo();
			// First tick after one second, then every second; with TIME_OUT_VIDEO 5, ticks at 1 to
			// 5 s raise video_time to 5 and the tick at 6 s sees 5 >= 5 and times out.
			sInstance.countDownTimerVideo.scheduleAtFixedRate(ttVideo, 1000, 1000);
		}

	}

	// Passes the request on to the next network if no load result arrives within the video timeout
	private void createTTVideo()
	{
		// Holding this request's timer lets the task cancel it after a newer request has replaced
		// countDownTimerVideo.
		final Timer timer = sInstance.countDownTimerVideo;
		ttVideo = new TimerTask()
		{
			@Override
			public void run()
			{
				if(sInstance.video_time >= sInstance.TIME_OUT_VIDEO)
				{
					sInstance.MyLog("cacheVideo " + sInstance.TAG + " STATUS_VIDEO  " + sInstance.STATUS_VIDEO + " = " + ACTION_REQUESTED);

					// Only a request still waiting moves on to the next priority; a load or error
					// has already changed STATUS_VIDEO and stopped this timer.
					// Checked and marked under stopVideoTimer's lock, so a load or error that
					// stopped this timer first is not handed on.
					boolean timedOut;
					synchronized (sInstance)
					{
						timedOut = ttVideo == this && sInstance.STATUS_VIDEO == ACTION_REQUESTED;
						// Once timed out, a late load result no longer looks like an open request.
						if (timedOut)
							sInstance.STATUS_VIDEO = ACTION_REQUEST_TIME_OUT;
					}
					if (timedOut)
						MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);

					// Cancels this task and its own timer, not a newer request's in the fields.
					cancel();
					timer.cancel();
				}
				else
					sInstance.video_time++;
			}
		};

	}

	/**
	 * Locks the instance, the same lock the timer task takes through sInstance, so clearing
	 * ttVideo cannot interleave with the task's timeout check.
	 */
	private synchronized void stopVideoTimer()
	{
		sInstance.video_time = 0;

		if(sInstance.countDownTimerVideo != null)
		{
			sInstance.countDownTimerVideo.cancel();
			sInstance.countDownTimerVideo = null;
		}

		if(ttVideo != null)
		{
			ttVideo.cancel();
			ttVideo = null;
		}
	}

	public void cacheVideo()
	{
		if (isEnabled() == false)
		{
			MyLog("Zedo not initialised");
			return;
		}
		else if (ZedoWatchAndEngage.isInitialized() == false && sInstance.initFailed == false)
		{
			// A load started before the publisher config would fix the SDK's ad loader on an
			// empty tag URL for the rest of the process; onInitialized makes this request, and
			// onInitializationFailed hands it on.
			sInstance.cacheWaiting = true;
		}
		else
		{
			// An ad already loaded is only marked ACTION_LOADED and its timing stopped; no
			// callback is sent and no new load starts.
			if (sInstance.isVideoAvailable() == true)
			{
				sInstance.STATUS_VIDEO = ACTION_LOADED;

				sInstance.stopVideoTimer();

				sInstance.stopLoadTimeVideo();
			}
			else
			{
				ZedoWatchAndEngage.loadAd(sInstance.mContext);

				// Sent before the timer starts so STATUS_VIDEO already reads ACTION_REQUESTED when
				// the first timeout check runs.
				sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);

				sInstance.cacheNextVideo();

				sInstance.setLoadTimeVideo();
			}
		}
	}

	private void cacheNextVideo()
	{
		sInstance.startVideoTimer();
	}
										
	private AdBehavior iZedoListener = null;

	private void setCallback()
	{
		sInstance.iZedoListener = new AdBehaviorDelegate()
		{
			@Override
			public void onInitialized()
			{
				// Caching waits for the publisher config: a load started before it would fix the
				// SDK's ad loader on an empty tag URL for the rest of the process.
				if(MediationManager.getInstance().isSequential() != true || sInstance.cacheWaiting)
				{
					sInstance.cacheVideo();
				}
			}

			public void onAdLoaded()
			{
				isAdLoaded = true;
				MyLog("----- isAdLoaded = true 1111");
				MyLog("----- ZEDO LOADED");
				// Counts this load against the weightage that onAdClosed checks.
				sInstance.video_weightage_counter--;
				sendCallBack(TYPE_VIDEO, ACTION_LOADED);
			}

			public void onError()
			{
				ERROR_STR = "Zedo onError";
				sendCallBack(TYPE_VIDEO, ACTION_ERROR);
				// A failed load passes the request to the next network at once.
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
				isAdLoaded = false;
			}

			public void onInitializationFailed()
			{
				// Later cacheVideo calls now skip the waiting branch, and a request parked by
				// cacheWaiting is handed on by the call below.
				sInstance.initFailed = true;
				ERROR_STR = "onInitializationFailed";
				sendCallBack(TYPE_VIDEO, ACTION_ERROR);
				MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
				isAdLoaded = false;
			}

			public void onVideoStarted()
			{
				MyLog("----- ZEDO STARTED");
				sendCallBack(TYPE_VIDEO, ACTION_STARTED);

			}

			public void onAdClicked()
			{
				sendCallBack(TYPE_VIDEO, ACTION_CLICKED);
			}

			public void onAdClosed()
			{
				isAdLoaded = false;
				MyLog("----- isAdLoaded = false 5555");
				MyLog("----- ZEDO CLOSED");
				sendCallBack(TYPE_VIDEO, ACTION_CLOSED);
				// Re-caching runs 2000 ms later on the main looper.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Non-sequential mediation always reloads this network's own priority.
						if (MediationManager.getInstance().isSequential() != true)
						{
							MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
						}
						else
						{
							if (MediationManager.getInstance().isVideoCacheOnWeightage() == true)
							{
								// Example: with weightage 2, the first load takes the counter to 1
								// and closing reloads here; the second takes it to 0 and closing
								// moves to the next priority. Only setWeightageCount and
								// resetVideoWeightageCount restore it.
								if (sInstance.video_weightage_counter > 0)
								{
									MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
								}
								else
								{
									MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);
								}
							}
							else
							{
								// Cache-from-top restarts the chain at priority 0 instead of this
								// network.
								if (MediationManager.getInstance().isCacheFromTop() == true)
								{
									MediationManager.getInstance().cacheVideo(0);
								}
								else
								{
									MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority());
								}
							}
						}
					}
				}, 2000);
			}

			public void onAdOpened()
			{

			}

			public void onAdLeftApplication()
			{
				
			}

			public void onRewarded()
			{
				MyLog("----- ZEDO REWARED");
				sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
			}
		};
	}

	public boolean isVideoAvailable()
	{
		if (isEnabled() == false)
		{
			MyLog("Zedo not initialised");
			return false;
		}
		else
		{
			if (mContext == null)
			{
				MyLog("Zedo isAdReadyToShow failed");
				return false;
			}
			else
			{
				// Reports the stored flag from SDK events rather than asking the SDK.
				MyLog("isAdReadyTOoShow =====  isAdReadyToShow " + isAdLoaded);
				return isAdLoaded;
			}
		}
	}

	public void showVideo()
	{
		if (isEnabled() == false)
		{
			MyLog("Zedo not initialised");
			return;
		}
		else
		{
			if (mContext == null)
			{
				return;
			}
			else
			{
				MyLog("ZedoHelper showVideo");
				// showAd and the callbacks run on the activity's UI thread.
				mContext.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ZedoWatchAndEngage.showAd(sInstance.mContext);
						sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);

						// The funnel records this network's priority as a string.
						AdsFunnel.getInstance().adShownOnPriority("zedo", sInstance.getVideoPriority() + "", TYPE_VIDEO);
					}
				});
			}
		}
	}

	public void enable(String key, boolean debug, boolean sdk_debug)
	{
		this.key = key;
		this.debug = debug;
		this.sdk_debug = sdk_debug;
	}

	/**
	 * Passing true disables this network by clearing the key; false leaves it as it was.
	 */
	public void setIsFromMediation(boolean isFromMediation)
	{
		if(isFromMediation == true)
		{
			key = null;
		}
	}

	/**
	 * Sets both the live counter and the value it is later reset to.
	 */
	public void setWeightageCount(int video_weightage_counter)
	{
		sInstance.real_video_weightage_counter = video_weightage_counter;
		sInstance.video_weightage_counter = video_weightage_counter;
	}

	public void resetVideoWeightageCount()
	{
		sInstance.video_weightage_counter = sInstance.real_video_weightage_counter;
	}

	public void disable()
	{
		key = null;
	}

	public boolean isEnabled()
	{
		if(key== null)
			return false;

		return true;
	}

	/**
	 * ads_priority is stored but only video_priority is read in this class.
	 */
	public void setPriorities(int video_priority, int ads_priority)
	{
		this.video_priority = video_priority;
		this.ads_priority = ads_priority;
	}

	public int getVideoPriority()
	{
		return video_priority;
	}

	private final int TYPE_INTERSTITIAL = 0;
	private final int TYPE_VIDEO = 1;
    private final int ACTION_SHOW_INTERSTITIAL = 8;
	private final int ACTION_REQUEST_TIME_OUT = 9;

	public void MyLog(String msg)
	{
		// Debug logs go out at error level and only when sdk_debug was set by enable.
		if(sdk_debug)
			Log.e(TAG, msg);
	}

	public void onResume()
	{
		// Both lifecycle hooks only log when disabled and otherwise do nothing.
		if (isEnabled() == false)
		{
			MyLog("Zedo not initialised");
			return;
		}
	}

	public void onPause()
	{
		if (isEnabled() == false)
		{
			MyLog("Zedo not initialised");
			return;
		}
	}

	private int AD_TYPE = TYPE_VIDEO;

	/**
	 * One map reused for every event and passed to each callback.
	 */
	HashMap<String, String> param = null;

	private void sendCallBack(final int type, final int action)
	{
		if (param == null)
		{
			param = new HashMap<String, String>();
		}

		// Clearing drops the previous event's entries, so a callback that keeps the map sees it
		// change on the next event.
		param.clear();

		param.put("Ad Network", TAG);

		if (type == TYPE_VIDEO)
		{
			// With no callback, a video event returns before funnel logging and is not recorded;
			// non-video types skip the switch and are still logged.
			if (sInstance.videoCallback != null)
			{
				param.put("Ad type", "Video");
				switch (action)
				{
					case ACTION_REQUESTED:
						sInstance.STATUS_VIDEO = action;
						param.put("Action", "Requested");
						sInstance.videoCallback.onZedoRequestSend(param);
						MyLog(TAG + " Rewarded Video ACTION_REQUESTED");
						break;


					case ACTION_LOADED:
						// Load and error both record elapsed milliseconds and stop the timeout
						// timer before the callback.
						sInstance.stopLoadTimeVideo();
						param.put("LoadTime", ""+sInstance.loadTimeVideo);
						sInstance.STATUS_VIDEO = action;
						sInstance.stopVideoTimer();
						param.put("Action", "Loaded");
						sInstance.videoCallback.onZedoReady(param);
						// A successful load resets MediationManager's video retry state.
						MediationManager.getInstance().resetRetryVideo();
						MyLog(TAG + " Video ACTION_LOADED");
						break;


					case ACTION_ERROR:
						sInstance.stopLoadTimeVideo();
						param.put("LoadTime", ""+sInstance.loadTimeVideo);
						sInstance.STATUS_VIDEO = action;
						sInstance.stopVideoTimer();
						param.put("Action", "Fail to Load");
						if(ERROR_STR != null)
							param.put("Error_Msg", ERROR_STR);
						sInstance.videoCallback.onZedoError(param);
						MyLog(TAG + " Video ACTION_ERROR");
						break;


					// Clicks reach only the funnel log; no ZedoCallback method is called.
					case ACTION_CLICKED:
						param.put("Action", "Clicked");
						MyLog(TAG + " Video ACTION_CLICKED");
						break;


					case ACTION_CLOSED:
						sInstance.STATUS_VIDEO = action;
						param.put("Action", "Closed");
						sInstance.videoCallback.onZedoClosed(param);

						MyLog(TAG + " Rewarded Video ACTION_CLOSED");

						break;


					case ACTION_STARTED:
						param.put("Action", "Started");
						sInstance.videoCallback.onZedoStart(param);
						MyLog(TAG + " Video ACTION_STARTED");
						break;


					case ACTION_GRATIFY:
						sInstance.STATUS_VIDEO = action;
						param.put("Action", "Gratified");
						sInstance.videoCallback.onZedoFinish(param);
						MyLog(TAG + " Rewarded Video ACTION_GRATIFY");
						break;


					case ACTION_SHOW_VIDEO:
						sInstance.STATUS_VIDEO = action;
						param.put("Action", "ShowVideo");
						sInstance.videoCallback.onZedoShow(param);
						MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");
						break;
				}
			}
			else
			{
				return;
			}
		}

		// Every event that gets past the callback check is also logged to AdsFunnel with its
		// network, type and action.
		AdsFunnel.getInstance().TDLogEvent(param);
	}
}
