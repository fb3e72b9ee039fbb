/*
 * Holds a vendor list as Gson reads it: a version, an update time, and maps of features, vendors
 * and special purposes keyed by string id. The constructor supplies empty maps and a TCF policy
 * version of 2, which remain whenever the JSON lacks those keys. cachedVersion is a separate
 * public field that setCachedVersion overwrites and getCachedVersion reads back.
 */
package app.consent;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.Feature;
import io.didomi.sdk.models.SpecialPurpose;

import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class VendorListData implements VendorList {
    /**
     * version stays 0 and lastUpdated stays null when their keys are absent, since the constructor
     * leaves them unset.
     */
    @SerializedName("vendorListVersion")
    private int version;
    public int cachedVersion;
    @SerializedName("lastUpdated")
    private String lastUpdated;
    @SerializedName("features")
    private final Map<String, Feature> features;
    @SerializedName("vendors")
    private final Map<String, Vendor> vendors;
    @SerializedName("specialPurposes")
    private final Map<String, SpecialPurpose> specialPurposes;
    /**
     * Although final, this field is still overwritten by Gson through reflection when the key is
     * present.
     */
    @SerializedName("tcfPolicyVersion")
    private final int tcfPolicyVersion;

    public VendorListData() {
        // The lazy value is created but never kept
        LazyKt.lazy(new LastUpdatedInitializer());
        this.features = MapsKt.emptyMap();
        this.vendors = MapsKt.emptyMap();
        this.specialPurposes = MapsKt.emptyMap();
        this.tcfPolicyVersion = 2;
    }

    @Override
    public Map<String, Vendor> getVendors() {
        // Returns the map held by the field, not a copy, so callers see whatever Gson stored,
        // including null for an explicit JSON null.
        return this.vendors;
    }

    @Override
    public void setCachedVersion(int cachedVersion) {
        this.cachedVersion = cachedVersion;
    }

    @Override
    public Map<String, SpecialPurpose> getSpecialPurposes() {
        return this.specialPurposes;
    }

    @Override
    public Map<String, Feature> getFeatures() {
        return this.features;
    }

    @Override
    public int getCachedVersion() {
        return this.cachedVersion;
    }

    @Override
    public String getLastUpdated() {
        return this.lastUpdated;
    }

    @Override
    public int getTcfPolicyVersion() {
        return this.tcfPolicyVersion;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    final class LastUpdatedInitializer extends Lambda<Object> implements Function0<Object> {
        LastUpdatedInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return ConsentUtils.INSTANCE.parseLastUpdated(VendorListData.this);
        }
    }
}
