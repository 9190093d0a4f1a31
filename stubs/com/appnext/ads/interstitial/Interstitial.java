/* Stand-in for the AppNext SDK's Interstitial: as the base ad. */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {
    public Interstitial(Context context, String placementId) { super(context, placementId); }

    public void setSkipText(String text) {}

    public void setBackButtonCanClose(boolean canClose) {}

    public void setAutoPlay(boolean autoPlay) {}

    public void setCreativeType(String type) {}
}
