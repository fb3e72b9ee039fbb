package app.useragent.sync.params

import io.didomi.sdk.config.app.SyncConfiguration
import io.didomi.sdk.user.sync.model.ConsentChoices
import java.util.Date

/**
 * What one consent sync sends: the sync settings, the token's dates and choices, the user's language and the app
 * that sends it, and the API base URL (ending with "/").
 */
data class SyncRequest2(
    val syncConfig: SyncConfiguration,
    val lastSyncDate: Date?,
    val consentDate: Date?,
    val consentUpdateDate: Date?,
    val purposeConsent: ConsentChoices,
    val purposeLegInt: ConsentChoices,
    val vendorConsent: ConsentChoices,
    val vendorLegInt: ConsentChoices,
    val requestId: String,
    val clientId: String?,
    val language: String,
    val consentVersion: String?,
    val sourceName: String,
    val sourceVersion: String,
    val sourceId: String,
    val sourceType: String,
    val baseUrl: String
)
