// Stand-in for com.google.android.gms.wearable.DataEvent (play-services-wearable): one change of a data
// item, as handed to WearableListenerService.onDataChanged.
package com.google.android.gms.wearable;

public interface DataEvent {

    int TYPE_CHANGED = 1;

    int getType();

    DataItem getDataItem();
}
