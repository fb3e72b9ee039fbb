// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.sync.model.RequestSource (the SDK is not served): the
// app and SDK that send a sync request.
package io.didomi.sdk.user.sync.model;

import com.google.gson.annotations.SerializedName;

public class RequestSource {
    @SerializedName("name")
    public final String name;
    @SerializedName("version")
    public final String version;
    @SerializedName("id")
    public final String id;
    @SerializedName("type")
    public final String type;

    public RequestSource(String name, String version, String id, String type) {
        this.name = name;
        this.version = version;
        this.id = id;
        this.type = type;
    }
}
