/*
 * Callback interface receiving the parsed install referrer map once stored.
 */
package in.co.cc.nsdk.acquisition;

import java.util.Map;

/** Hears the install referrer, parsed, when the INSTALL_REFERRER broadcast has stored it. */
public interface InstallTrackListener {
    void onInstallTracked(Map<String, String> referrer);
}
