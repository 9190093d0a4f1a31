/* Stand-in for the Zapr SDK's video ad listener. */
package com.zalteza.zapr.videosdk;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;

public interface ZaprVideoAdEventListener {
    void onVideoAdError(int code, String message);
    void onResponseReceived(VideoAdResponse response);
    void onAdReady(VideoAdResponse response, String message);
    void onVideoAdStarted();
    void onVideoAdClicked();
    void onVideoAdFinished();
    void onVideoPlayerClosed();
}
