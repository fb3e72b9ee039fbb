// Stand-in for com.google.android.gms.wearable.Wearable (play-services-wearable): hands out the
// data-layer clients.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {

    public static DataClient getDataClient(Context context) {
        return new DataClient(context);
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(context);
    }
}
