/* Stand-in for the Zapr base SDK: start schedules its location and config jobs; failNextLoad (test switch) makes the next Zapr ad load fail. */
package com.zalteza.zaprSdkBase;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.zalteza.zaprSdkBase.services.appProcess.LocationJobService;
import com.zalteza.zaprSdkBase.services.zaprProcess.ConfigUpdateJobService;

public class Zapr {
    public static boolean failNextLoad;

    public static void setRequestForPermissionsEnabled(boolean enabled) {}

    public static void start(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.schedule(new JobInfo.Builder(7301, new ComponentName(context, LocationJobService.class))
                .setPeriodic(15 * 60 * 1000L).build());
        js.schedule(new JobInfo.Builder(7302, new ComponentName(context, ConfigUpdateJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(24 * 60 * 60 * 1000L).build());
    }
}
