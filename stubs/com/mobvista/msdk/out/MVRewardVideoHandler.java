/* Stand-in for the MobVista SDK's rewarded video: load fires onVideoLoadSuccess, show fires onAdShow then onAdClose(complete). */
package com.mobvista.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.MobVistaSDK;

public class MVRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Activity activity, String unitId) { this.unitId = unitId; }

    public void setRewardVideoListener(RewardVideoListener l) { listener = l; }

    public void load() {
        boolean fail = MobVistaSDK.failNextLoad;
        MobVistaSDK.failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) listener.onVideoLoadFail("no fill");
            else { ready = true; listener.onVideoLoadSuccess(unitId); }
        });
    }

    public boolean isReady() { return ready; }

    public void show(String rewardId) {
        if (!ready) return;
        ready = false;
        // Always reports a completed view with amount 1 and displays nothing; the SDK reports
        // whether the user actually watched to the end.
        new Handler(Looper.getMainLooper()).post(() -> { listener.onAdShow(); listener.onAdClose(true, rewardId, 1); });
    }
}
