package app.consent

/**
 * Choices to apply to the consent token, by id: purposes and vendors enabled or disabled for consent and for
 * legitimate interest. A null set leaves that part of the token as it is. [source] names where the choice came
 * from; with it, a "consent given" API event is sent.
 */
data class ConsentParameters(
    val enabledPurposeIds: Set<String>?,
    val disabledPurposeIds: Set<String>?,
    val enabledLegIntPurposeIds: Set<String>?,
    val disabledLegIntPurposeIds: Set<String>?,
    val enabledVendorIds: Set<String>?,
    val disabledVendorIds: Set<String>?,
    val enabledLegIntVendorIds: Set<String>?,
    val disabledLegIntVendorIds: Set<String>?,
    val isConsentDirectlyFromApi: Boolean = true,
    val source: String? = null
)
