// Stand-in for com.google.android.gms.wearable.PutDataRequest (play-services-wearable): a data item to
// put on the link. Items are always delivered at once here, urgent or not.
package com.google.android.gms.wearable;

public class PutDataRequest {

    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public PutDataRequest setUrgent() {
        return this;
    }
}
