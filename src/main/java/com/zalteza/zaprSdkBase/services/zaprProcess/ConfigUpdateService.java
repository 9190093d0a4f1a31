/*
 * Each call overwrites last_config_update with the current time in milliseconds, then always
 * signals completion through the local broadcast.
 */
package com.zalteza.zaprSdkBase.services.zaprProcess;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Records the config update (its time, in the prefs "zapr_config"), then tells
 * ConfigUpdateJobService it is done. The broadcast is posted, because the job registers its
 * receiver after this call.
 */
public class ConfigUpdateService {
    public static void updateConfig(final Context context, boolean forceUpdate) {
        // apply saves in the background, but readers in the same process see the new time at once.
        context.getSharedPreferences("zapr_config", Context.MODE_PRIVATE).edit()
                .putLong("last_config_update", System.currentTimeMillis()).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ConfigUpdateJobService.ACTION_CONFIG_UPDATE_JOB_COMPLETE));
            }
        });
    }
}
