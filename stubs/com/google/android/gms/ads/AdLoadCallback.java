// Stand-in for com.google.android.gms.ads.AdLoadCallback (play-services-ads), which needs Google
// Play services. Only onAdFailedToLoad is ever called here: no ad fills.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
