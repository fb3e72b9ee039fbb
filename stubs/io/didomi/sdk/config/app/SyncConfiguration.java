// Stand-in for the Didomi consent SDK's io.didomi.sdk.config.app.SyncConfiguration (the SDK is not served): the
// "sync" section of the app configuration. Off by default; frequency in seconds, timeout in milliseconds.
package io.didomi.sdk.config.app;

import com.google.gson.annotations.SerializedName;

public class SyncConfiguration {
    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("frequency")
    public int frequency = 86400;
    @SerializedName("timeout")
    public int timeout = 3000;

    public SyncConfiguration() {
    }
}
