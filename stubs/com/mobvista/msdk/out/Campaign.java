/* Stand-in for the MobVista SDK's Campaign: a fixed app whose icon is a plain colour drawable. */
package com.mobvista.msdk.out;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

public class Campaign {
    public void loadIconUrlAsyncWithBlock(a_2 block) {
        new Handler(Looper.getMainLooper()).post(() -> block.a(new ColorDrawable(Color.GRAY), 1));
    }

    public String getIconUrl() { return ""; }

    public String getAppName() { return "Stand-in app"; }
}
