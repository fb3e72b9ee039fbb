// Stand-in for the Didomi consent SDK's io.didomi.sdk.models.DeviceStorageDisclosure (the SDK is not served): one
// cookie or storage entry a vendor declares, read with Gson from its disclosure file.
package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class DeviceStorageDisclosure {
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("type")
    private String type;
    @SerializedName("domain")
    private String domain;
    @SerializedName("maxAgeSeconds")
    private Integer maxAgeSeconds;
    @SerializedName("purposes")
    private List<Integer> purposes;
    @SerializedName("didomiPurposes")
    private List<String> didomiPurposes;

    public String getIdentifier() {
        return identifier;
    }

    public String getType() {
        return type;
    }

    public String getDomain() {
        return domain;
    }

    public Integer getMaxAgeSeconds() {
        return maxAgeSeconds;
    }

    public List<Integer> getPurposes() {
        return purposes;
    }

    public List<String> getDidomiPurposes() {
        return didomiPurposes;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DeviceStorageDisclosure)) return false;
        DeviceStorageDisclosure o = (DeviceStorageDisclosure) other;
        return Objects.equals(identifier, o.identifier) && Objects.equals(type, o.type) && Objects.equals(domain, o.domain)
                && Objects.equals(maxAgeSeconds, o.maxAgeSeconds) && Objects.equals(purposes, o.purposes) && Objects.equals(didomiPurposes, o.didomiPurposes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, type, domain, maxAgeSeconds, purposes, didomiPurposes);
    }
}
