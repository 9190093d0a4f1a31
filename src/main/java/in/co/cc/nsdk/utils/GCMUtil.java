package in.co.cc.nsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import in.co.cc.nsdk.managers.SPManager;

public class GCMUtil {

    /**
     * Receives whether an id was obtained and the id itself.
     */
    public interface GCMIdObserver {
    	void onGCMIdObtained(boolean isSuccess, String id);
    }
    
    /*
    * Get the stored GCM ID, or an empty string if none is stored
    * or it was registered for another app version
    */
	private static String getRegistrationId(final Context c) {
		String registrationId = SPManager.getInstance(c).getGCMId();
		if (TextUtils.isEmpty(registrationId)) {
			registrationId = "";
		} else {
			final int registeredVersion = SPManager.getInstance(c).getAppVersion();
			final int currentVersion = GeneralUtil.getAppVersion(c);
			// The stored id is valid only for the app version it was registered under. Any
			// mismatch, an upgrade or a downgrade, returns "" as if nothing were stored.
			if (registeredVersion != currentVersion) {
				registrationId = ""; // new version installed and updated
			}
		}
		return registrationId;
	}
}
