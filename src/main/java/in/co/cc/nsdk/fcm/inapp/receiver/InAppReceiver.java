/*
 * Routes broadcasts by their action string, compared case-insensitively. "deleteInApp" rebuilds
 * the InAppPayload parceled under the "payload" extra and deletes its stored copy by message id
 * through InAppSQliteOpenHelper. "saveInApp" checks whether this app's activity is on top and then
 * only logs, and any other action is just logged.
 */
package in.co.cc.nsdk.fcm.inapp.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.co.cc.nsdk.fcm.inapp.InAppSQliteOpenHelper;
import in.co.cc.nsdk.fcm.payload.InAppPayload;

import java.util.List;

public class InAppReceiver extends BroadcastReceiver {
    private static String TAG=InAppReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG,"******************************* Inside onReceive() of InAppReceiver ****************************** 00000 ");
        if (intent.getAction().equalsIgnoreCase("saveInApp")) {
            if (isAppForground(context)) {
                Log.e("onrecieve", "set");

            }
        }
        else if (intent.getAction().equalsIgnoreCase("deleteInApp")) {
            InAppSQliteOpenHelper inAppSQliteOpenHelper = new InAppSQliteOpenHelper(context);
            // The extra is rebuilt through InAppPayload.CREATOR, so only the fields InAppPayload
            // writes to its parcel arrive here; the message id is one of them.
            InAppPayload inAppPayload =(InAppPayload)intent.getExtras().get("payload");
            Log.e(TAG,"******************************* Inside onReceive() of InAppReceiver ****************************** 11111 messageId :: " + inAppPayload.getMessageId());
            // The int returned by deletePayload is only logged, not checked.
            int rowno =inAppSQliteOpenHelper.deletePayload(inAppPayload.getMessageId());
            Log.e(TAG,"deleted payload on: "+rowno);

        }
        else {
            Log.e(TAG,"******************************* Inside onReceive() of InAppReceiver ****************************** 222222 ");
        }
    }

    /**
     * Looks only at the most recent task. It returns false when that task's top activity belongs
     * to another package, and true when it belongs to this package or when no task is returned.
     */
    public boolean isAppForground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }


}
