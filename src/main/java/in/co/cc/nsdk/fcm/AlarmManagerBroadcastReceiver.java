/*
 * Schedules alarms whose broadcasts come back to this same receiver, and turns each received alarm
 * into a start of SchedulePushService. The receiver copies a notification id and a payload from
 * the alarm intent into the service intent. None of the scheduling methods here put those extras,
 * so their alarms reach the service with id 0 and an empty payload.
 */
package in.co.cc.nsdk.fcm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import in.co.cc.nsdk.utils.GeneralUtil;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    public static final String ONE_TIME = "onetime";
    private String TAG = "AlarmManagerBroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, "Alarm Recieved! ............ YAAAY");
        // alarms set without extras fall back to the defaults
        int notification_id = intent.getIntExtra("SCHEDULE_NOTIFICATION_ID", 0);
        String push_payload = intent.getStringExtra("SCHEDULE_NOTIFICATION_PAYLOAD");
        if (push_payload == null) {
            push_payload = "";
        }
        Intent i = new Intent(context, SchedulePushService.class);
        i.putExtra("SCHEDULE_NOTIFICATION_ID", notification_id);
        i.putExtra("SCHEDULE_NOTIFICATION_PAYLOAD", push_payload);
        context.startService(i);
    }

    /**
     * Repeats every 5000 ms, starting now, and wakes the device. Request code 0 with this
     * receiver's component is what CancelAlarm must match.
     */
    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra(ONE_TIME, Boolean.FALSE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
          , 5000, pi);
    }

    /**
     * A PendingIntent match ignores extras, so this intent with request code 0 finds the one
     * SetAlarm made. One-time alarms use other request codes and are not cancelled here.
     */
    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * timeToSetAlarm is a delay in milliseconds from now. The minutes printout uses integer
     * division: 300000 prints 5, and 90000 prints 1.
     */
    public void setOnetimeTimer(Context context, long timeToSetAlarm) {
        System.out.println("timeToSetAlarm in milliseconds = [" + timeToSetAlarm + "]");
        System.out.println("time left in minutes = [" + (timeToSetAlarm / (60 * 1000)) + "]");
        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // The request code comes from GeneralUtil.randomNumber(). When it differs from earlier
        // codes, this PendingIntent does not replace an earlier pending one-time alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, GeneralUtil.randomNumber(), alarmIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        setExactAlarm(am, (System.currentTimeMillis() + timeToSetAlarm), pendingIntent);
    }

    @SuppressLint("NewApi")
    private void setExactAlarm(AlarmManager am, long time, PendingIntent pendingIntent) {
        // From API 23 the exact alarm also fires while the device is in Doze idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // From API 19 plain set() may be delayed, so setExact keeps the time.
            am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            // Before API 19 set() is already exact.
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }
}
