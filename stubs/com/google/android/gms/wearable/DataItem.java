// Stand-in for com.google.android.gms.wearable.DataItem (play-services-wearable): an item of the data
// layer, addressed wear://<source node>/<path>.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {

    Uri getUri();
}
