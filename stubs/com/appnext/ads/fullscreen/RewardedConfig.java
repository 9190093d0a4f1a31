/* Stand-in for the AppNext SDK's RewardedConfig: settings that are ignored. */
package com.appnext.ads.fullscreen;

public class RewardedConfig {
    public void setMode(String mode) {}
    public void setMultiTimerLength(int length) {}
    public void setRollCaptionTime(int time) {}
    public void setCategories(String categories) {}
    public void setPostback(String postback) {}
    public void setMute(boolean mute) {}
    public void setVideoLength(String length) {}
    public void setOrientation(String orientation) {}
}
