/* Stand-in for the adgyde install referrer receiver. */
package android.adgyde.com.agdygetest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) { }
}
