package app.consent

import android.content.SharedPreferences

import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Log

internal class TcfV2Support : TcfRepository {

    /**
     * Reports version 2, yet every operation below is a no-op.
     */
    override val version: Int = 2

    init {
        Log.d("Not enabling support for TCFv2")
    }

    /**
     * Stores nothing, so no TCF data ever reaches the preferences.
     */
    override fun applyConsent(
        sharedPreferences: SharedPreferences,
        eventPublishedCount: Int,
        logEventCount: Int,
        consentToken: ConsentToken,
        appConfiguration: AppConfiguration,
        vendorList: VendorList,
        publisherRestrictions: List<PublisherRestriction>,
        languageCode: String
    ) {
    }

    override fun clearStoredConsent(sharedPreferences: SharedPreferences) = Unit

    /**
     * Always null, since nothing is ever written.
     */
    override fun readStoredConsent(sharedPreferences: SharedPreferences): String? = null

    override fun storeConsentFlag(sharedPreferences: SharedPreferences, consentFlag: Boolean) = Unit
}
