/*
 * Maps consent configuration with Gson: purposes, vendors, languages and GDPR country codes are
 * read from JSON under their SerializedName keys, while labels and translations are public mutable
 * maps. Each list and language getter returns an empty default when its field is null, so
 * MasterConfig callers never get null there, and special features are always an empty list.
 * Equality and hashing depend only on the four serialized fields.
 */
package app.consent;

import app.consent.MasterConfig.SdkLanguage;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.SpecialFeature;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SdkConfiguration implements MasterConfig {

    /**
     * Initialized to empty so JSON without the key still yields an empty list; an explicit JSON
     * null can still overwrite it with null, which the getter handles.
     */
    @SerializedName("purposes")
    private final List<Purpose> purposes = CollectionsKt.emptyList();

    @SerializedName("vendors")
    private final List<Vendor> vendors = CollectionsKt.emptyList();

    @SerializedName("languages")
    private final SdkLanguage languages = new SdkLanguage(null, null, null, 7);

    @SerializedName("gdprCountryCodes")
    private final List<String> gdprCountryCodes = CollectionsKt.emptyList();

    /**
     * Not part of equals, hashCode or toString, so two configurations that differ only in labels
     * or translations compare equal.
     */
    public Map<String, String> labels = new LinkedHashMap<>();

    public Map<String, String> translations = new LinkedHashMap<>();

    public SdkConfiguration() {
    }

    @Override // app.consent.MasterConfig
    public List<String> getGdprCountryCodes() {
        List<String> list = this.gdprCountryCodes;
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override // app.consent.MasterConfig
    public SdkLanguage getLanguages() {
        SdkLanguage language = this.languages;
        // A null languages field yields a new SdkLanguage built with the same arguments as the
        // field default, not a shared instance.
        return language == null ? new SdkLanguage(null, null, null, 7) : language;
    }

    @Override // app.consent.MasterConfig
    public Map<String, String> getLabels() {
        return this.labels;
    }

    @Override // app.consent.MasterConfig
    public List<Purpose> getPurposes() {
        List<Purpose> list = this.purposes;
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override // app.consent.MasterConfig
    public List<SpecialFeature> getSpecialFeatures() {
        // No special features are read from this configuration, so callers always get an empty
        // list.
        return CollectionsKt.emptyList();
    }

    @Override // app.consent.MasterConfig
    public Map<String, String> getTranslations() {
        return this.translations;
    }

    @Override // app.consent.MasterConfig
    public List<Vendor> getVendors() {
        List<Vendor> list = this.vendors;
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SdkConfiguration)) {
            return false;
        }
        SdkConfiguration r = (SdkConfiguration) obj;
        if (!Intrinsics.areEqual(this.purposes, r.purposes)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.vendors, r.vendors)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.languages, r.languages)) {
            return false;
        }
        return Intrinsics.areEqual(this.gdprCountryCodes, r.gdprCountryCodes);
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31, counting null as 0: ((purposes*31 +
        // vendors)*31 + languages)*31 + gdprCountryCodes, using each field's hashCode.
        List<Purpose> list = this.purposes;
        int codesHash = 0;
        int hashCode = (list == null ? 0 : list.hashCode()) * 31;
        List<Vendor> list2 = this.vendors;
        int hashCode2 = (hashCode + (list2 == null ? 0 : list2.hashCode())) * 31;
        SdkLanguage sdkLanguage = this.languages;
        int hashCode3 = (hashCode2 + (sdkLanguage == null ? 0 : sdkLanguage.hashCode())) * 31;
        List<String> list3 = this.gdprCountryCodes;
        if (list3 != null) {
            codesHash = list3.hashCode();
        }
        return hashCode3 + codesHash;
    }

    @Override
    public String toString() {
        List<Purpose> list = this.purposes;
        List<Vendor> list2 = this.vendors;
        SdkLanguage sdkLanguage = this.languages;
        List<String> list3 = this.gdprCountryCodes;
        return "SDKConfigurationTCFV1(purposesTCFV1=" + list + ", vendorsTCFV1=" + list2 + ", languagesTCFV1=" + sdkLanguage + ", gdprCountryCodesTCFV1=" + list3 + ")";
    }
}
