/*
 * Implements TcfRepository as a no-op for version 2. It logs at construction that support is off,
 * ignores every store, reset and gdprApplies call, and reports no consent string.
 */
package app.consent

import android.content.SharedPreferences

import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Log

internal class TcfV2Support : TcfRepository {

    override val version: Int = 2

    init {
        Log.d("Not enabling support for TCFv2")
    }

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
    }

    override fun resetCmpData(preferences: SharedPreferences) = Unit

    /**
     * Callers always get null, so this implementation never has a consent string.
     */
    override fun getConsentString(preferences: SharedPreferences): String? = null

    override fun setGdprApplies(preferences: SharedPreferences, gdprApplies: Boolean) = Unit
}
