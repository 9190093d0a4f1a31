/*
 * Reports the device's model, OS and carrier codes when asked, and stores a creation time and the
 * advertising id in the private "nsdk_device" preferences. The constructor runs once per process
 * through getsInstance. It stamps created_on on the first start and, while no id is stored, starts
 * a background thread that fetches and saves it, so getAdvertisingId can return null just after
 * start. Changes to the additional params also stamp updated_on.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Device facts read from the device. The advertising id is fetched once off the main thread and
 * kept; created/updated times are those of this record on the device.
 */
public class DeviceManager extends AttributeStore {
    private static DeviceManager sInstance;
    private final Context mContext;

    private DeviceManager(final Context c) {
        super(c, "nsdk_device");
        mContext = c;
        // Written only when absent, so every later process keeps the first stamp.
        if (getCreatedOnTime() == null) {
            put("created_on", String.valueOf(System.currentTimeMillis()));
        }
        if (getAdvertisingId() == null) {
            // The Play services call blocks, so it runs on its own thread. If it fails nothing is
            // stored, and the next process start tries again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        put("advertising_id", AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId());
                    } catch (Exception e) {
                        NLog.e("advertising id not fetched " + e);
                    }
                }
            }).start();
        }
    }

    public static synchronized DeviceManager getsInstance(Context c) {
        if (sInstance == null) {
            sInstance = new DeviceManager(c.getApplicationContext());
        }
        return sInstance;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** The first 3 digits of the network operator code, or null when there is none. */
    public String getMcc() {
        String op = telephony().getNetworkOperator();
        // An operator code is a 3-digit MCC followed by the MNC, so a code shorter than 5
        // characters counts as absent. For example, "12345" gives mcc "123".
        return op == null || op.length() < 5 ? null : op.substring(0, 3);
    }

    public String getMnc() {
        String op = telephony().getNetworkOperator();
        // Returns everything after the first 3 characters, so "123456" gives "456".
        return op == null || op.length() < 5 ? null : op.substring(3);
    }

    /** Null without READ_PHONE_STATE. */
    public String getIMEI() {
        try {
            return telephony().getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Null without READ_PHONE_STATE. */
    public String getIMSI() {
        try {
            return telephony().getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public JSONObject getAdditionalAttributes() {
        return getAdditional();
    }

    /** The stored id; null until the first fetch has finished. */
    public String getAdvertisingId() {
        return get("advertising_id");
    }

    @Override
    public void clearAdditionalParam() {
        super.clearAdditionalParam();
        // The stamp is taken after the change, so updated_on holds the time of the last local edit
        // to the extra params.
        put("updated_on", String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void updateAdditionalParams(HashMap<String, String> params) {
        super.updateAdditionalParams(params);
        put("updated_on", String.valueOf(System.currentTimeMillis()));
    }
}
