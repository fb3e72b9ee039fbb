// Stand-in for com.google.android.gms.ads.initialization.AdapterStatus (play-services-ads), which
// needs Google Play services.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
