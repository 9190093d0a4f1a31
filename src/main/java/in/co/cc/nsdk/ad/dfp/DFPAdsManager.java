/*
 * Serves interstitial-style ads built from a DFP native custom template through one lazily created
 * shared instance, whose fields most methods reach through sInstance. Callers configure it with
 * enable, setPackages, setPriorities and setWeightageCount, then call init with the host activity,
 * which builds the AdLoader and, outside sequential mediation, requests the first ad. Listener
 * events update isLoaded, report to the callback and log through NAZARASDK.Analytics.TDLogEvent,
 * and a failed load hands over to MediationManager. showAds draws the loaded ad in a full-screen
 * dialog, and every dismissal clears that ad and requests the next one.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class DFPAdsManager {
    private Activity mContext=null;
    private static DFPAdsManager sInstance=null;
    private int ads_priority = -1;
    private boolean ads_enable=false;
    /**
     * ads_weightage_counter counts down by one per loaded ad; real_ads_weightage_counter keeps the
     * value set last, so resetWeightageCount can restore it.
     */
    public int ads_weightage_counter=1,real_ads_weightage_counter=1;
    private String packages=null;
    private Dialog MyDialog;
    private AdLoader adLoader=null;
    private NativeCustomTemplateAd loaded_ad=null;
    private AdListener adListener;
    /**
     * True only between onAdLoaded and the next request or dismissal; isAdReady needs it together
     * with a non-null loaded_ad.
     */
    private boolean isLoaded=false;
    /**
     * key is the ad unit id given to AdLoader.Builder and also serves as the enabled flag
     * (non-null means enabled); key2 is the custom template id.
     */
    private String key=null,key2=null,_ad_type;
    private DFPInterstitialCallback adsCallback;
    private boolean debug=false,sdk_debug=false;

    /**
     * Instance methods read and write sInstance rather than this, so they assume they are called
     * on the instance returned here.
     */
    public static DFPAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new DFPAdsManager();
        }
        return sInstance;
    }

    public boolean init(final Activity activity, DFPInterstitialCallback callback) {
        boolean result = false;
        // Returns false when the activity is null or enable has not set a key. It also returns
        // false when the package in packages is installed, after clearing the key through disable,
        // so later isAdReady and showAds calls only log and return false.
        if (activity == null || !isEnabled()) {
            MyLog("DFPAdsManager Init failed");
        }  else {
            mContext=activity;
            adsCallback=callback;
            if(appInstalledOrNot(packages)){
                sInstance.disable();
            }else{
                setAdsCallbacks();
                // The loader is built once per init with the listener from setAdsCallbacks, which
                // therefore has to run first; later requests reuse this loader.
                sInstance.adLoader=new AdLoader.Builder(sInstance.mContext, sInstance.key)
                        .withAdListener(sInstance.adListener)
                        .forCustomTemplateAd(sInstance.key2,new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                            @Override
                            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
                                // Only the ad object is stored here; isLoaded is set in the
                                // listener's onAdLoaded, and isAdReady needs both.
                                sInstance.loaded_ad=nativeCustomTemplateAd;
                                loaded_ad.getText("Caption");
                            }
                        },null)
                        .build();
                // Outside sequential mode the first request is sent right away, so an ad can be
                // ready before the first showAds call.
                if (!MediationManager.getInstance().isSequential())
                    sInstance.cacheAd();
                result = true;
            }
        }
        return result;
    }

    public void cacheAd(){
        MyLog("Requesting...");
        // Clears isLoaded before requesting, so isAdReady stays false until the listener reports
        // the new ad; adLoader must already have been built by init.
        sInstance.isLoaded=false;
        sInstance.adLoader.loadAd(new PublisherAdRequest.Builder().build());
        DFPLogEvent("Requested",null);

        if (sInstance.adsCallback != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Ad Network", "DFP_ADS");
            map.put("Action", "Requested");
            map.put("Ad type", "Interstitial");
            sInstance.adsCallback.onAdRequestSend(map);
        }
    }

    /**
     * Reports true only if the package manager knows the name, since NameNotFoundException means
     * not installed. It reads sInstance.mContext, so init must set the context first.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = sInstance.mContext.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Logs a dfp_ads event carrying the action, the SDK user id as android_id and, when non-null,
     * a message.
     */
    public void DFPLogEvent(String action,String message){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("dfp_action",action);
        map.put("android_id", NAZARASDK.Util.getUserId());
        if(message!=null) {
            map.put("message", message);
        }
        NAZARASDK.Analytics.TDLogEvent("dfp_ads", map);
    }
    private void setAdsCallbacks(){
        sInstance.adListener=new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing starts the next request at once, so a fresh ad can load before the next
                // show.
                sInstance.isLoaded=false;
                sInstance.cacheAd();
                if (sInstance.adsCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP_ADS");
                    map.put("Action", "Closed");
                    map.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdClosed(map);
                }
                DFPLogEvent("onAdClosed",null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                sInstance.isLoaded=false;
                super.onAdFailedToLoad(errorCode);

                if (sInstance.adsCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP_ADS");
                    map.put("Action", "Fail To Load");
                    map.put("Ad type", "Interstitial");
                    map.put("message", errorCode + "");

                    sInstance.adsCallback.OnAdError(map);
                }

                // After reporting, hands over to MediationManager with this network's priority
                // plus one; for example, priority 2 calls cacheAds(3).
                DFPLogEvent("onAdFailedToLoad",errorCode+"");
                MediationManager.getInstance().cacheAds(sInstance.ads_priority+1);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                if (sInstance.adsCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP_ADS");
                    map.put("Action", "Opened");
                    map.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdOpened(map);
                }

                DFPLogEvent("onAdOpened",null);
            }

            @Override
            public void onAdLoaded() {
                // Each load lowers the weightage counter by one; for example, after
                // setWeightageCount(3), two loads leave 1 until resetWeightageCount restores 3.
                sInstance.ads_weightage_counter--;
                sInstance.isLoaded=true;
                super.onAdLoaded();
                if (sInstance.adsCallback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Ad Network", "DFP_ADS");
                    map.put("Action", "Loaded");
                    map.put("Ad type", "Interstitial");
                    sInstance.adsCallback.OnAdLoaded(map);
                }

                DFPLogEvent("onAdLoaded",null);

            }
        };
    }
    /**
     * Only key decides whether the manager is enabled, so passing a null key has the same effect
     * as disable; sdk_debug turns on MyLog output.
     */
    public void enable(String key,String key2,boolean debug,boolean sdk_debug) {
        this.key=key;
        this.key2=key2;
        this.debug=debug;
        this.sdk_debug=sdk_debug;
    }
    /**
     * disable DFPAds
     */
    public void disable() {
        // Clears only the key; the loader, the loaded ad and the callback stay as they were.
        key=null;
    }
    public boolean isEnabled(){
        return key!=null;
    }
    public void setPackages(String packageName){
        this.packages=packageName;
    }

    public void setWeightageCount(int weightage){
        // Sets both counters, so this value becomes the one resetWeightageCount returns to.
        sInstance.real_ads_weightage_counter=weightage;
        sInstance.ads_weightage_counter=weightage;
    }
    public void resetWeightageCount(){
        sInstance.ads_weightage_counter=sInstance.real_ads_weightage_counter;
    }
    /**
     * ads_priority is the value a failed load adds one to and the one the funnel reports when an
     * ad is shown.
     */
    public void setPriorities(int video_priority,int ads_priority,boolean ads_enable) {
        this.ads_priority = ads_priority;
        this.ads_enable = ads_enable;
    }
    public int getAdsPriority() {
        return ads_priority;
    }
    public boolean isAdsEnable() {
        return ads_enable;
    }

    public boolean isAdReady() {
        boolean result = false;
        if (!isEnabled())
            MyLog("DFPAds not initialised");
        else if (mContext == null)
            MyLog("DFPAds isAdReadyToShow failed");
        else if (!sInstance.appInstalledOrNot(sInstance.packages) &&sInstance.isLoaded && sInstance.loaded_ad!=null) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true as soon as the dialog work is posted to the UI thread, before it runs, and the
     * dialog may still not appear if the activity is finishing. The posted code reads loaded_ad
     * without a null check, so callers need isAdReady to be true first.
     */
    public boolean showAds() {
        boolean result = false;
        if (!isEnabled())
            MyLog("DFPAds not initialised");
        else if (mContext != null && !sInstance.appInstalledOrNot(packages)) {
            sInstance.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyLog("Rendering");
                    sInstance.MyDialog = new Dialog(sInstance.mContext);
                    sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    sInstance.MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    sInstance.MyDialog.setContentView(ViewUtil.getResId(sInstance.mContext, "dfp_custom_template_ad", "layout"));
                    sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Sizing the window to the display's pixel width and height makes the dialog
                    // cover the whole screen.
                    int width = sInstance.mContext.getResources().getDisplayMetrics().widthPixels;
                    int height = sInstance.mContext.getResources().getDisplayMetrics().heightPixels;
                    sInstance.MyDialog.getWindow().setLayout(width, height);

                    final ImageView mainImage=(ImageView)sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "mainImage", "id"));
                    mainImage.setImageDrawable(sInstance.loaded_ad.getImage("MainImage").getDrawable());
                    android.util.Log.e(getClass().getSimpleName(), sInstance.loaded_ad.getAvailableAssetNames().toString());
                    // The impression is recorded while the dialog is built, before the isFinishing
                    // check decides whether it is shown.
                    sInstance.loaded_ad.recordImpression();

                    mainImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sInstance.loaded_ad.performClick("MainImage");
                            DFPLogEvent("OnAdClicked",null);

                            if (sInstance.adsCallback != null) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("Ad Network", "DFP_ADS");
                                map.put("Action", "Clicked");
                                map.put("Ad type", "Interstitial");
                                sInstance.adsCallback.OnAdClicked(map);
                            }

                            // Closing after a click goes through the dismiss listener below, which
                            // also sends OnAdClosed, so the callback sees Clicked and then
                            // onDismiss.
                            sInstance.MyDialog.cancel();
                            sInstance.MyDialog.dismiss();
                        }
                    });

                    ImageView button_close=(ImageView)sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mContext, "button_close", "id"));
                    button_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dismiss listener sends the one close for this ad.
                            sInstance.MyDialog.cancel();
                            sInstance.MyDialog.dismiss();
                            DFPLogEvent("OnButtonClosed",null);
                        }
                    });

                    // Touches outside do not close the dialog; the close button, a click on the
                    // image or the back key still dismiss it, and each dismissal runs the listener
                    // below.
                    sInstance.MyDialog.setCanceledOnTouchOutside(false);
                    sInstance.MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Each dismissal drops the shown ad and requests a new one, so the
                            // next show needs a freshly loaded ad.
                            sInstance.loaded_ad=null;
                            sInstance.isLoaded=false;
                            sInstance.cacheAd();
                            DFPLogEvent("onDismiss OnTouchOutside",null);
                            MyLog("onDismiss");
                            if (sInstance.adsCallback != null) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("Ad Network", "DFP_ADS");
                                map.put("Action", "onDismiss");
                                map.put("Ad type", "Interstitial");
                                sInstance.adsCallback.OnAdClosed(map);
                            }
                        }
                    });
                    // A dialog cannot be shown for a finishing activity, so in that case neither
                    // the show nor its funnel and log reporting happen.
                    if (!sInstance.mContext.isFinishing()){
                        sInstance.MyDialog.show();

                        // Reports the show to AdsFunnel with the priority as a string; for
                        // example, 2 becomes "2".
                        AdsFunnel.getInstance().adShownOnPriority("dfp_ads", sInstance.getAdsPriority() + "", AdsFunnel.getInstance().TYPE_INTERSTITIAL);
                        DFPLogEvent("ShowAds",null);
                    }
                }
            });
            result = true;
        }
        return result;
    }
    private void MyLog(String msg){
        // Output appears only when enable was called with sdk_debug true.
        if(sdk_debug)
            android.util.Log.e("DFPAdsManager","====="+msg);
    }
    /**
     * Does nothing beyond a debug log when disabled.
     */
    public void onResume() {
        if (!isEnabled())
            MyLog("DFPAdsManager not initialised");
    }

    public void onPause() {
        if (!isEnabled())
            MyLog("DFPAdsManager not initialised");
        else if (mContext == null){
        }
        else {

        }
    }



}
