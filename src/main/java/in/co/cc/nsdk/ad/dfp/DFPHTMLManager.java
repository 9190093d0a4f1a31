/*
 * Wraps one PublisherInterstitialAd. The enable and setPriorities calls configure the singleton,
 * and init creates the ad and its listener. The ad's own isLoaded flag, not a field here, tells
 * whether an ad is ready. Each load, failure, open and close event is turned into a callback and a
 * funnel log through one shared map.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import java.util.HashMap;

/**
 * DFP HTML interstitial for the ad unit in key. It requests its ad itself on init (in sequential
 * mode when the waterfall reaches it) and after each close; a failed load hands on to the next
 * priority.
 */
public class DFPHTMLManager {
    private static DFPHTMLManager sInstance = null;
    private Activity mContext = null;
    /**
     * Stays null until init, and cacheAd and showAds use it, so init must run first.
     */
    private PublisherInterstitialAd interstitialAd = null;
    private DFPInterstitialCallback adsCallback;
    private String key = null;
    private boolean sdk_debug = false, ads_enable = false;
    private int ads_priority = -1;
    private HashMap<String, String> param = new HashMap<>();

    public static DFPHTMLManager getInstance() {
        if (sInstance == null) {
            sInstance = new DFPHTMLManager();
        }
        return sInstance;
    }

    public boolean init(Activity activity, DFPInterstitialCallback callback) {
        // Fails before anything is stored, so an earlier context and callback stay in place.
        if (activity == null || !isEnabled()) {
            MyLog("DFPHTMLManager Init failed");
            return false;
        }
        mContext = activity;
        adsCallback = callback;
        interstitialAd = new PublisherInterstitialAd(activity);
        interstitialAd.setAdUnitId(key);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // There is no timeout, retry or weightage step here; a load only reports and
                // resets mediation's retry state.
                sendCallBack("Loaded");
                MediationManager.getInstance().resetRetryInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                sendCallBack("Fail To Load");
                // A failure goes straight to the next priority, with no retry.
                MediationManager.getInstance().cacheAds(ads_priority + 1);
            }

            @Override
            public void onAdOpened() {
                sendCallBack("Opened");
            }

            @Override
            public void onAdClosed() {
                sendCallBack("Closed");
                // A new ad is requested after every close, in both sequential and parallel mode.
                cacheAd();
            }
        });
        if (!MediationManager.getInstance().isSequential())
            cacheAd();
        return true;
    }

    public void cacheAd() {
        // There is no guard here, so each call sends a fresh request and a "Requested" event.
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        sendCallBack("Requested");
    }

    public boolean isAdReady() {
        // mContext is set in init together with interstitialAd, so the earlier tests keep isLoaded
        // from running on null.
        return isEnabled() && mContext != null && interstitialAd.isLoaded();
    }

    public boolean showAds() {
        if (!isAdReady())
            return false;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show must run on the UI thread, so showAds returns true before the ad appears.
                interstitialAd.show();
                sendCallBack("ShowAd");
                AdsFunnel.getInstance().adShownOnPriority("dfp_html", ads_priority + "", AdsFunnel.getInstance().TYPE_INTERSTITIAL);
            }
        });
        return true;
    }

    private void sendCallBack(String action) {
        if (adsCallback == null)
            return;
        param.clear();
        param.put("Ad Network", "DFP_HTML");
        param.put("Ad type", "Interstitial");
        param.put("Action", action);
        // No click event is reported, because the listener overrides no click method.
        switch (action) {
            case "Requested":
                adsCallback.onAdRequestSend(param);
                break;
            case "Loaded":
                adsCallback.OnAdLoaded(param);
                break;
            case "Fail To Load":
                adsCallback.OnAdError(param);
                break;
            case "Opened":
                adsCallback.OnAdOpened(param);
                break;
            case "Closed":
                adsCallback.OnAdClosed(param);
                break;
            case "ShowAd":
                adsCallback.onShowAd(param);
                break;
        }
        AdsFunnel.getInstance().TDLogEvent(param);
    }

    /**
     * The debug argument is not stored.
     */
    public void enable(String key, boolean debug, boolean sdk_debug) {
        this.key = key;
        this.sdk_debug = sdk_debug;
    }

    public void disable() {
        // After this isEnabled and isAdReady turn false, but the created interstitial stays.
        key = null;
    }

    public boolean isEnabled() {
        return key != null;
    }

    public void setPriorities(int video_priority, int ads_priority, boolean ads_enable) {
        // video_priority is ignored because this network only serves interstitials.
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }

    public int getAdsPriority() {
        return ads_priority;
    }

    public boolean isAdsEnable() {
        return ads_enable;
    }

    /** This interstitial caches itself again after each close, so weightage does not apply. */
    public void setWeightageCount(int weightage) {
    }

    private void MyLog(String msg) {
        if (sdk_debug)
            Log.e("DFPHTMLManager", "=====" + msg);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
