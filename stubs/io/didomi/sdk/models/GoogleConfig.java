// Stand-in for the Didomi consent SDK's io.didomi.sdk.models.GoogleConfig (the SDK is not served): the "google"
// section of the configured vendors.
package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

public class GoogleConfig {
    @SerializedName("additionalConsent")
    private AdditionalConsent additionalConsent;

    public AdditionalConsent getAdditionalConsent() {
        return additionalConsent;
    }
}
