/*
 * Runs a scheduled job that calls ConfigUpdateService.updateConfig and keeps the job open until
 * the local ACTION_CONFIG_UPDATE_JOB_COMPLETE broadcast arrives, then finishes it without a
 * reschedule. The receiver is registered in onStartJob and unregistered only in onDestroy. There
 * is no timeout, so the job ends only through that broadcast or the system stopping it. onStopJob
 * returns true, asking the scheduler to reschedule a job stopped early.
 */
package com.zalteza.zaprSdkBase.services.zaprProcess;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import com.zalteza.zaprSdkBase.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ConfigUpdateJobService extends JobService {

    /**
     * Set again in onStartJob, where the service is certainly available as a context.
     */
    private Context mContext = ConfigUpdateJobService.this;
    private JobParameters mJobParams = null;
    public static final String ACTION_CONFIG_UPDATE_JOB_COMPLETE = "com.zalteza.zaprSdkBase.filter.configUpdate";
    private IntentFilter intentFilter = new IntentFilter(ACTION_CONFIG_UPDATE_JOB_COMPLETE);

    private BroadcastReceiver mJobCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger logger = new Logger(context);
            logger.write_log("ConfigUpdateJob broadcast received. " + mJobParams.getJobId(), "config_update");

            // Only the matching action finishes the job; other intents are logged and ignored.
            if (mJobParams != null && intent.getAction() != null && intent.getAction().equals(ACTION_CONFIG_UPDATE_JOB_COMPLETE)) {
                logger.write_log("ConfigUpdateJob finished. " + mJobParams.getJobId(), "config_update");
                // The receiver stays registered after this call; onDestroy removes it.
                jobFinished(mJobParams, false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mContext != null) {
            Logger logger = new Logger(mContext);
            logger.write_log("ConfigUpdateJob onDestroy.", "config_update");
        }

        // Failures while unregistering are logged rather than thrown, so onDestroy always
        // completes.
        try {
            if (mJobCompleteReceiver != null && mContext != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mJobCompleteReceiver);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        mContext = ConfigUpdateJobService.this;
        Logger logger = new Logger(mContext);

        mJobParams = jobParams;

        logger.write_log("onStartJob ConfigUpdateJobService. Id: " + jobParams.getJobId(), "config_update");

        // Registration follows this call, so a completion broadcast has to be sent after
        // updateConfig returns to be seen.
        ConfigUpdateService.updateConfig(mContext, false);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mJobCompleteReceiver, intentFilter);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        // True asks the scheduler to retry the config update later when the system stops the job
        // early.
        return true;
    }
}
