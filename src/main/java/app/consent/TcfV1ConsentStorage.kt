package app.consent

import android.content.SharedPreferences
import android.util.Base64
import androidx.core.content.edit
import com.iab.gdpr.Bits
import com.iab.gdpr.exception.VendorConsentCreateException
import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import java.util.Date
import java.util.HashSet

class TcfV1ConsentStorage: TcfRepository {
    init {
        Log.d("Enabling support for TCFv1")
    }

    override val version: Int
        get() = 1

    override fun resetCmpData(sharedPreferences: SharedPreferences) {
        // Written only when the key is absent, so an existing value is never overwritten.
        if (!sharedPreferences.contains("IABConsent_CMPPresent")) {
            sharedPreferences.edit {
                putBoolean("IABConsent_CMPPresent", true)
            }
        }

        // The IABTCF_ keys are removed so they do not sit next to the IABConsent_ values this
        // storage writes.
        val keys = arrayOf(
                "IABTCF_CmpSdkID",
                "IABTCF_CmpSdkVersion",
                "IABTCF_PolicyVersion",
                "IABTCF_gdprApplies",
                "IABTCF_PublisherCC",
                "IABTCF_PurposeOneTreatment",
                "IABTCF_UseNonStandardStacks",
                "IABTCF_TCString",
                "IABTCF_VendorConsents",
                "IABTCF_VendorLegitimateInterests",
                "IABTCF_PurposeConsents",
                "IABTCF_PurposeLegitimateInterests",
                "IABTCF_SpecialFeaturesOptIns",
                "IABTCF_PublisherConsent",
                "IABTCF_PublisherLegitimateInterests",
                "IABTCF_PublisherCustomPurposesConsents",
                "IABTCF_PublisherCustomPurposesLegitimateInterests"
        )

        val stillPresentKeys = ArrayList<String>()
        for (key in keys) {
            if (sharedPreferences.contains(key)) {
                stillPresentKeys.add(key)
            }
        }

        // An edit is opened only when at least one key is stored, so nothing is written when there
        // is nothing to remove.
        if (!stillPresentKeys.isEmpty()) {
            sharedPreferences.edit {
                for (key in stillPresentKeys) {
                    remove(key)
                }
            }
        }
    }

    override fun storeConsent(sharedPreferences: SharedPreferences, maxVendorId: Int, vendorListVersion: Int, consentToken: ConsentToken, appConfiguration: ConfigurationData, vendorList: VendorList, publisherRestrictions: List<PublisherRestriction>, languageCode: String) {
        try {
            // Purposes without an iabId are skipped. The set drops duplicate IDs.
            val purposes = consentToken.enabledPurposes.values.fold(HashSet<String>(), { acc: MutableSet<String>, purpose: Purpose ->
                purpose.iabId?.run(acc::add); acc
            })
            // IAB vendors add their own id. Other vendors add their iabId, or nothing when it is
            // null.
            val vendors = consentToken.enabledVendors.values.fold(HashSet<String>(), { acc: MutableSet<String>, vendor: Vendor ->
                if (vendor.isIABVendor) acc.add(vendor.id) else vendor.iabId?.run(acc::add); acc
            })

            // The toInt calls throw on a non-numeric ID. The catch below then leaves every stored
            // value unchanged.
            val consentString = encodeConsentString(consentToken.created, consentToken.updated, maxVendorId, vendorListVersion, purposes.map{it.toInt()}.toSet(), vendors.map{it.toInt()}.toSet())

            if(consentString.isNotEmpty()) {

                // All three keys go in one edit, so they are committed together.
                sharedPreferences.edit {
                    putString("IABConsent_ConsentString", consentString)
                    putString("IABConsent_ParsedPurposeConsents", TcfV2Storage().buildBitString(purposes.map { it.toInt() }, 20))
                    putString("IABConsent_ParsedVendorConsents", TcfV2Storage().buildBitString(vendors.map { it.toInt() }, maxVendorId))
                }
            }
        } catch(e: Exception) {
            // Any failure, including the range checks in encodeConsentString, skips the whole
            // write.
            Log.e("Unable to save the IAB consent information to shared preferences", e)
        }
    }

    override fun getConsentString(sharedPreferences: SharedPreferences): String? {
        return sharedPreferences.getString("IABConsent_ConsentString", null)
    }

    override fun setGdprApplies(sharedPreferences: SharedPreferences, subjectToGdpr: Boolean) {
        // The flag is stored as the string "1" or "0", not as a boolean.
        val subjectToGdprStr = if (subjectToGdpr) "1" else "0"
        // Only update if the value has changed
        if (!sharedPreferences.contains("IABConsent_SubjectToGDPR")
                || sharedPreferences.getString("IABConsent_SubjectToGDPR", "") != subjectToGdprStr
        ) {
                sharedPreferences.edit {
                    putString("IABConsent_SubjectToGDPR", subjectToGdprStr)
                }
        }
    }

    /*
        @param created the date the consent was created
        @param updated the date the consent was last updated
        @param maxVendorId the highest vendor ID encoded in the bit field
        @param vendorListVersion the version of the IAB vendors and purposes list
        @param purposeIds the list of purposes ID consented by the user
        @param vendorIds the list of IAB vendors consented by the user
      */
    @Throws(VendorConsentCreateException::class)
    fun encodeConsentString(
            created: Date,
            updated: Date,
            maxVendorId: Int,
            vendorListVersion: Int,
            purposeIds: Set<Int>,
            vendorIds: Set<Int>
    ): String {
        Date()
        Date()
        HashSet<Int>(24)

        // IDs from 0 to 24 pass this check. The loop below only maps IDs 1 to 24 to a bit.
        for (purposeId in purposeIds) {
            if (purposeId < 0 || purposeId > 24) {
                throw IllegalArgumentException("Invalid purpose ID found")
            }
        }

        // Both values must be positive; zero or negative throws before any bytes are built.
        if(vendorListVersion <= 0){
            throw VendorConsentCreateException("Invalid value for vendorListVersion:"+vendorListVersion)
        }

        if(maxVendorId <= 0){
            throw VendorConsentCreateException("Invalid value for maxVendorId:"+maxVendorId)
        }
        // One extra byte when the bits do not fill the last byte
        var pad = (maxVendorId + 173) % 8
        if (pad != 0) pad = 1

        // 173 header bits come before one bit per vendor. With maxVendorId 100 that is 273 bits,
        // or 34 full bytes plus one padding byte, giving 35.
        val bytes = ByteArray((maxVendorId + 173) / 8 + pad)

        val bits = Bits(bytes).apply {
            // Version in 6 bits
            setInt(0, 6, 1)
            // Created and updated dates in 36 bits each
            setInstantToEpochDeciseconds(6, 36, created.toInstant())
            setInstantToEpochDeciseconds(42, 36, updated.toInstant())
            // CMP ID in 12 bits
            setInt(78, 12, 7)
            // CMP version in 12 bits
            setInt(90, 12, 1)
            // Consent screen in 6 bits
            setInt(102, 6, 0)
            // Consent language (2 letters) in 12 bits (2 * 6)
            val lang = "en".toCharArray()
            setInt(108, 6, lang[0].toInt() - 65)
            setInt(114, 6, lang[1].toInt() - 65)
            // Vendor list version in 12 bits
            setInt(120, 12, vendorListVersion)
            // Purpose bits in 24 bits (1 is enabled, 0 otherwise)
            for (i in 0 until 24) {
                // Purpose ID n maps to bit 131 + n, so purpose 1 is bit 132.
                if (purposeIds.contains(i + 1)) {
                    setBit(132 + i)
                } else {
                    unsetBit(132 + i)
                }
            }
            // Max vendor ID used in 16 bits
            setInt(156, 16, maxVendorId)
            // Whether to use a bit field or a range: always a bit field
            setInt(172, 1, 0)

            // User consent encoded as bit field for each vendor ID
            for (i in 0 until maxVendorId) {
                // If the user consented to the vendor, set its corresponding bit to 1
                if (vendorIds.contains(i + 1)) {
                    // Vendor ID v maps to bit 172 + v. IDs above maxVendorId are not encoded.
                    setBit(173 + i)
                } else {
                    unsetBit(173 + i)
                }
            }
        }

        // The output is URL-safe Base64 with no '=' padding and no line breaks.
        return Base64.encodeToString(bits.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
