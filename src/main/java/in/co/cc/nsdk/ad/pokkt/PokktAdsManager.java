/*
 * Wraps the Pokkt ad SDK so it can serve one rewarded video placement and one non-rewarded
 * interstitial placement inside a mediation chain. enable stores the keys and flags, init
 * configures the SDK and registers delegates, and the cache methods request an ad and start a
 * one-second timeout timer for that ad type. SDK delegate events go through sendCallBack, which
 * updates the STATUS fields, stops timers, reports to the caller's callbacks and logs to
 * AdsFunnel; a timer that expires first marks the status itself. After a failure, timeout or
 * close, control passes back to MediationManager with this network's priority or the next one.
 */
package in.co.cc.nsdk.ad.pokkt;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.pokkt.PokktAds;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.model.appconfig.Param;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PokktAdsManager {

	/**
	 * Created lazily by getInstance. enable, init and the priority getters use this, while most
	 * other methods go through sInstance, so state only lines up when every call is made on the
	 * getInstance object.
	 */
	private static PokktAdsManager sInstance;

	/**
	 * Static flags, set true by the caching-completed delegates and false on close, on caching
	 * failure and in init. isVideoAvailable and isAdReady return them.
	 */
	public static boolean isVideoLoaded = false;

	public static boolean isAdLoaded = false;

	private Activity mContext;
	private String TAG = "Pokkt";

	private PokktAdsCallback adsCallback;
	private PokktVideoCallback videoCallback;

	/**
	 * Holds the latest SDK error text. Every path that sends ACTION_ERROR sets it first, and
	 * sendCallBack adds it as Error_Msg.
	 */
	private String ERROR_STR = null;

	private int video_priority = -1;

	/**
	 * Decremented on each completed load. In weighted sequential mode, a close re-caches this
	 * network while the counter is above zero, otherwise the next priority. With
	 * setWeightageCount(2, ...): first load 2→1 and close stays here; second load 1→0 and close
	 * moves to priority+1.
	 */
	public int video_weightage_counter = 1;
	public int ads_weightage_counter = 1;
	/**
	 * Configured counts kept so the reset methods can restore the working counters.
	 */
	public int real_video_weightage_counter = 1;
	public int real_ads_weightage_counter = 1;

	private String key = null;
	private String key2 = null;

	private boolean debug = false;
	private boolean sdk_debug = false;
	private int ads_priority = -1;
	/**
	 * Copied from enable's gratify_priority. -1 rewards on videoAdGratified, -10 rewards on
	 * videoAdCompleted, and any other value sends no gratify event.
	 */
	private int test_gratify = -1;
	private boolean ads_enable = false;
	private Handler requestHandlerVideo, requestHandlerAds;

	public static PokktAdsManager getInstance() {
		if (sInstance == null)
			sInstance = new PokktAdsManager();
		return sInstance;
	}

	/**
	 * enable must run first, because isEnabled needs a non-null key. With no activity, no key, or
	 * any exception during setup, this returns false. The loaded flags are reset so an earlier
	 * session is not reported as cached. Only in non-sequential mode does it start caching here;
	 * in sequential mode MediationManager decides when to cache.
	 */
	public boolean init(Activity activity, PokktVideoCallback videoCallback,
			PokktAdsCallback adsCallback) {

		boolean isInitiated = false;

		if (activity != null && isEnabled()) {

			try {
				mContext = activity;
				this.videoCallback = videoCallback;
				this.adsCallback = adsCallback;

				MyLog("*********************************************************************key "
						+ sInstance.key);

				sInstance.isAdLoaded = false;
				sInstance.isVideoLoaded = false;

				PokktAds.setPokktConfig(sInstance.key, sInstance.key2,
						mContext);
				PokktAds.setThirdPartyUserId(NAZARASDK.Util.getUserId());
				PokktAds.Debugging.shouldDebug(mContext, debug);

				// Delegates are registered before the cache calls below, so caching events for
				// those requests reach this class's handlers.
				setVideoCallback();

				if (!MediationManager.getInstance().isSequential()) {
					sInstance.cacheVideo();
				}

				// Interstitial delegate and caching only when ads_enable was passed to enable.
				if (isAdsEnable()) {
					setInterstitialCallback();

					if (!MediationManager.getInstance().isSequential()) {
						sInstance.cacheAds();
					}
				}

				isInitiated = true;

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			MyLog("Pokkt Init failed");
		}

		return isInitiated;

	}

	public PokktAdsManager() {

	}

	/**
	 * Values are counted in timer ticks of one second. With video = 5 the task counts 0→5 on ticks
	 * at 1 to 5 seconds and times out on the tick at about 6 seconds. With 0 it times out on the
	 * first tick.
	 */
	public void setTimeOut(int interstitial, int video) {
		sInstance.TIME_OUT_INTERSTITIAL = interstitial;
		sInstance.TIME_OUT_VIDEO = video;

	}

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

	private int TIME_OUT_INTERSTITIAL = 0;
	private int TIME_OUT_VIDEO = 0;

	/**
	 * Starts the load clock; stopLoadTimeVideo subtracts this start from the current time to
	 * report LoadTime.
	 */
	private void setLoadTimeVideo() {
		sInstance.loadTimeVideo = 0;
		requestTimeVideo = System.currentTimeMillis();
	}

	/**
	 * Elapsed milliseconds since setLoadTimeVideo, narrowed to int, then the start is cleared.
	 */
	private void stopLoadTimeVideo() {
		sInstance.loadTimeVideo = (int) (System.currentTimeMillis() - sInstance.requestTimeVideo);
		sInstance.requestTimeVideo = 0;
	}

	private void setLoadTimeInterstitial() {
		sInstance.loadTimeInterstitial = 0;
		sInstance.requestTimeInterstitial = System.currentTimeMillis();
	}

	/**
	 * Same measurement as video, except that the start time is left in place.
	 */
	private void stopLoadTimeInterstitial() {
		sInstance.loadTimeInterstitial = (int) (System.currentTimeMillis() - sInstance.requestTimeInterstitial);

	}

	private int loadTimeVideo = 0;
	private long requestTimeVideo = 0;

	private long requestTimeInterstitial = 0;

	private int loadTimeInterstitial = 0;
	/**
	 * Tick counts since the timer started. stop*Timer resets them to 0.
	 */
	public int interstitial_time = 0, video_time = 0;
	/**
	 * -1 until the first request, then one of the ACTION_ codes. A timer task hands off to the
	 * next network only while its status equals ACTION_REQUESTED.
	 */
	public int STATUS_INTERSTITIAL = -1;
	public int STATUS_VIDEO = -1;

	private Timer countDownTimerVideo;

	private Timer countDownTimerInterstitial;
	/**
	 * Static, so only one pending task per ad type exists. The timeout tasks compare against these
	 * to tell whether they are still current.
	 */
	private static TimerTask ttVideo = null;
	private static TimerTask ttInterstitial = null;

	/**
	 * Stopping first leaves at most one video timeout running and restarts the count at 0. Each
	 * start makes a new daemon Timer whose first tick comes after 1000 ms and then every 1000 ms.
	 */
	private void startVideoTimer() {
		sInstance.stopVideoTimer();

		sInstance.countDownTimerVideo = new Timer(true);
		if (sInstance.countDownTimerVideo != null) {
			sInstance.createTTVideo();
			sInstance.countDownTimerVideo.scheduleAtFixedRate(ttVideo, 1000,
					1000);
		}

	}

	/**
	 * Captures the Timer current at creation, so on expiry the task cancels its own timer even if
	 * a later request has replaced the field.
	 */
	private void createTTVideo() {

		final Timer timer = sInstance.countDownTimerVideo;
		ttVideo = new TimerTask() {

			@Override
			public void run() {

				if (sInstance.video_time >= sInstance.TIME_OUT_VIDEO) {

					MyLog("cacheVideo "
							+ TAG
							+ " STATUS_VIDEO  "
							+ sInstance.STATUS_VIDEO
							+ " = "
							+ sInstance.ACTION_REQUESTED);

					// Still waiting for the request: fall through to the next network
					// Checked and marked under stopVideoTimer's lock, so a load or error that
					// stopped this timer first is not handed on.
					boolean timedOut;
					synchronized (sInstance) {
						timedOut = ttVideo == this && sInstance.STATUS_VIDEO == sInstance.ACTION_REQUESTED;
						// Moving the status off ACTION_REQUESTED means one request falls through
						// to the next priority at most once.
						if (timedOut)
							sInstance.STATUS_VIDEO = sInstance.ACTION_REQUEST_TIME_OUT;
					}
					if (timedOut)
						MediationManager.getInstance().cacheVideo(sInstance.getVideoPriority() + 1);

					// Cancels this task and its own timer, not a newer request's in the fields.
					cancel();

					timer.cancel();

				} else {
					// One increment per tick until it reaches TIME_OUT_VIDEO.
					++sInstance.video_time;
				}

			}

		};

	}

	/**
	 * Synchronized on the instance, the same lock the task takes with synchronized(sInstance) when
	 * called through sInstance. Nulling ttVideo makes a pending task's ttVideo == this check fail,
	 * so a stopped timer cannot hand on.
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
	 * Mirrors startVideoTimer for interstitials, with its own Timer, task and tick counter.
	 */
	private void startInterstitialTimer() {
		sInstance.stopInterstitialTimer();
		sInstance.countDownTimerInterstitial = new Timer(true);
		if (sInstance.countDownTimerInterstitial != null) {
			sInstance.createTTInterstitial();
			sInstance.countDownTimerInterstitial.scheduleAtFixedRate(
					ttInterstitial, 1000, 1000);
		}

	}

	private void createTTInterstitial() {

		// Captured so the expiring task cancels the Timer it was scheduled on.
		final Timer timer = sInstance.countDownTimerInterstitial;
		ttInterstitial = new TimerTask() {

			@Override
			public void run() {

				if (sInstance.interstitial_time >= sInstance.TIME_OUT_INTERSTITIAL) {

					MyLog("cacheAds "
							+ TAG
							+ " STATUS_INTERSTITIAL  "
							+ sInstance.STATUS_INTERSTITIAL
							+ " = "
							+ sInstance.ACTION_REQUESTED);

					// Still waiting for the request: fall through to the next network
					// Checked and marked under stopInterstitialTimer's lock, so a load or error that
					// stopped this timer first is not handed on.
					boolean timedOut;
					synchronized (sInstance) {
						timedOut = ttInterstitial == this && sInstance.STATUS_INTERSTITIAL == sInstance.ACTION_REQUESTED;
						if (timedOut)
							sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_REQUEST_TIME_OUT;
					}
					if (timedOut)
						MediationManager.getInstance().cacheAds(sInstance.getAdsPriority() + 1);

					// cancel() here is TimerTask.cancel on this task. Its own Timer is then
					// cancelled.
					cancel();

					timer.cancel();

				} else {
					// One increment per tick until it reaches TIME_OUT_INTERSTITIAL.
					++sInstance.interstitial_time;
				}

			}

		};

	}

	/**
	 * Holds the same lock as the interstitial task's check, so a load or error that stops the
	 * timer and a timeout cannot both hand on the same request.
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
	 * If a video is already cached, it is marked loaded and any timer stopped with no new request.
	 * Otherwise the SDK is asked to cache and the request is reported, then the timeout and load
	 * clock start.
	 */
	public void cacheVideo() {

		if (isEnabled()) {
			if (sInstance.mContext != null) {

				if (sInstance.isVideoAvailable()) {
					sInstance.STATUS_VIDEO = sInstance.ACTION_LOADED;
					sInstance.stopVideoTimer();
					return;
				}

				PokktAds.VideoAd.cacheRewarded("screen");
			}

			// Sets STATUS_VIDEO to ACTION_REQUESTED before the timer starts, so the timeout can
			// hand on to the next priority if nothing arrives.
			sendCallBack(TYPE_VIDEO, ACTION_REQUESTED);

			sInstance.cacheNextVideo();
			sInstance.setLoadTimeVideo();
		} else {

			NLog.e("PokktAdsManager not initialised");

		}

	}

	/**
	 * Needs both isEnabled and ads_enable. Unlike cacheVideo, nothing is requested or reported
	 * while no activity is stored.
	 */
	public void cacheAds() {

		if (isEnabled() && isAdsEnable()) {

			if (sInstance.mContext != null) {

				if (sInstance.isAdReady()) {
					sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
					sInstance.stopInterstitialTimer();
				} else {

					PokktAds.Interstitial.cacheNonRewarded("screen");

					sendCallBack(TYPE_INTERSTITIAL, ACTION_REQUESTED);

					sInstance.cacheNextAds();
					sInstance.setLoadTimeInterstitial();
				}

			}

		} else {

			NLog.e("PokktAdsManager not initialised");

		}

	}

	private void cacheNextAds() {
		sInstance.startInterstitialTimer();

	}

	private void cacheNextVideo() {
		sInstance.startVideoTimer();
	}

	private void setVideoCallback() {

		PokktAds.VideoAd.setDelegate(new PokktAds.VideoAd.VideoAdDelegate() {

			@Override
			public void videoAdCachingCompleted(String placementID,
					boolean isIncentivized, double reward) {

				// The ACTION_LOADED callback stops the timeout timer, sets the status to loaded
				// and resets MediationManager's video retry state.
				sInstance.isVideoLoaded = true;
				sInstance.video_weightage_counter--;
				sendCallBack(TYPE_VIDEO, ACTION_LOADED);

			}

			@Override
			public void videoAdSkipped(String placementID, boolean isIncentivized) {

			}

			@Override
			public void videoAdFailedToShow(String placementID,
					boolean isIncentivized, String error) {

			}

			@Override
			public void videoAdDisplayed(String placementID,
					boolean isIncentivized) {
				sendCallBack(TYPE_VIDEO, ACTION_STARTED);

			}

			@Override
			public void videoAdCompleted(String placementID,
					boolean isIncentivized) {

				// Test mode -10 rewards on completion instead of waiting for the gratified event.
				if (sInstance.test_gratify == -10) {
					sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
				}

			}

			@Override
			public void videoAdClosed(String placementID, boolean isIncentivized) {

				// The cached video is consumed once shown, so the flag is cleared before choosing
				// where to cache next.
				sInstance.isVideoLoaded = false;

				sendCallBack(TYPE_VIDEO, ACTION_CLOSED);

				// Non-sequential mode re-caches this network directly. Weighted mode uses the
				// counter. Otherwise caching restarts at priority 0 when cache-from-top is set,
				// else at this network's priority.
				if (!MediationManager.getInstance().isSequential()) {

					sInstance.cacheVideo();

				} else if (MediationManager.getInstance()
						.isVideoCacheOnWeightage()) {

					if (sInstance.video_weightage_counter > 0) {
						MediationManager.getInstance().cacheVideo(
								sInstance.getVideoPriority());
					} else {
						MediationManager.getInstance().cacheVideo(
								sInstance.getVideoPriority() + 1);
					}

				} else {

					if (MediationManager.getInstance().isCacheFromTop()) {

						MediationManager.getInstance().cacheVideo(0);
					} else {
						MediationManager.getInstance().cacheVideo(
								sInstance.getVideoPriority());
					}

				}

			}

			@Override
			public void videoAdCachingFailed(String placementID,
					boolean isIncentivized, String error) {
				// The ACTION_ERROR callback stops the timer and moves the status off REQUESTED, so
				// the timeout will not also hand on; the next priority is requested here.
				sInstance.isVideoLoaded = false;

				ERROR_STR = error;
				sendCallBack(TYPE_VIDEO, ACTION_ERROR);

				MediationManager.getInstance().cacheVideo(
						sInstance.getVideoPriority() + 1);
			}

			@Override
			public void videoAdAvailabilityStatus(String placementID,
					boolean isIncentivized, boolean availability) {
				// A report that no ad is available is handled like a caching failure. A true
				// report does nothing.
				if (!availability) {

					ERROR_STR = "onAdAvailabilityStatus " + availability;
					sendCallBack(TYPE_VIDEO, ACTION_ERROR);

					MediationManager.getInstance().cacheVideo(
							sInstance.getVideoPriority() + 1);
				}

			}

			@Override
			public void videoAdGratified(String placementID,
					boolean isIncentivized, double reward) {
				// Default mode -1 rewards only on the SDK's gratified event.
				if (sInstance.test_gratify == -1) {
					sendCallBack(TYPE_VIDEO, ACTION_GRATIFY);
				}

			}

		});

	}

	/**
	 * Interstitial counterpart of setVideoCallback. Skipped, failed-to-show, completed and
	 * gratified events are ignored.
	 */
	private void setInterstitialCallback() {

		PokktAds.Interstitial
				.setDelegate(new PokktAds.Interstitial.InterstitialDelegate() {

					@Override
					public void interstitialCachingCompleted(String placementID,
							boolean isIncentivized, double reward) {
						sInstance.isAdLoaded = true;

						// Counts loads for the weighted choice made in interstitialClosed.
						sInstance.ads_weightage_counter--;
						sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);

					}

					@Override
					public void interstitialSkipped(String placementID,
							boolean isIncentivized) {

					}

					@Override
					public void interstitialFailedToShow(String placementID,
							boolean isIncentivized, String error) {

					}

					@Override
					public void interstitialDisplayed(String placementID,
							boolean isIncentivized) {

						sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);

					}

					@Override
					public void interstitialCompleted(String placementID,
							boolean isIncentivized) {

					}

					@Override
					public void interstitialClosed(String placementID,
							boolean isIncentivized) {
						sInstance.isAdLoaded = false;

						sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);

						// Same next-cache rules as videoAdClosed, using the ads counter, ads
						// priority and isAdsCacheOnWeightage.
						if (!MediationManager.getInstance().isSequential()) {

							sInstance.cacheAds();

						} else if (MediationManager.getInstance()
								.isAdsCacheOnWeightage()) {

							if (sInstance.ads_weightage_counter > 0) {
								MediationManager.getInstance().cacheAds(
										sInstance.getAdsPriority());
							} else {
								MediationManager.getInstance().cacheAds(
										sInstance.getAdsPriority() + 1);
							}

						} else {
							if (MediationManager.getInstance()
									.isCacheFromTop()) {

								MediationManager.getInstance().cacheAds(0);
							} else {
								MediationManager.getInstance().cacheAds(
										sInstance.getAdsPriority());
							}

						}

					}

					@Override
					public void interstitialCachingFailed(String placementID,
							boolean isIncentivized, String error) {
						// Clears the flag, reports the error, then moves on to the next ads
						// priority.
						sInstance.isAdLoaded = false;

						ERROR_STR = error;
						sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);

						MediationManager.getInstance().cacheAds(
								sInstance.getAdsPriority() + 1);

					}

					@Override
					public void interstitialGratified(String placementID,
							boolean isIncentivized, double reward) {

					}

					@Override
					public void interstitialAvailabilityStatus(String placementID,
							boolean isIncentivized, boolean availability) {
						if (!availability) {

							ERROR_STR = "onAdAvailabilityStatus " + availability;
							sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);

							MediationManager.getInstance().cacheAds(
									sInstance.getAdsPriority() + 1);
						}
					}

				});

	}

	/**
	 * Returns isVideoLoaded, but only when enabled and an activity is stored; otherwise it returns
	 * false.
	 */
	public boolean isVideoAvailable() {

		boolean isCached = false;

		if (isEnabled()) {

			if (mContext != null) {

				MyLog("isAdReadyTOoShow =====  isAdReadyToShow "
						+ sInstance.isAdLoaded);
				isCached = sInstance.isVideoLoaded;

			} else {

				MyLog("Pokkt isAdReadyToShow failed");

			}

		} else {

			MyLog("Pokkt not initialised");

		}

		return isCached;
	}

	/**
	 * Does not check isVideoAvailable itself. The callback, the show call and the funnel record
	 * all run on the activity's UI thread, in that order.
	 */
	public void showVideo() {

		if (isEnabled()) {

			if (mContext != null) {

				MyLog("Pokkt showVideo");
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sendCallBack(TYPE_VIDEO, ACTION_SHOW_VIDEO);

						PokktAds.VideoAd.showRewarded("screen");

						// Records the show against this network's video priority, passed as a
						// string.
						AdsFunnel.getInstance().adShownOnPriority("pokkt",
								sInstance.getVideoPriority() + "", TYPE_VIDEO);
					}
				});
			}
		} else {

			MyLog("Pokkt not initialised");

		}

	}

	/**
	 * Returns isAdLoaded only when enabled, ads_enable is set and an activity is stored; otherwise
	 * it returns false.
	 */
	public boolean isAdReady() {

		boolean isCached = false;

		if (isEnabled() && isAdsEnable()) {

			if (mContext != null) {

				MyLog("isAdReadyTOoShow =====  isAdReadyToShow "
						+ sInstance.isAdLoaded);

				isCached = sInstance.isAdLoaded;

			} else {

				MyLog("POKKT isAdReadyToShow failed");

			}

		} else {

			MyLog("POKKT not initialised");

		}

		return isCached;
	}

	/**
	 * Same pattern as showVideo, for the non-rewarded interstitial and the ads priority.
	 */
	public void showAd() {

		if (isEnabled() && isAdsEnable()) {

			if (mContext != null) {

				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sendCallBack(TYPE_INTERSTITIAL,
								ACTION_SHOW_INTERSTITIAL);

						PokktAds.Interstitial.showNonRewarded("screen");

						AdsFunnel.getInstance()
								.adShownOnPriority(
										"pokkt",
										sInstance.getAdsPriority() + "",
										TYPE_INTERSTITIAL);
					}
				});
			}

		} else {

			MyLog("POKKT not initialised");

		}

	}

	/**
	 * A non-null key is what makes isEnabled true. gratify_priority is kept as test_gratify, and
	 * ads_priority is the value getAdsPriority returns.
	 */
	public void enable(String key, String key2, Param data, boolean debug,
			int ads_priority, int gratify_priority, boolean ads_enable,
			boolean sdk_debug) {

		this.key = key;
		this.key2 = key2;
		this.debug = debug;
		this.ads_priority = ads_priority;
		this.test_gratify = gratify_priority;
		this.ads_enable = ads_enable;
		this.sdk_debug = sdk_debug;

	}

	/**
	 * Clearing the key turns isEnabled false, so the public cache, show and readiness methods then
	 * log or return false. Other settings stay stored.
	 */
	public void disable() {

		key = null;

	}

	public boolean isEnabled() {

		boolean isEnabled = false;

		if (key != null) {
			isEnabled = true;
		}
		return isEnabled;

	}

	public boolean isAdsEnable() {

		return ads_enable;

	}

	/**
	 * Sets only the video priority; the ads priority comes from enable.
	 */
	public void setPriorities(int video_priority) {
		this.video_priority = video_priority;
	}

	public int getVideoPriority() {

		return video_priority;
	}

	public int getAdsPriority() {

		return ads_priority;
	}

	/**
	 * Does no work while enabled; it only logs when the key is missing.
	 */
	public void onResume() {

		if (isEnabled()) {

		} else {

			MyLog("Pokkt not initialised");

		}

	}

	public void onPause() {

		if (isEnabled()) {

		} else {

			MyLog("Pokkt not initialised");

		}

	}

	/**
	 * Logs at error level and only when sdk_debug was enabled.
	 */
	private void MyLog(String str) {
		if (sdk_debug) {
			Log.e("PokktAdManager", "=====" + str);
		}
	}

	/**
	 * One map is reused and cleared on every call, and that same object is handed to the
	 * callbacks, so a receiver that keeps it will see its contents replaced. If the callback for
	 * the type is null, nothing is sent to AdsFunnel either.
	 */
	private void sendCallBack(int type, int action) {

		if (param == null) {

			param = new HashMap<String, String>();

		}
		param.clear();

		param.put("Ad Network", TAG);

		if (type == TYPE_INTERSTITIAL) {
			if (sInstance.adsCallback == null) {
				return;
			}

			param.put("Ad type", "Interstitial");

			switch (action) {
			case ACTION_REQUESTED:

				sInstance.STATUS_INTERSTITIAL = action;
				param.put("Action", "Requested");
				sInstance.adsCallback.onAdRequestSend(param);

				MyLog(TAG + " Interstitial ACTION_REQUESTED");

				break;
			case ACTION_LOADED:

				// The load clock stops before LoadTime is read. Stopping the timer ends the
				// timeout, so a loaded request is not handed to the next network.
				sInstance.stopLoadTimeInterstitial();
				param.put("LoadTime", sInstance.loadTimeInterstitial
						+ "");

				sInstance.stopInterstitialTimer();

				sInstance.STATUS_INTERSTITIAL = action;
				param.put("Action", "Loaded");

				sInstance.adsCallback.onAdLoaded(param);
				MediationManager.getInstance().resetRetryInterstitial();

				MyLog(TAG + " Interstitial ACTION_LOADED");
				break;
			case ACTION_STARTED: // view
				param.put("Action", "Opened");

				sInstance.adsCallback.onAdOpened(param);
				MyLog(TAG + " Interstitial ACTION_STARTED");

				break;
			// Clicks invoke no callback; they only reach AdsFunnel.
			case ACTION_CLICKED:
				param.put("Action", "Clicked");

				MyLog(TAG + " Interstitial ACTION_CLICKED");

				break;
			case ACTION_CLOSED:

				sInstance.STATUS_INTERSTITIAL = action;
				param.put("Action", "Closed");

				sInstance.adsCallback.onAdClosed(param);
				MyLog(TAG + " Interstitial ACTION_CLOSED");

				break;
			case ACTION_ERROR:
				// Same order as ACTION_LOADED: read the load time, stop the timeout timer, then
				// set the status so a pending timeout finds it off REQUESTED.
				sInstance.stopLoadTimeInterstitial();
				param.put("LoadTime", sInstance.loadTimeInterstitial
						+ "");

				sInstance.stopInterstitialTimer();

				sInstance.STATUS_INTERSTITIAL = action;
				param.put("Action", "Fail To Load");
				if (ERROR_STR != null) {
					param.put("Error_Msg", ERROR_STR);
				}
				sInstance.adsCallback.onAdFailedToLoad(param);
				MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
				break;
			case ACTION_SHOW_INTERSTITIAL:

				param.put("Action", "ShowAd");

				sInstance.adsCallback.onShowAd(param);
				MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");

				break;

			}

		} else if (type == TYPE_VIDEO) {
			if (sInstance.videoCallback == null) {

				return;
			}
			param.put("Ad type", "Video");

			switch (action) {
			case ACTION_REQUESTED:
				// Status is set before the timer starts in cacheVideo, which the timeout check
				// relies on.
				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Requested");

				sInstance.videoCallback.onPokktVideoRequestSend(param);
				MyLog(TAG + " Rewarded Video ACTION_REQUESTED");

				break;
			case ACTION_LOADED:
				// Stopping the video timer here, under its lock, keeps a pending timeout from also
				// falling through after this load.
				sInstance.stopLoadTimeVideo();
				param.put("LoadTime", sInstance.loadTimeVideo + "");
				sInstance.stopVideoTimer();

				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Loaded");

				sInstance.videoCallback.onAdCachingCompleted(param);
				MediationManager.getInstance().resetRetryVideo();
				MyLog(TAG + " Video ACTION_LOADED");

				break;
			case ACTION_STARTED: // view
				param.put("Action", "Started");

				sInstance.videoCallback.onAdDisplayed(param);
				MyLog(TAG + " Video ACTION_STARTED");

				break;
			case ACTION_CLICKED:
				param.put("Action", "Clicked");

				MyLog(TAG + " Video ACTION_CLICKED");

				break;
			case ACTION_GRATIFY:

				// Reached from videoAdGratified or videoAdCompleted depending on test_gratify.
				param.put("Action", "Gratified");

				sInstance.videoCallback.onAdGratified(param);
				MyLog(TAG + " Rewarded Video ACTION_GRATIFY");

				break;
			case ACTION_CLOSED:

				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Closed");

				sInstance.videoCallback.onAdClosed(param);
				MyLog(TAG + " Rewarded Video ACTION_CLOSED");

				break;
			case ACTION_ERROR:
				// Mirrors the interstitial error path for video, with "Fail to Load" as the action
				// text.
				sInstance.stopLoadTimeVideo();
				param.put("LoadTime", sInstance.loadTimeVideo + "");
				sInstance.stopVideoTimer();

				sInstance.STATUS_VIDEO = action;
				param.put("Action", "Fail to Load");
				if (ERROR_STR != null) {
					param.put("Error_Msg", ERROR_STR);
				}
				sInstance.videoCallback.onAdCachingFailed(param);
				MyLog(TAG + " Video ACTION_ERROR " + ERROR_STR);

				break;
			case ACTION_SHOW_VIDEO:
				param.put("Action", "ShowVideo");

				sInstance.videoCallback.onPokktShowVideo(param);
				MyLog(TAG + " Rewarded Video ACTION_SHOW_VIDEO");

				break;

			}
		}

		// Every event that passes the null callback check is logged, including actions a type's
		// switch does not handle, which carry only network and type.
		AdsFunnel.getInstance().TDLogEvent(param);

	}

	HashMap<String, String> param = null;
	/**
	 * Final with constant values, so they can serve as case labels. ACTION_REQUEST_TIME_OUT is
	 * only assigned by the timer tasks and has no case in sendCallBack.
	 */
	private final int TYPE_INTERSTITIAL = 0, TYPE_VIDEO = 1,
			ACTION_REQUESTED = 0, ACTION_LOADED = 1, ACTION_STARTED = 2,
			ACTION_CLICKED = 3, ACTION_CLOSED = 4, ACTION_ERROR = 5,
			ACTION_GRATIFY = 6, ACTION_SHOW_VIDEO = 7,
			ACTION_SHOW_INTERSTITIAL = 8, ACTION_REQUEST_TIME_OUT = 9;
	private int AD_TYPE = TYPE_VIDEO;

}
