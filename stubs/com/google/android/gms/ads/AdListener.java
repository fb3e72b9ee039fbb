// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads), which needs Google Play
// services. No banner fills, so only onAdFailedToLoad is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
