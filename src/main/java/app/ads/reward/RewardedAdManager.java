/*
 * Holds a rewarded ad and routes Google Mobile Ads load and full-screen events to a single
 * RewardCallback. The SDK reports a load through loadCallback, which stores the ad, attaches
 * showCallback and sets loaded before calling onLoaded. showCallback then forwards show failures
 * as onError and dismissal as onClosed, so load and show failures both arrive as onError with the
 * SDK error code. One request is built with the manager and kept in adRequest.
 */
package app.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {

    /** Singleton instance and its lock. */
    public static final Object LOCK = new Object();
    public static RewardedAdManager instance;

    /** Listeners */
    public RewardCallback listener;

    /** Inner vars. */
    public final Context context;
    public boolean loaded;
    public RewardedAd ad;

    public final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            if (listener != null) {
                listener.onError(loadAdError.getCode());
            }
        }

        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            ad = rewardedAd;
            // A null ad leaves loaded false, but the listener is still told onLoaded, so it has to
            // check loaded before showing.
            if ( ad != null ) {
                ad.setFullScreenContentCallback(showCallback);
                loaded = true;
            } else {
                loaded = false;
            }

            // The listener hears onLoaded once ad and loaded are set, so it can show the ad.
            if (listener != null ) {
                listener.onLoaded();
            }
        }
    };

    public final FullScreenContentCallback showCallback = new FullScreenContentCallback() {
        // Impression and shown events are received but not passed on to the listener.
        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdShowedFullScreenContent() {
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            if (listener != null ) {
                listener.onError(error.getCode());
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            if (listener != null ) {
                listener.onClosed();
            }
        }
    };

    public final AdRequest adRequest = new AdRequest.Builder().build();

    public RewardedAdManager(Context context) {
        this.context = context.getApplicationContext();
    }

}
