/* Stand-in for the IronSource SDK's IntegrationHelper. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    /**
     * Checks nothing here, where the real helper logs the integration status of each adapter.
     */
    public static void validateIntegration(Activity activity) {}
}
