package com.garlalin.watchandengagesdk.listener;

/**
 * The {@link AdBehavior} interface is a protocol between the host app and the SDK,
 * letting the host app respond to ad lifecycle and SDK initialization events.
 */
public interface AdBehavior {
    /**
     * Called when an ad is loaded and ready to be displayed.
     */
    void onAdLoaded();

    /**
     * Called when an ad opens an overlay that covers the screen.
     */
    void onAdOpened();

    /**
     * Called when an ad starts playing the video content (if there is video content)
     */
    void onVideoStarted();

    /**
     * Called when an ad is clicked.
     */
    void onAdClicked();

    /**
     * Called when an ad action causes the user to leave the application to
     * launch another application.
     */
    void onAdLeftApplication();

    /**
     * Called when the user is rewarded for an ad
     */
    void onRewarded();

    /**
     * Called when an ad is closed/dismissed
     */
    void onAdClosed();

    /**
     * Called when an ad errors out
     */
    void onError();

    /**
     * Called when SDK initialization completes
     */
    void onInitialized();

    /**
     * Called when SDK initialization fails
     */
    void onInitializationFailed();

}
