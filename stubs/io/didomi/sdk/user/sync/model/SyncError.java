// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.sync.model.SyncError (the SDK is not served): the error
// body of a failed sync request.
package io.didomi.sdk.user.sync.model;

import com.google.gson.annotations.SerializedName;

public class SyncError {
    @SerializedName("code")
    public int code;
    @SerializedName("name")
    public String name;
}
