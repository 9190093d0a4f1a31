/*
 * Loads and shows the cross-promotion interstitial. The enable, setPackages, setPriorities,
 * setTimeOut and setWeightageCount calls configure the singleton, and init then builds the
 * AdLoader. cacheAds sends a request and arms a timeout. The AdListener callbacks update isLoaded
 * and choose between a retry and the next mediation priority, while the template callback stores
 * the ad itself. showAds draws that ad in a dialog, and dismissing it runs closed(), which clears
 * the ad and starts the next request the way MediationManager's mode decides.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

/**
 * DFP cross-promotion interstitial: a native custom template ad (key = ad unit, key2 = template
 * id) shown full screen in a dialog, cached through the mediation waterfall. Nothing is shown
 * while the app in packages is installed.
 */
public class DFPCrosspromoManager {
    private static DFPCrosspromoManager sInstance = null;
    private Activity mContext = null;
    private AdLoader adLoader = null;
    private NativeCustomTemplateAd loaded_ad = null;
    /**
     * Set by onAdLoaded, while loaded_ad is set by the template callback, so isAdReady needs both
     * before it reports an ad.
     */
    private boolean isLoaded = false;
    private DFPInterstitialCallback adsCallback;
    private String key = null, key2 = null, packages = null;
    /**
     * ads_enable is only stored and returned by isAdsEnable; cacheAds and showAds do not read it.
     */
    private boolean sdk_debug = false, ads_enable = false, cache_onfail = false;
    /**
     * retry is the most repeats allowed after a failure and is set by setPackages; retry_count is
     * the repeats made since the last load or hand-on; TIME_OUT_INTERSTITIAL is in seconds.
     */
    private int ads_priority = -1, delay_time = 0, retry = 0, retry_count = 0, TIME_OUT_INTERSTITIAL = 0;
    /**
     * Decremented on each load, and closed() stays on this priority while it is above zero; for
     * example weightage 2 gives 1 after the first load, so the same network is asked again, then 0
     * after the second, so the next priority follows.
     */
    public int ads_weightage_counter = 1, real_ads_weightage_counter = 1;
    /**
     * Bound to the main looper, so the timeout and retry runnables always run on the UI thread,
     * whatever thread posted them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One map is reused for every event and cleared before each, so a listener must copy it to
     * keep it.
     */
    private HashMap<String, String> param = new HashMap<>();

    // A request with no result within the timeout hands on to the next priority.
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Both listener results remove this runnable, so it only runs when neither arrived
            // within the timeout.
            MediationManager.getInstance().cacheAds(ads_priority + 1);
        }
    };

    private final Runnable retryRequest = new Runnable() {
        @Override
        public void run() {
            cacheAds();
        }
    };

    public static DFPCrosspromoManager getInstance() {
        if (sInstance == null) {
            sInstance = new DFPCrosspromoManager();
        }
        return sInstance;
    }

    /**
     * Like DFPAdsManager, an installed app from packages disables the manager here.
     */
    public boolean init(Activity activity, DFPInterstitialCallback callback) {
        if (activity == null || !isEnabled()) {
            MyLog("DFPCrosspromoManager Init failed");
            return false;
        }
        mContext = activity;
        adsCallback = callback;
        // The check comes before the loader is built, so adLoader stays null and cacheAds returns
        // at once.
        if (isInstalled()) {
            disable();
            return false;
        }
        adLoader = new AdLoader.Builder(activity, key)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Cancels the pending timeout so that mediation is not also moved on to
                        // the next priority.
                        handler.removeCallbacks(timeout);
                        retry_count = 0;
                        ads_weightage_counter--;
                        isLoaded = true;
                        sendCallBack("Loaded");
                        MediationManager.getInstance().resetRetryInterstitial();
                    }

                    /**
                     * With cache_onfail the request is repeated after delay_time seconds, up to
                     * retry times; after that the next priority is asked.
                     */
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        handler.removeCallbacks(timeout);
                        isLoaded = false;
                        sendCallBack("Fail To Load");
                        // Example with retry 2 and delay_time 5: the first two failures each
                        // repeat the request after 5000 ms; the third resets retry_count to 0 and
                        // asks priority ads_priority + 1.
                        if (cache_onfail && retry_count < retry) {
                            retry_count++;
                            handler.postDelayed(retryRequest, delay_time * 1000L);
                        } else {
                            retry_count = 0;
                            MediationManager.getInstance().cacheAds(ads_priority + 1);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        sendCallBack("Opened");
                    }
                })
                .forCustomTemplateAd(key2, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                        // Kept apart from isLoaded; showAds reads its "MainImage" asset.
                        loaded_ad = ad;
                    }
                }, null)
                .build();
        // In sequential mode MediationManager decides when this network requests.
        if (!MediationManager.getInstance().isSequential())
            cacheAds();
        return true;
    }

    public void cacheAds() {
        // The isAdReady check keeps a loaded, unshown ad from being replaced by a new request.
        if (!isEnabled() || adLoader == null || isAdReady())
            return;
        isLoaded = false;
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
        sendCallBack("Requested");
        // Removing the old timeout first leaves at most one pending; for example
        // TIME_OUT_INTERSTITIAL 10 waits 11000 ms, and 0 still waits 1000 ms.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, (TIME_OUT_INTERSTITIAL + 1) * 1000L);
    }

    private boolean isInstalled() {
        try {
            // A null packages gives false without a lookup, and NameNotFoundException also means
            // not installed; mContext must already be set by init.
            return packages != null && mContext.getPackageManager().getPackageInfo(packages, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAdReady() {
        // mContext is tested before isInstalled, so the package lookup never runs on a null
        // context.
        return isEnabled() && mContext != null && isLoaded && loaded_ad != null && !isInstalled();
    }

    public boolean showAds() {
        if (!isAdReady())
            return false;
        // The final local keeps the dialog on this ad even after closed() sets loaded_ad to null.
        final NativeCustomTemplateAd ad = loaded_ad;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The layout and the ids mainImage and button_close are looked up by name, so the
                // resources must exist in the app.
                dialog.setContentView(ViewUtil.getResId(mContext, "dfp_custom_template_ad", "layout"));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                ImageView mainImage = (ImageView) dialog.findViewById(ViewUtil.getResId(mContext, "mainImage", "id"));
                mainImage.setImageDrawable(ad.getImage("MainImage").getDrawable());
                ad.recordImpression();
                mainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.performClick("MainImage");
                        sendCallBack("Clicked");
                        // Dismissing the dialog runs the dismiss listener, which calls closed().
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(ViewUtil.getResId(mContext, "button_close", "id")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Touches outside the dialog do not close it; the image, the close button or the
                // back key do, and all of them reach onDismiss.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        closed();
                    }
                });
                dialog.show();
                // Both calls run on the UI thread, so showAds may return true before the dialog is
                // up.
                sendCallBack("ShowAd");
                AdsFunnel.getInstance().adShownOnPriority("dfp_cp", ads_priority + "", AdsFunnel.getInstance().TYPE_INTERSTITIAL);
            }
        });
        return true;
    }

    /**
     * The next request follows the mediation rules: this network again while its weightage
     * lasts, else the next priority; or the top priority with cache from top.
     */
    private void closed() {
        // Clearing both fields makes isAdReady false, which lets cacheAds request again.
        loaded_ad = null;
        isLoaded = false;
        sendCallBack("Closed");
        MediationManager mm = MediationManager.getInstance();
        // Parallel mode requests again at once; weightage mode stays on this priority while the
        // counter is above zero; otherwise it restarts from priority 0 when cache-from-top is on,
        // else from this priority.
        if (!mm.isSequential())
            cacheAds();
        else if (mm.isAdsCacheOnWeightage())
            mm.cacheAds(ads_weightage_counter > 0 ? ads_priority : ads_priority + 1);
        else
            mm.cacheAds(mm.isCacheFromTop() ? 0 : ads_priority);
    }

    private void sendCallBack(String action) {
        if (adsCallback == null)
            return;
        param.clear();
        param.put("Ad Network", "DFP_CP");
        param.put("Ad type", "Interstitial");
        param.put("Action", action);
        // An action with no case, such as one not listed here, only reaches the funnel log.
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
            case "Clicked":
                adsCallback.OnAdClicked(param);
                break;
            case "Closed":
                adsCallback.OnAdClosed(param);
                break;
            case "ShowAd":
                adsCallback.onShowAd(param);
                break;
        }
        // Every action, with or without a listener method, is logged to AdsFunnel.
        AdsFunnel.getInstance().TDLogEvent(param);
    }

    /**
     * key_version is the ad unit and key2_version the template id.
     */
    public void enable(String key_version, String key2_version, boolean debug, boolean sdk_debug, boolean cache_onfail, int delay_time) {
        // The debug argument is not stored; packages and retry are set by setPackages.
        this.key = key_version;
        this.key2 = key2_version;
        this.sdk_debug = sdk_debug;
        this.cache_onfail = cache_onfail;
        this.delay_time = delay_time;
    }

    public void disable() {
        // Clearing key turns isEnabled, cacheAds and isAdReady off, while the built loader stays.
        key = null;
    }

    public boolean isEnabled() {
        return key != null;
    }

    public void setPackages(String packages, int retry) {
        this.packages = packages;
        this.retry = retry;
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

    public void setTimeOut(int timeout_interstitial, int timeout_video) {
        // timeout_video is ignored.
        TIME_OUT_INTERSTITIAL = timeout_interstitial;
    }

    public void setWeightageCount(int weightage) {
        real_ads_weightage_counter = weightage;
        ads_weightage_counter = weightage;
    }

    public void resetAdsWeightageCount() {
        // Restores the counter to the value last given to setWeightageCount.
        ads_weightage_counter = real_ads_weightage_counter;
    }

    private void MyLog(String msg) {
        if (sdk_debug)
            Log.e("DFPCrosspromoManager", "=====" + msg);
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
