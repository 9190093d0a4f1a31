/*
 * Runs a scheduled job that asks LocationService to update the location and keeps the job open
 * until a local completion broadcast arrives or 10 seconds pass. onStartJob stores the job
 * parameters, triggers the update, registers the receiver with LocalBroadcastManager and posts the
 * timeout. Both paths call jobFinished without asking for a reschedule and unregister the
 * receiver. Returning true from onStartJob tells the scheduler the work continues after the method
 * returns.
 */
package com.zalteza.zaprSdkBase.services.appProcess;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import com.zalteza.zaprSdkBase.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocationJobService extends JobService {

    /**
     * Action that the completion side must broadcast through LocalBroadcastManager for the
     * receiver to end the job.
     */
    public static final String ACTION_LOCATION_UPDATE_JOB_COMPLETE = "com.zalteza.zaprSdkBase.filter.loc_update_complete";
    private Context mContext;


    private IntentFilter intentFilter = new IntentFilter(ACTION_LOCATION_UPDATE_JOB_COMPLETE);
    /**
     * Set in onStartJob and read by both the receiver and the timeout runnable to finish the right
     * job.
     */
    private JobParameters mJobParams = null;


    private BroadcastReceiver mJobCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger logger = new Logger(context);
            logger.write_log("LocationUpdateJob broadcast received. " + mJobParams.getJobId(), "location_log");


            if (mJobParams != null && intent.getAction() != null && intent.getAction().equals(ACTION_LOCATION_UPDATE_JOB_COMPLETE)) {

                logger.write_log("LocationUpdateJob finished. " + mJobParams.getJobId(), "location_log");

                // Passing false tells the scheduler not to reschedule this job.
                jobFinished(mJobParams, false);

                try {
                    if (mJobCompleteReceiver != null && mContext != null) {
                        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mJobCompleteReceiver);
                        logger.write_log("Unregistered LocationUpdate BroadcastReceiver. " + mJobParams.getJobId(), "location_log");
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }
    };


    @Override
    public boolean onStartJob(JobParameters jobParams) {

        mContext = LocationJobService.this;

        Logger logger = new Logger(mContext);

        mJobParams = jobParams;

        logger.write_log("onStartJob LocationJobService. Id: " + jobParams.getJobId(), "location_log");

        LocationService.updateLocation(mContext);

        // The receiver is registered after updateLocation returns, so only broadcasts sent after
        // this point reach it; an earlier one leaves the job to the timeout.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mJobCompleteReceiver, intentFilter);

        try {

            // Finish the job after a timeout in case no completion broadcast arrives
            Handler handler = new Handler();
            // After 10000 ms (10 s) the job is finished and the receiver unregistered whether or
            // not the broadcast came. Any exception from this second jobFinished call is caught.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mJobParams != null) {
                        try {
                            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mJobCompleteReceiver);
                            jobFinished(mJobParams, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True keeps the job alive until jobFinished is called by the receiver or the timeout.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        // False means a job stopped by the system is not rescheduled.
        return false;
    }


}
