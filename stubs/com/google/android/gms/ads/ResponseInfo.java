// Stand-in for com.google.android.gms.ads.ResponseInfo (play-services-ads), which needs Google Play
// services.
package com.google.android.gms.ads;

public interface ResponseInfo {
    String getResponseId();
}
