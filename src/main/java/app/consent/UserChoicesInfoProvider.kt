package app.consent

import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor

/**
 * The choices being made on the preferences screens, before they are saved to the consent token.
 */
class UserChoicesInfoProvider {
    var isInitialized = false
    var enabledPurposes: MutableSet<Purpose> = mutableSetOf()
    var disabledPurposes: MutableSet<Purpose> = mutableSetOf()
    var enabledLegIntPurposes: MutableSet<Purpose> = mutableSetOf()
    var disabledLegIntPurposes: MutableSet<Purpose> = mutableSetOf()
    var enabledVendors: MutableSet<Vendor> = mutableSetOf()
    var disabledVendors: MutableSet<Vendor> = mutableSetOf()
    var enabledLegIntVendors: MutableSet<Vendor> = mutableSetOf()
    var disabledLegIntVendors: MutableSet<Vendor> = mutableSetOf()

    /**
     * The token's purposes that are among those shown.
     */
    fun resolvePurposes(tokenPurposes: Collection<Purpose>, shown: Set<Purpose>): MutableSet<Purpose> =
        tokenPurposes.filterTo(LinkedHashSet()) { it in shown }
}
