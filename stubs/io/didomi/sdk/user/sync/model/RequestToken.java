// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.sync.model.RequestToken (the SDK is not served): the
// user's consent token as sent to the sync endpoint (dates in UTC, choices by id).
package io.didomi.sdk.user.sync.model;

import com.google.gson.annotations.SerializedName;

public class RequestToken {
    @SerializedName("created")
    public final String created;
    @SerializedName("updated")
    public final String updated;
    @SerializedName("consents")
    public final SyncResponse.Consents consents;

    public RequestToken(String created, String updated, ConsentChoices purposeConsent, ConsentChoices purposeLegInt, ConsentChoices vendorConsent, ConsentChoices vendorLegInt) {
        this.created = created;
        this.updated = updated;
        this.consents = new SyncResponse.Consents(purposeConsent, purposeLegInt, vendorConsent, vendorLegInt);
    }
}
