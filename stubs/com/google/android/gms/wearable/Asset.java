// Stand-in for com.google.android.gms.wearable.Asset (play-services-wearable): binary data sent with a
// data item. Here it holds its bytes; the watch reads them back through DataClient.getFdForAsset.
package com.google.android.gms.wearable;

import java.util.Arrays;

public class Asset {

    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        return new Asset(assetData);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Asset && Arrays.equals(data, ((Asset) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
