// Stand-in for com.google.android.gms.ads.AdSize (play-services-ads), which needs Google Play
// services. A banner's size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** Full width, height by screen (-1, -2 in the library). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The standard banner height here; the library works it out from the screen. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
