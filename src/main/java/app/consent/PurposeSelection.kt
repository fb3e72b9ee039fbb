package app.consent

import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor

/**
 * A snapshot of the choices on a preferences screen, restored when the screen is cancelled: consent of purposes
 * and vendors, and legitimate interest of purposes (empty when the screen does not change it).
 */
data class PurposeSelection(
    val enabledPurposes: Set<Purpose>,
    val disabledPurposes: Set<Purpose>,
    val enabledVendors: Set<Vendor>,
    val disabledVendors: Set<Vendor>,
    val enabledLegIntPurposes: Set<Purpose> = emptySet(),
    val disabledLegIntPurposes: Set<Purpose> = emptySet()
)
