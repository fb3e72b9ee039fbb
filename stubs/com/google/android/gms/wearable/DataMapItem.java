// Stand-in for com.google.android.gms.wearable.DataMapItem (play-services-wearable): reads a data item
// as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(((DeviceLink.Item) dataItem).dataMap.copy());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
