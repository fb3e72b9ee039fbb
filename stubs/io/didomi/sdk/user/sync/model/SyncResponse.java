// Stand-in for the Didomi consent SDK's io.didomi.sdk.user.sync.model.SyncResponse (the SDK is not served): the
// answer of the "sync" endpoint: either already in sync, or the server's copy of the user's choices.
package io.didomi.sdk.user.sync.model;

import com.google.gson.annotations.SerializedName;

public class SyncResponse {
    @SerializedName("synced")
    public Boolean synced;
    @SerializedName("user")
    public User user;

    public static class User {
        @SerializedName("token")
        public Token token;
    }

    public static class Token {
        @SerializedName("consents")
        public Consents consents;
    }

    public static class Consents {
        @SerializedName("purposes")
        public ConsentChoices consentPurposes;
        @SerializedName("purposes_li")
        public ConsentChoices liPurposes;
        @SerializedName("vendors")
        public ConsentChoices consentVendors;
        @SerializedName("vendors_li")
        public ConsentChoices liVendors;

        public Consents(ConsentChoices consentPurposes, ConsentChoices liPurposes, ConsentChoices consentVendors, ConsentChoices liVendors) {
            this.consentPurposes = consentPurposes;
            this.liPurposes = liPurposes;
            this.consentVendors = consentVendors;
            this.liVendors = liVendors;
        }
    }
}
