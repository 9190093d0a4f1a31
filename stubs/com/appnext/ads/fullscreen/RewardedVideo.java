/* Stand-in for the AppNext SDK's RewardedVideo: as the base ad, and the show fires videoEnded before the close. */
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends Ad {
    private OnVideoEnded onEnded;

    public RewardedVideo(Context context, String placementId) { super(context, placementId); }

    public void setVideoLength(String length) {}

    public void setOnVideoEndedCallback(OnVideoEnded l) { onEnded = l; }

    @Override
    protected void ended() { onEnded.videoEnded(); }
}
