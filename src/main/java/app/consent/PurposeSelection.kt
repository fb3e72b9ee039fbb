package app.consent

/**
 * A snapshot of the choices on a preferences screen, restored when the screen is cancelled.
 */
data class PurposeSelection(
    val enabledPurposeIds: Set<String>,
    val disabledPurposeIds: Set<String>,
    val enabledVendorIds: Set<String>,
    val disabledVendorIds: Set<String>
)
