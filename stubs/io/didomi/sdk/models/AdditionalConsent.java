// Stand-in for the Didomi consent SDK's io.didomi.sdk.models.AdditionalConsent (the SDK is not served): the Google
// Additional Consent strings written when Google is accepted or refused.
package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

public class AdditionalConsent {
    @SerializedName("positive")
    private String positive;
    @SerializedName("negative")
    private String negative;

    public String getPositive() {
        return positive;
    }

    public String getNegative() {
        return negative;
    }
}
