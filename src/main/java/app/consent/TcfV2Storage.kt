/*
 * Builds an IAB TCF version 2 consent string from a consent token and stores it in
 * SharedPreferences, together with the decoded fields, under IABTCF_ keys. storeConsent converts
 * the token's enabled purposes and vendors into integer ID lists and feeds them to a
 * TCStringEncoder. It then writes the encoded string and the matching bit strings in one editor.
 * resetCmpData stamps the CMP ID and version and deletes legacy IABConsent_ keys, while
 * setGdprApplies records 1 or 0; both write only when the stored value differs.
 */
package app.consent

import android.content.SharedPreferences

import com.iabtcf.encoder.PublisherRestrictionEntry
import com.iabtcf.encoder.TCStringEncoder

import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor

import java.util.Locale

/**
 * Keeps no state of its own: every method reads and writes only the SharedPreferences passed in.
 */
internal class TcfV2Storage : TcfRepository {

    init {
        Log.d("Enabling support for TCFv2")
    }

    override val version = 2

    override fun storeConsent(
        preferences: SharedPreferences,
        maxVendorId: Int,
        vendorListVersion: Int,
        token: ConsentToken,
        configuration: ConfigurationData,
        vendorList: VendorList,
        publisherRestrictions: List<PublisherRestriction>,
        languageCode: String
    ) {
        // enabledPurposes is split by isSpecialFeature, so special features become opt-ins and the
        // rest become purpose consents; legitimate-interest purposes keep only non-special ones.
        val enabledPurposeIds = token.enabledPurposes.values.toPurposeIds(true)
        val consentedPurposeIds = token.enabledPurposes.values.toPurposeIds(false)
        val legitimatePurposeIds = token.enabledLegitimatePurposes.values.toPurposeIds(false)

        val consentedVendorIds = token.enabledVendors.values.toVendorIds()
        val legitimateVendorIds = token.enabledLegitimateVendors.values.toVendorIds()
        // Restrictions that apply to all vendors, or that list no vendors, are skipped; every
        // other restriction becomes one encoder entry for its purpose and vendor set.
        val publisherRestrictionsDef = publisherRestrictions.mapNotNull { 
            val vendorIds = it.vendorIds
            if (it.isAll || vendorIds.isNullOrEmpty()) {
                null
            } else {
                PublisherRestrictionEntry.newBuilder().purposeId(it.iabId).restrictionType(it.restrictionType)
                    .addVendor(VendorIdSet(it.vendorIntIds)).build() 
            } 
        }

        // Use the publisher country code if it's a valid country code, otherwise "AA"
        val publisherCC = if (configuration.app.country.let { publisherCountryCode ->
                LocaleParser.countryCodeRegex.matches(publisherCountryCode ?: "")
            }) configuration.app.country!!.uppercase(Locale.ENGLISH) else "AA"
        // token.updated serves as both the creation time and the last-updated time.
        // consentLanguage takes the first two characters of languageCode, so fr-CA becomes fr, and
        // a code shorter than two characters throws.
        val creationDate = token.updated
        val tcModelV2 = TCStringEncoder.newBuilder().version(2)
            .created(creationDate.toInstant()).lastUpdated(creationDate.toInstant()).cmpId(CMP_ID).cmpVersion(CMP_VERSION)
            .consentScreen(0).consentLanguage(languageCode.substring(0, 2))
            .vendorListVersion(vendorList.version).tcfPolicyVersion(vendorList.tcfPolicyVersion)
            .isServiceSpecific(true).useNonStandardStacks(false).purposeOneTreatment(false)
            .publisherCC(publisherCC)

        // The encoder receives the same ID lists that the bit strings below are built from, so the
        // TC string and the separate keys agree.
        for (id in enabledPurposeIds) tcModelV2.addSpecialFeatureOptIns(id)
        for (id in consentedPurposeIds) tcModelV2.addPurposesConsent(id)
        for (id in legitimatePurposeIds) tcModelV2.addPurposesLITransparency(id)
        for (id in consentedVendorIds) tcModelV2.addVendorConsent(id)
        for (id in legitimateVendorIds) tcModelV2.addVendorLegitimateInterest(id)
        for (restriction in publisherRestrictionsDef) { tcModelV2.addPublisherRestrictionEntry(restriction) }

        // All keys go through one editor and apply(), which updates memory at once and writes to
        // disk in the background.
        preferences.edit().let {
            // Store the TCString
            it.putString(IABTCF_TC_STRING, tcModelV2.encode())
            // Store the list of parameters used when generating the TCString
            it.putInt(IABTCF_GET_POLICY_VERSION, vendorList.tcfPolicyVersion)
            it.putString(IABTCF_PUBLISHER_CC, publisherCC)
            it.putInt(IABTCF_GET_PURPOSE_ONE_TREATMENT, 0)
            it.putInt(IABTCF_GET_USE_NON_STANDARD_STACKS, 0)
            // Special features use 12 slots and purposes 24. Vendor strings are sized by
            // maxVendorId, so a vendor ID above it is absent from the bit string.
            it.putString(IABTCF_GET_SPECIAL_FEATURES_OPTINS, buildBitString(enabledPurposeIds, 12))
            it.putString(IABTCF_GET_PURPOSE_CONSENTS, buildBitString(consentedPurposeIds, 24))
            it.putString(IABTCF_GET_PURPOSE_LEGITIMATE_INTERESTS, buildBitString(legitimatePurposeIds, 24))
            it.putString(IABTCF_GET_VENDOR_CONSENTS, buildBitString(consentedVendorIds, maxVendorId))
            it.putString(IABTCF_GET_VENDOR_LEGITIMATE_INTERESTS, buildBitString(legitimateVendorIds, maxVendorId))            
            it.apply()
        }
    }

    override fun getConsentString(preferences: SharedPreferences): String? {
        return preferences.getString(IABTCF_TC_STRING, null)
    }

    override fun resetCmpData(preferences: SharedPreferences) {
        // A missing key reads as -1, so the ID and version are written on first use and only
        // rewritten when they change.
        if ((preferences.getInt(IABTCF_CMP_SDK_ID, -1) != CMP_ID) ||
            (preferences.getInt(IABTCF_CMP_SDK_VERSION, -1) != CMP_VERSION)) {
            preferences.edit().let {
                it.putInt(IABTCF_CMP_SDK_ID, CMP_ID)
                it.putInt(IABTCF_CMP_SDK_VERSION, CMP_VERSION)
                it.apply()
            }
        }
        // Only legacy keys that are actually present are collected, so an editor is opened only
        // when something needs removing.
        val oldPreferenceKeys = listOf(
            "IABConsent_CMPPresent",
            "IABConsent_SubjectToGDPR",
            "IABConsent_ConsentString",
            "IABConsent_ParsedPurposeConsents",
            "IABConsent_ParsedVendorConsents"
        ).mapNotNull { key ->
            if (preferences.contains(key)) {
                key
            } else {
                null
            }
        }
        if (oldPreferenceKeys.isNotEmpty()) {
            preferences.edit().let {
                for (key in oldPreferenceKeys) {
                    it.remove(key)
                }
                it.apply()
            }
        }
    }

    override fun setGdprApplies(preferences: SharedPreferences, gdprApplies: Boolean) {
        val expectedValue = if (gdprApplies) 1 else 0
        // A missing key reads as -1, which never equals 0 or 1, so the first call always writes.
        if (preferences.getInt(IABTCF_GET_GDPR_APPLIES, -1) != expectedValue) {
            preferences.edit().let {
                it.putInt(IABTCF_GET_GDPR_APPLIES, expectedValue)
                it.apply()
            }
        }
    }

    /**
     * @param slots Maximum number of slots to use. There's one bit per ID from 1 to [slots],
     * so the maximum ID defines the length of the string.
     */
    fun buildBitString(ids: List<Int>, slots: Int): String {
        // Produces one character per ID from 1 to slots: ids [1, 3] with 4 slots gives 1010. A
        // slots value of 0 or less gives an empty string.
        return (1..slots).fold("") { prefix, id ->
            prefix + (if (id in ids) 1 else 0)
        }
    }

    /**
     * Vendors in the iab namespace use their own id, and others fall back to iabId. Null or
     * non-integer values are dropped, the latter after logging, and duplicates are removed so each
     * ID is added once.
     */
    fun Iterable<Vendor>.toVendorIds(): List<Int> {
        return mapNotNull {
            if (it.namespace == "iab") {
                try {
                    it.id?.toInt()
                } catch (ex: Exception) {
                    Log.e("Invalid vendor ID \"${it.id}\" cannot be converted to an integer", ex)
                    null
                }
            } else {
                // Fall back to the IAB vendor ID, if it's defined
                if (it.iabId != null) {
                    try {
                        it.iabId?.toInt()
                    } catch (ex: Exception) {
                        Log.e("Invalid IAB vendor ID \"${it.iabId}\" cannot be converted to an integer", ex)
                        null
                    }
                } else {
                    // Non IAB source vendors without an IAB ID cannot be represented
                    null
                }
            }
        }.distinct()
    }

    /**
     * Keeps purposes whose isSpecialFeature equals isSpecial and converts each iabId to an
     * integer. Null or non-numeric IDs are dropped, with failures logged, and duplicates are
     * removed.
     */
    fun Iterable<Purpose>.toPurposeIds(isSpecial: Boolean): List<Int> {
        return filter {
            it.isSpecialFeature == isSpecial
        }.mapNotNull {
            try {
                it.iabId?.toInt()
            } catch (ex: Exception) {
                Log.e("Invalid IAB purpose ID \"${it.iabId}\" cannot be converted to an integer", ex)
                null
            }
        }.distinct()
    }

    companion object {
        /**
         * CMP_ID and CMP_VERSION are written by resetCmpData and also embedded in every TC string.
         */
        private const val CMP_ID = 7
        private const val CMP_VERSION = 1

        /**
         * The constants from here on are the SharedPreferences key names read and written by this
         * class.
         */
        private const val IABTCF_TC_STRING = "IABTCF_TCString"
        private const val IABTCF_GET_POLICY_VERSION = "IABTCF_PolicyVersion"
        private const val IABTCF_GET_GDPR_APPLIES = "IABTCF_gdprApplies"
        private const val IABTCF_CMP_SDK_ID = "IABTCF_CmpSdkID"
        private const val IABTCF_CMP_SDK_VERSION = "IABTCF_CmpSdkVersion"
        private const val IABTCF_PUBLISHER_CC = "IABTCF_PublisherCC"
        private const val IABTCF_GET_PURPOSE_ONE_TREATMENT = "IABTCF_PurposeOneTreatment"
        private const val IABTCF_GET_USE_NON_STANDARD_STACKS = "IABTCF_UseNonStandardStacks"
        private const val IABTCF_GET_SPECIAL_FEATURES_OPTINS = "IABTCF_SpecialFeaturesOptIns"
        private const val IABTCF_GET_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
        private const val IABTCF_GET_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
        private const val IABTCF_GET_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        private const val IABTCF_GET_VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests"
    }
}
