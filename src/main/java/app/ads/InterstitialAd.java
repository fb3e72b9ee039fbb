/*
 * Wraps a Google Mobile Ads interstitial so callers deal with one AdCallback listener. A caller
 * sets adUnitId and listener, then calls load with a request, and the SDK answers through
 * loadCallback. On success the ad is stored, flagged loaded and given showCallback, so later show
 * failures and dismissals reach the same listener. show displays the stored ad on the activity
 * from BaseActivity.getActivity and clears loaded.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import app.radar.BaseActivity;

/**
 * Custom Interstitial Ad.
 */
public class InterstitialAd {

    public String adUnitId;
    public AdCallback listener;
    /**
     * True only between a successful load and the next show; a failed load does not change it.
     */
    public boolean loaded;
    public com.google.android.gms.ads.interstitial.InterstitialAd ad;
    public final Context context;

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            if (listener != null) {
                listener.onFailed(error.getCode());
            }
        }

        @Override
        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
            InterstitialAd.this.ad = ad;

            loaded = true;

            // showCallback is attached before the listener hears onLoaded, so a listener that
            // shows the ad at once still gets onClosed and onFailed.
            InterstitialAd.this.ad.setFullScreenContentCallback(InterstitialAd.this.showCallback);

            if (listener != null) {
                listener.onLoaded();
            }
        }
    };

    public final FullScreenContentCallback showCallback = new FullScreenContentCallback() {
        @Override public void onAdFailedToShowFullScreenContent (AdError error) {
            if ( listener != null ) {
                listener.onFailed(error.getCode());
            }
        }

        @Override public void onAdDismissedFullScreenContent () {
            if ( listener != null ) {
                listener.onClosed();
            }
        }
    };

    public InterstitialAd(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(AdRequest adRequest) {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnitId, adRequest, loadCallback);
    }

    public void show() {
        // Needs a prior successful load, since ad is only set in onAdLoaded.
        ad.show(BaseActivity.getActivity());

        loaded = false;
    }

    public String getResponseId() {
        return ad != null ? ad.getResponseInfo().getResponseId() : null;
    }

}
