/* Stand-in for the MobVista SDK's native ad listeners. */
package com.mobvista.msdk.out;

import java.util.List;

public interface NativeListener {
    interface NativeAdListener {
        void onAdLoadError(String message);
        void onAdLoaded(List<Campaign> campaigns, int template);
        void onAdClick(Campaign campaign);
        void onAdFramesLoaded(List<Frame> frames);
    }

    interface NativeTrackingListener {
        boolean onInterceptDefaultLoadingDialog();
        void onShowLoading(Campaign campaign);
        void onDismissLoading(Campaign campaign);
        void onDownloadFinish(Campaign campaign);
        void onDownloadProgress(int progress);
        void onDownloadStart(Campaign campaign);
        void onFinishRedirection(Campaign campaign, String url);
        void onRedirectionFailed(Campaign campaign, String url);
        void onStartRedirection(Campaign campaign, String url);
    }
}
