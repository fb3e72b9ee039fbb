// Stand-in for the Didomi consent SDK's io.didomi.sdk.Vendor (the SDK is not served): a vendor read with Gson from
// the IAB vendor list (namespace "iab") or the app configuration (custom vendors). Equal by id.
package io.didomi.sdk;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.models.DeviceStorageDisclosures;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class Vendor {
    @SerializedName("id")
    private String id;
    @SerializedName("iabId")
    private String iabId;
    @SerializedName("name")
    private String name;
    @SerializedName("namespace")
    private String namespace;
    @SerializedName(value = "policyUrl", alternate = {"privacyPolicyUrl"})
    private String privacyPolicyUrl;
    @SerializedName("deviceStorageDisclosureUrl")
    private String deviceStorageDisclosureUrl;
    @SerializedName(value = "purposeIds", alternate = {"purposes"})
    private Set<String> purposeIds = new LinkedHashSet<>();
    @SerializedName(value = "legIntPurposeIds", alternate = {"legIntPurposes"})
    private Set<String> legIntPurposeIds = new LinkedHashSet<>();
    @SerializedName(value = "flexiblePurposeIds", alternate = {"flexiblePurposes"})
    private Set<String> flexiblePurposeIds = new LinkedHashSet<>();
    @SerializedName(value = "specialPurposeIds", alternate = {"specialPurposes"})
    private Set<String> specialPurposeIds = new LinkedHashSet<>();
    @SerializedName(value = "featureIds", alternate = {"features"})
    private Set<String> featureIds = new LinkedHashSet<>();
    private transient Set<String> essentialPurposeIds = new LinkedHashSet<>();
    private transient DeviceStorageDisclosures deviceStorageDisclosures;

    public Vendor() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIabId() {
        return iabId;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getDeviceStorageDisclosureUrl() {
        return deviceStorageDisclosureUrl;
    }

    public boolean isIABVendor() {
        return "iab".equals(namespace);
    }

    /**
     * A vendor that declares no purpose at all needs no consent.
     */
    public boolean isVendorUnconditional() {
        return getPurposeIds().isEmpty() && getLegIntPurposeIds().isEmpty();
    }

    public Set<String> getPurposeIds() {
        if (purposeIds == null) purposeIds = new LinkedHashSet<>();
        return purposeIds;
    }

    public void setPurposeIds(Set<String> purposeIds) {
        this.purposeIds = purposeIds;
    }

    public Set<String> getLegIntPurposeIds() {
        if (legIntPurposeIds == null) legIntPurposeIds = new LinkedHashSet<>();
        return legIntPurposeIds;
    }

    public void setLegIntPurposeIds(Set<String> legIntPurposeIds) {
        this.legIntPurposeIds = legIntPurposeIds;
    }

    public Set<String> getFlexiblePurposeIds() {
        if (flexiblePurposeIds == null) flexiblePurposeIds = new LinkedHashSet<>();
        return flexiblePurposeIds;
    }

    public void setFlexiblePurposeIds(Set<String> flexiblePurposeIds) {
        this.flexiblePurposeIds = flexiblePurposeIds;
    }

    public Set<String> getEssentialPurposeIds() {
        if (essentialPurposeIds == null) essentialPurposeIds = new LinkedHashSet<>();
        return essentialPurposeIds;
    }

    public Set<String> getSpecialPurposeIds() {
        if (specialPurposeIds == null) specialPurposeIds = new LinkedHashSet<>();
        return specialPurposeIds;
    }

    public Set<String> getFeatureIds() {
        if (featureIds == null) featureIds = new LinkedHashSet<>();
        return featureIds;
    }

    public DeviceStorageDisclosures getDeviceStorageDisclosures() {
        return deviceStorageDisclosures;
    }

    public void updateDeviceStorageDisclosures(DeviceStorageDisclosures deviceStorageDisclosures) {
        this.deviceStorageDisclosures = deviceStorageDisclosures;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vendor && Objects.equals(id, ((Vendor) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "Vendor(" + id + ")";
    }
}
