// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.sync.model.SyncRequest (the SDK is not served): the body
// POSTed to the consent API's "sync" endpoint.
package io.didomi.sdk.user.sync.model;

import com.google.gson.annotations.SerializedName;

public class SyncRequest {
    @SerializedName("source")
    public final RequestSource source;
    @SerializedName("user")
    public final RequestUser user;

    public SyncRequest(RequestSource source, RequestUser user) {
        this.source = source;
        this.user = user;
    }
}
