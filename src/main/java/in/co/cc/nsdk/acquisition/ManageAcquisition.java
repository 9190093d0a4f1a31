/*
 * Singleton that hands the stored install data to a listener asynchronously, so the callback never
 * runs inside init itself.
 */
package in.co.cc.nsdk.acquisition;

import android.os.Handler;
import android.os.Looper;

import in.co.cc.nsdk.NAZARASDK;

/**
 * Gives the game the install referrer that ManageInstallReceiver stored.
 */
public class ManageAcquisition {
    private static ManageAcquisition sInstance;

    public static synchronized ManageAcquisition getInstance() {
        if (sInstance == null) {
            sInstance = new ManageAcquisition();
        }
        return sInstance;
    }

    /** The listener hears the stored referrer on the main thread. */
    public void init(final AcquisitionListener listener) {
        // The lookup happens when the posted task runs, so it reads whatever is stored at that
        // time, not at the time of init.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAcquisition(NAZARASDK.Acquisition.getInstallData());
            }
        });
    }
}
