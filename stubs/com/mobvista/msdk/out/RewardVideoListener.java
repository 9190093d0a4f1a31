/* Stand-in for the MobVista SDK's RewardVideoListener. */
package com.mobvista.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadFail(String message);
    void onVideoLoadSuccess(String unitId);
    void onAdShow();
    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);
    void onShowFail(String message);
    void onVideoAdClicked(String unitId);
}
