/* Stand-in for the Google Analytics campaign (install referrer) receiver. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /**
     * Ignores every broadcast, where the real receiver records the install referrer campaign.
     */
    @Override
    public void onReceive(Context c, Intent i) { }
}
