package app.consent;

import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.Feature;
import io.didomi.sdk.models.SpecialPurpose;

import java.util.Map;

/**
 * The IAB global vendor list (TCF v2 VendorListData, v1 VendorListV1). The cached version is set, once loaded, to
 * the highest vendor id, the length of the vendor bit fields.
 */
public interface VendorList {

    Map<String, Vendor> getVendors();

    Map<String, SpecialPurpose> getSpecialPurposes();

    Map<String, Feature> getFeatures();

    int getCachedVersion();

    void setCachedVersion(int cachedVersion);

    String getLastUpdated();

    int getTcfPolicyVersion();

    int getVersion();
}
