/*
 * Holds the TCF v2 part of the SDK configuration as Gson reads it from JSON keys such as
 * purposesV2 and vendors. The constructor sets empty defaults that Gson keeps for absent keys, and
 * each list getter again maps a null field to an empty list, so the list getters never return
 * null. The labels and descriptions maps are left out of equals and hashCode.
 */
package app.consent;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.SpecialFeature;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SdkConfigurationTcfV2 implements MasterConfig {
    @SerializedName("purposesV2")
    private final List<Purpose> purposes;
    @SerializedName("vendors")
    private final List<Vendor> vendors;
    @SerializedName("specialFeatures")
    private final List<SpecialFeature> specialFeatures;
    @SerializedName("languages")
    private final MasterConfig.SdkLanguage languages;
    @SerializedName("gdprCountryCodes")
    private final List<String> gdprCountryCodes;
    /**
     * Public, mutable and without a serialized name; getTranslations returns the descriptions map.
     */
    public Map<String, String> labels;
    public Map<String, String> descriptions;

    /**
     * Gson uses this no-argument constructor, so these values become the defaults for any key
     * missing from the JSON; a key present with an explicit null still overwrites the field with
     * null.
     */
    public SdkConfigurationTcfV2() {
        List<Purpose> emptyPurposes = CollectionsKt.emptyList();
        List<Vendor> emptyVendors = CollectionsKt.emptyList();
        List<SpecialFeature> emptySpecialFeatures = CollectionsKt.emptyList();
        // Built with the same arguments as the fallback in getLanguages, so an absent or null
        // languages block gives the same default.
        MasterConfig.SdkLanguage defaultLanguages = new MasterConfig.SdkLanguage(null, null, null, 7);
        List<String> emptyCountryCodes = CollectionsKt.emptyList();
        this.purposes = emptyPurposes;
        this.vendors = emptyVendors;
        this.specialFeatures = emptySpecialFeatures;
        this.languages = defaultLanguages;
        this.gdprCountryCodes = emptyCountryCodes;
        this.labels = new LinkedHashMap<>();
        this.descriptions = new LinkedHashMap<>();
    }

    @Override
    public List<Vendor> getVendors() {
        List<Vendor> list = this.vendors;
        // A null here can only come from Gson writing an explicit null, since the constructor sets
        // an empty list.
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override
    public Map<String, String> getLabels() {
        return this.labels;
    }

    @Override
    public Map<String, String> getTranslations() {
        return this.descriptions;
    }

    @Override
    public MasterConfig.SdkLanguage getLanguages() {
        MasterConfig.SdkLanguage language = this.languages;
        // When the field is null, a new default object is built on each call rather than one
        // shared instance.
        return language == null ? new MasterConfig.SdkLanguage(null, null, null, 7) : language;
    }

    @Override
    public List<Purpose> getPurposes() {
        List<Purpose> list = this.purposes;
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SdkConfigurationTcfV2)) {
            return false;
        }
        // Compares the raw fields, not the getter results, so an instance holding a null list
        // differs from one holding an empty list even though their getters return equal lists.
        SdkConfigurationTcfV2 other = (SdkConfigurationTcfV2) obj;
        if (!Objects.equals(this.purposes, other.purposes)) {
            return false;
        }
        if (!Objects.equals(this.vendors, other.vendors)) {
            return false;
        }
        if (!Objects.equals(this.specialFeatures, other.specialFeatures)) {
            return false;
        }
        if (!Objects.equals(this.languages, other.languages)) {
            return false;
        }
        if (!Objects.equals(this.gdprCountryCodes, other.gdprCountryCodes)) {
            return false;
        }
        return true;
    }

    @Override
    public List<SpecialFeature> getSpecialFeatures() {
        List<SpecialFeature> list = this.specialFeatures;
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override
    public List<String> getGdprCountryCodes() {
        List<String> list = this.gdprCountryCodes;
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override
    public int hashCode() {
        int hashCode;
        List<Purpose> list = this.purposes;
        int i = 0;
        // The hash is a base-31 polynomial over the five fields, with null counted as 0: for field
        // hashes p, v, s, l, g it is (((p*31+v)*31+s)*31+l)*31+g, so p=1 with all others 0 gives
        // 31^4 = 923521.
        int hashCode2 = (list == null ? 0 : list.hashCode()) * 31;
        List<Vendor> list2 = this.vendors;
        int hashCode3 = (hashCode2 + (list2 == null ? 0 : list2.hashCode())) * 31;
        List<SpecialFeature> list3 = this.specialFeatures;
        if (list3 == null) {
            hashCode = 0;
        } else {
            hashCode = list3.hashCode();
        }
        int i2 = (hashCode3 + hashCode) * 31;
        MasterConfig.SdkLanguage language = this.languages;
        if (language == null) {
            hashCode = 0;
        } else {
            hashCode = language.hashCode();
        }
        int i3 = (i2 + hashCode) * 31;
        List<String> list4 = this.gdprCountryCodes;
        if (list4 != null) {
            i = list4.hashCode();
        }
        return i3 + i;
    }

    @Override
    public String toString() {
        List<Purpose> list = this.purposes;
        List<Vendor> list2 = this.vendors;
        List<SpecialFeature> list3 = this.specialFeatures;
        MasterConfig.SdkLanguage language = this.languages;
        List<String> list4 = this.gdprCountryCodes;
        return "SDKConfigurationTCFV2(purposesTCFV2=" + list + ", vendorsTCFV2=" + list2 + ", specialFeaturesTCFV2=" + list3 + ", languagesTCFV2=" + language + ", gdprCountryCodesTCFV2=" + list4 + ")";
    }
}
