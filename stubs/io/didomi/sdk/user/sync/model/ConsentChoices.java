// Stand-in for the Didomi consent SDK's sync models (io.didomi.sdk.user.sync.model, the SDK is not served): one
// enabled/disabled pair of ids, as sent in a sync request and read from its response.
package io.didomi.sdk.user.sync.model;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class ConsentChoices {
    @SerializedName("enabled")
    public Set<String> enabled;
    @SerializedName("disabled")
    public Set<String> disabled;

    public ConsentChoices(Set<String> enabled, Set<String> disabled) {
        this.enabled = enabled;
        this.disabled = disabled;
    }
}
