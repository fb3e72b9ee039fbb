// Stand-in for the Didomi consent SDK's io.didomi.sdk.models.DeviceStorageDisclosures (the SDK is not served): a
// vendor's disclosure file; valid when every entry names what it stores.
package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceStorageDisclosures {
    @SerializedName("disclosures")
    private List<DeviceStorageDisclosure> disclosures;

    public List<DeviceStorageDisclosure> getDisclosures() {
        return disclosures;
    }

    public boolean isValid() {
        if (disclosures == null) return false;
        for (DeviceStorageDisclosure disclosure : disclosures) {
            if (disclosure == null || disclosure.getIdentifier() == null || disclosure.getIdentifier().isEmpty()) return false;
        }
        return true;
    }
}
