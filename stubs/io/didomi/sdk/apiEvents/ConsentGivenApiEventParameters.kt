// Stand-in for the Didomi consent SDK's io.didomi.sdk.apiEvents.ConsentGivenApiEventParameters (the SDK is not
// served): the body of a "consent.given" API event, the new and previous choices as enabled/disabled id sets.
package io.didomi.sdk.apiEvents

import com.google.gson.annotations.SerializedName

class ConsentGivenApiEventParameters(
    @SerializedName("purposes") val newPurposes: ConsentStatus,
    @SerializedName("purposes_li") val newLegitimatePurposes: ConsentStatus,
    @SerializedName("previous_purposes") val previousPurposes: ConsentStatus,
    @SerializedName("previous_purposes_li") val previousLegitimatePurposes: ConsentStatus,
    @SerializedName("vendors") val newVendors: ConsentStatus,
    @SerializedName("vendors_li") val newLegitimateVendors: ConsentStatus,
    @SerializedName("previous_vendors") val previousVendors: ConsentStatus,
    @SerializedName("previous_vendors_li") val previousLegitimateVendors: ConsentStatus,
    @SerializedName("consent_string") val consentString: String?
) {
    class ConsentStatus(
        @SerializedName("disabled") val disabled: Set<String>,
        @SerializedName("enabled") val enabled: Set<String>
    )
}
