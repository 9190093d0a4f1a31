/*
 * Gives each AdBehavior callback an empty body, so a listener subclass overrides only the events
 * it handles and the others do nothing when relayed.
 */
package com.garlalin.watchandengagesdk.listener;

public abstract class AdBehaviorDelegate implements AdBehavior {
    public void onAdLoaded() {

    }

    public void onAdOpened() {

    }

    public void onVideoStarted() {

    }

    public void onAdClicked() {

    }

    public void onAdLeftApplication() {

    }

    public void onRewarded() {

    }

    public void onAdClosed() {

    }

    public void onError() {

    }

    public void onInitialized() {

    }

    public void onInitializationFailed() {

    }
}
