/*
 * Holds the TCF v1 vendor list as Gson reads it and presents it through the VendorList interface
 * as maps keyed by id. Vendors and features arrive as arrays. The vendor map is built on the first
 * request and reused afterwards, while the feature map is rebuilt on each call.
 */
package app.consent;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.Feature;
import io.didomi.sdk.models.SpecialPurpose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The TCF v1 global vendor list: the same data as VendorListData, with vendors and features as arrays.
 */
public final class VendorListV1 implements VendorList {
    @SerializedName("vendorListVersion")
    private int version;
    @SerializedName("lastUpdated")
    private String lastUpdated;
    @SerializedName("vendors")
    private List<Vendor> vendors = new ArrayList<>();
    @SerializedName("features")
    private List<Feature> features = new ArrayList<>();
    private int cachedVersion;
    /**
     * transient keeps Gson from reading or writing the map, so it stays null after parsing until
     * getVendors fills it.
     */
    private transient Map<String, Vendor> vendorsById;

    @Override
    public Map<String, Vendor> getVendors() {
        if (vendorsById == null) {
            vendorsById = new LinkedHashMap<>();
            for (Vendor vendor : vendors) {
                // With duplicate ids the later vendor replaces the earlier one, but keeps the
                // first one's position in iteration order.
                vendorsById.put(vendor.getId(), vendor);
            }
        }
        return vendorsById;
    }

    @Override
    public Map<String, SpecialPurpose> getSpecialPurposes() {
        // The v1 list carries no special purposes, so this map is empty.
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Feature> getFeatures() {
        Map<String, Feature> byId = new LinkedHashMap<>();
        for (Feature feature : features) {
            byId.put(feature.getId(), feature);
        }
        return byId;
    }

    @Override
    public int getCachedVersion() {
        return cachedVersion;
    }

    @Override
    public void setCachedVersion(int cachedVersion) {
        this.cachedVersion = cachedVersion;
    }

    @Override
    public String getLastUpdated() {
        return lastUpdated;
    }

    @Override
    public int getTcfPolicyVersion() {
        return 1;
    }

    @Override
    public int getVersion() {
        return version;
    }
}
