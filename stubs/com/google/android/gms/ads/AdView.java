// Stand-in for com.google.android.gms.ads.AdView (play-services-ads), which needs Google Play
// services. See BaseAdView: it never fills.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
