package app.consent

import android.content.SharedPreferences
import io.didomi.sdk.ConsentToken

/**
 * Where the IAB TCF consent data is written for other SDKs to read: TCF v2 (TcfV2Storage), v1
 * (TcfV1ConsentStorage) or nothing (TcfV2Support) when the configuration does not enable IAB vendors.
 */
interface TcfRepository {
    val version: Int

    fun storeConsent(
        preferences: SharedPreferences,
        maxVendorId: Int,
        vendorListVersion: Int,
        token: ConsentToken,
        configuration: ConfigurationData,
        vendorList: VendorList,
        publisherRestrictions: List<PublisherRestriction>,
        languageCode: String
    )

    fun getConsentString(preferences: SharedPreferences): String?

    fun resetCmpData(preferences: SharedPreferences)

    fun setGdprApplies(preferences: SharedPreferences, gdprApplies: Boolean)
}
