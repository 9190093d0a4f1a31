/*
 * Handles the install-referrer broadcast and turns its query string into install attribution data.
 * onReceive first hands the intent to two tracking receivers. It then resolves every enabled,
 * exported receiver of the same package and either forwards the broadcast to it or, for this class
 * itself, URL-decodes and saves the referrer. saveCSIReferrer stores the raw string, and
 * retrieveCSIReferrer parses it into the static hashmap and a separate UTM preferences file before
 * the registered InstallTrackListener receives that map. The static preference handles are filled
 * lazily by retrieveCSIReferrer, which each getter calls first while they are still null.
 */
package in.co.cc.nsdk.utils;

import android.adgyde.com.agdygetest.InstallReceiver;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import in.co.cc.nsdk.NordedexUnityApplication;
import in.co.cc.nsdk.acquisition.InstallTrackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManageInstallReceiver extends BroadcastReceiver {

    private InstallTrackListener mInstallTrackListener;
    /**
     * Parsed key-value pairs shared by all callers; retrieveCSIReferrer adds to it and never
     * clears it, so keys from earlier referrers stay until a later pair overwrites them.
     */
    public static HashMap hashmap = null;
    /**
     * Handle to the referrer file, assigned only by retrieveCSIReferrer; the instance getters load
     * it on first use.
     */
    static SharedPreferences sharedpreferences = null;
	static SharedPreferences sharedpreferencesUtm = null;
    /**
     * Editor for that same referrer file, so the flag written by setInstallTracking sits beside
     * the referrer and is walked by retrieveCSIReferrer's loop.
     */
    static SharedPreferences.Editor editor = null;
	private static ManageInstallReceiver sInstance = null ;

	/**
	 * The receiver object the system creates for a broadcast is not this shared instance, which is
	 * why saveCSIReferrer reads the listener through getInstance rather than this.
	 */
	public static ManageInstallReceiver getInstance(){
        if(sInstance ==null){
            sInstance = new ManageInstallReceiver();
        }
        return sInstance;
    }

    /**
     * Writes through sInstance, so getInstance must have been called first; always returns true.
     */
    public boolean init(InstallTrackListener listener)
    {
        sInstance.mInstallTrackListener = listener;
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("NSDK","===== ManageInstallReceiver install track done.");
        //Adgyde
        try {
			// Each tracker runs in its own try, so a failure in one still lets the other and the
			// forwarding below run.
			if(NordedexUnityApplication.adgyde_enable.equals("true")) {
				InstallReceiver adgydeReceiver = new InstallReceiver();
				adgydeReceiver.onReceive(context, intent);
			}
        }catch (Exception e){
            e.printStackTrace();
        }
        //Adgyde

        //Google Analytics
        try {
            CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
            campaignTrackingReceiver.onReceive(context, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        //Google Analytics

        try{
            // Remove component from the intent - to let android system resolve the receivers
            intent.setComponent(null);

            //resolve receivers that listen to this broadcast
            List<ResolveInfo> resolves = context.getPackageManager()
                    .queryBroadcastReceivers(intent, 0);

            for (ResolveInfo resolve : resolves) {

                //process receivers - exported and enabled and that are in the same package
                ActivityInfo ai = resolve.activityInfo;
                // Skipping disabled, unexported or other-package receivers keeps the forwarding
                // inside this app.
                if (!ai.enabled || !ai.exported ||
                        !ai.packageName.equals(context.getPackageName())) continue;
                String receiverName = ai.name;

                System.out.println("===== activityinfo " + ai.name + " class name " + this.getClass().getName());
                //this receiver itself - store the referral data
                if (ai.name.equals(this.getClass().getName())) {

                    //only the install referrer broadcast carries referral data
                    if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

                        String referrerData = intent.getStringExtra("referrer");
                        // A null or empty referrer is stored as the all-organic string; in that
                        // case and on a decoding failure the return ends the loop, so receivers
                        // resolved after this one are not called, while a decoded referrer lets
                        // the loop continue.
                        if(referrerData != null && referrerData.length() != 0){
                            try {
                                // For example "utm_source%3Dx%26utm_medium%3Dy" becomes
                                // "utm_source=x&utm_medium=y", the form retrieveCSIReferrer splits
                                // on '&' and '='.
                                referrerData = URLDecoder.decode(referrerData, "UTF-8");
                                saveCSIReferrer(context, referrerData);
                            } catch (UnsupportedEncodingException e) {
                                saveCSIReferrer(context, "utm_source=organic&utm_medium=organic&utm_term=organic&utm_content=organic&utm_campaign=organic");
                                return;
                            }
                        }else{
                            saveCSIReferrer(context, "utm_source=organic&utm_medium=organic&utm_term=organic&utm_content=organic&utm_campaign=organic");
                            return;
                        }
                    }

                } else {

                    //forward the broadcast to the other receivers of this package
                    try{
                        System.out.println("===== activityinfo ELSE " + "s = " + receiverName);

                        // Needs a public no-argument constructor; any failure, including a class
                        // that is not a BroadcastReceiver, is caught per receiver so the loop goes
                        // on.
                        Class receiverClass = Class.forName(receiverName);

                        BroadcastReceiver receiver =
                                (BroadcastReceiver)receiverClass.newInstance();

                        // The same intent object is reused, so its explicit target is overwritten
                        // on every pass to name the receiver being called.
                        intent.setClassName(context, receiverName);

                        receiver.onReceive(context, intent);

                    }catch (Throwable t){
                        t.printStackTrace();
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The referrer file name is this prefix plus '_' plus the package, while the UTM file appends
     * the package directly; save and retrieve must build the same names.
     */
    private static final String PREFS_ACQUISITION = "nsdk_insall";
	private static final String PREFS_ACQUISITION_UTM = "nsdk_install_utm";
	private static final String KEY_REFERRER = "referrer";

    public static Map retrieveCSIReferrer(Context context) {
        Log.e("NSDK", "........ Entering retrieveCSIReferrer() ...............1111");

        try {

            if (context != null) {
                String packageName = context.getPackageName();
                sharedpreferences = context.getSharedPreferences(PREFS_ACQUISITION + '_' + packageName, Context.MODE_PRIVATE);
                Map<String, ?> allEntries = sharedpreferences.getAll();
                Set<String> keys = allEntries.keySet();
                String key = null;
                String value = null;

                editor = sharedpreferences.edit();

				sharedpreferencesUtm = context.getSharedPreferences(PREFS_ACQUISITION_UTM + packageName, Context.MODE_PRIVATE);
				SharedPreferences.Editor utmEditor = sharedpreferencesUtm.edit();

                // Every stored string is parsed, not only "referrer"; the "install_analytics"
                // value has no '=' and so adds nothing.
                for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {

                    Log.e("NSDK", "........ Entering retrieveCSIReferrer() ...............22222");
                    key = iterator.next();
                    // A non-String value would throw ClassCastException, caught below so the
                    // method returns null.
                    value = sharedpreferences.getString(key, null);
                    Log.e("NSDK", "===== key = s1 " + key + " s2 " + value);
                    if (value != null) {
                        //Adgyde
                        String[] pairs = value.split("&");
                        for (String pair : pairs) {
                            // The limit of 2 keeps later '=' inside the value: "utm_term=a=b"
                            // gives key utm_term and value "a=b"; a pair without '=' has length 1
                            // and is dropped.
                            String keyAndValue[] = pair.split("=", 2);
                            if (keyAndValue.length > 1) {
                                Log.e("NSDK", "===== key = " + keyAndValue[0] + " Value " + keyAndValue[1]);
                                if (hashmap == null) {
                                    hashmap = new HashMap();
                                }
                                Log.e("NSDK", "isUTMSrc =" + keyAndValue[0].equals("utm_source") + " V1 " + keyAndValue[1].length() + " V2 = " + keyAndValue[1].substring(0, Math.min(2, keyAndValue[1].length())));
                                // long "OF" sources carry the id after the 4-character prefix
                                if (keyAndValue[0].equals("utm_source") && keyAndValue[1].length() >= 36 && keyAndValue[1].substring(0, 2).equals("OF")) {
                                    Log.e("NSDK", "K1 =" + keyAndValue[0] + " V1 " + keyAndValue[1].substring(0, 4) + " V2 = " + keyAndValue[1].substring(4));
                                    hashmap.put(keyAndValue[0], keyAndValue[1].substring(0, 4));
                                    utmEditor.putString(keyAndValue[0], keyAndValue[1].substring(0, 4));
                                    hashmap.put("nz_id", keyAndValue[1].substring(4));
									utmEditor.putString("nz_id", keyAndValue[1].substring(4));
                                } else {
                                    hashmap.put(keyAndValue[0], keyAndValue[1]);
                                    utmEditor.putString(keyAndValue[0], keyAndValue[1]);
                                }
                            }
                        }
                        //Adgyde
                    }
                }
				// All UTM writes are committed with one apply after every key has been parsed.
				utmEditor.apply();
            }
            // Can still be null when no pair contained '=' and no earlier call filled the map.
            return hashmap;
        } catch (Exception e) {
			try {
            e.printStackTrace();
			}catch (Exception e1){
				e1.printStackTrace();
			}
            return null;
        }
    }

    /**
     * Reads the UTM file, returning "" for an absent key, for example nz_id when the source was
     * short.
     */
    public String getUTMData(Activity context, String key) {
        if (sharedpreferencesUtm == null) {
            retrieveCSIReferrer(context);
        }
        return sharedpreferencesUtm.getString(key, "");
    }

    public String getInstallTracking(Context context, String key) {
        if (null == sharedpreferences) {
            retrieveCSIReferrer(context);
        }
        // Reads the referrer file, so key "referrer" gives the last saved referrer string.
        return sharedpreferences.getString(key, "");
    }

    /**
     * Passing false does nothing; the flag is only ever set, never cleared here.
     */
    public void setInstallTracking(boolean value, Context context) {
        if (value) {
            if (sharedpreferences == null) {
                retrieveCSIReferrer(context);
            }
            editor.putString("install_analytics", "INSTALL_SEND");
            editor.apply();
        }
    }

    /**
     * apply updates the in-memory preferences at once, so the retrieveCSIReferrer call right after
     * already sees the new referrer.
     */
    public static void saveCSIReferrer(Context context, String str) {

        if (context != null) {

            try {
                String packageName = context.getPackageName();
                SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_ACQUISITION + '_' + packageName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(KEY_REFERRER, str);
                Log.e("NSDK", "===== referrer " + str);
                editor.apply();
                Log.e("NSDK", "===== Before calling :: temp :: retrieveCSIReferrer() ");
                retrieveCSIReferrer(context);
                // The listener receives the shared static map itself, including entries left from
                // earlier parses.
                if (getInstance().mInstallTrackListener != null) {
                    getInstance().mInstallTrackListener.onInstallTracked(hashmap);
                }
                Log.e("NSDK", "===== After calling :: temp :: retrieveCSIReferrer() ");
            } catch (Exception e) {
				try {
					e.printStackTrace();
				}catch (Exception e1){
					e1.printStackTrace();
				}
            }
        }
    }

    public static boolean checkAppSubscription(Context context) {
        // Reloads when the map is absent or empty; the result is true only if some parsed value
        // equals "kidsworldgoogle" exactly.
        if (null == hashmap || (null != hashmap && hashmap.size() == 0)) {
            retrieveCSIReferrer(context);
        }
        return ((null != hashmap && hashmap.size() > 0 && hashmap.containsValue("kidsworldgoogle")) ? true : false);
    }
}
