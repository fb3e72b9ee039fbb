// Stand-in for com.google.android.gms.wearable.DataClient (play-services-wearable): puts data items on
// the link (see DeviceLink) and reads back the assets they carry.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataClient {

    private final Context context;

    DataClient(Context context) {
        this.context = context;
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(DeviceLink.put(context, request));
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return Tasks.forResult(new GetFdForAssetResponse(asset.data));
    }

    public static class GetFdForAssetResponse {

        private final byte[] data;

        GetFdForAssetResponse(byte[] data) {
            this.data = data;
        }

        /**
         * Each call opens a new stream over the held bytes, with no file descriptor behind it,
         * unlike the real response.
         */
        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }
    }
}
