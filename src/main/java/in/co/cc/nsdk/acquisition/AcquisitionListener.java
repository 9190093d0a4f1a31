/*
 * Callback interface for the stored install referrer, called through ManageAcquisition.
 */
package in.co.cc.nsdk.acquisition;

import java.util.Map;

/** Hears the stored install referrer, parsed (null when none was received). */
public interface AcquisitionListener {
    void onAcquisition(Map<String, String> installData);
}
