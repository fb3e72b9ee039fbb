/*
 * Ad callback that records on the recorder fragment whether an interstitial request is pending or
 * an ad is showing.
 */
package app.recorder;

import app.ads.AdCallback;

/**
 * Callback that updates the recorder's ad state.
 */

public class RecorderStateListener extends AdCallback {

    public final RecorderFragment activity;

    public RecorderStateListener(RecorderFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded() {
        activity.adRequested = false;
        activity.adShowing = true;
        // Detaching this listener from the interstitial stops it from getting further events.
        activity.interstitialAd.listener = null;
    }

    @Override
    public void onFailed(int errorCode) {
        activity.adRequested = false;
    }
}
