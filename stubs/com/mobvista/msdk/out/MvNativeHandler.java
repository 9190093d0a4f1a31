/* Stand-in for the MobVista SDK's native ad handler: load fires onAdLoaded with one Campaign (or onAdLoadError). */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mobvista.msdk.MobVistaSDK;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MvNativeHandler {
    private NativeListener.NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {}

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> m = new HashMap<>();
        m.put("unit_id", unitId);
        return m;
    }

    public void setAdListener(NativeListener.NativeAdListener l) { listener = l; }

    public void setTrackingListener(NativeListener.NativeTrackingListener l) {}

    public void load() {
        boolean fail = MobVistaSDK.failNextLoad;
        MobVistaSDK.failNextLoad = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) listener.onAdLoadError("no fill");
            else listener.onAdLoaded(Collections.singletonList(new Campaign()), 0);
        });
    }

    /**
     * Registers nothing, so clicks on the view never reach onAdClick, unlike the real handler,
     * which tracks them.
     */
    public void registerView(View view, Campaign campaign) {}

    public void release() {}
}
