// Stand-in for the Didomi consent SDK's io.didomi.sdk.ConsentToken (the SDK is not served): the user's choices,
// purposes and vendors by id, enabled or disabled for consent and for legitimate interest, with their dates.
package io.didomi.sdk

import java.util.Date

class ConsentToken(dateCreated: Date, dateUpdated: Date, dateSync: Date?, tcfVersion: Int) {

    constructor(date: Date) : this(date, date, null, 0)

    var created: Date = dateCreated
    var updated: Date = dateUpdated
    var lastSyncDate: Date? = dateSync
    var tcfVersion: Int = tcfVersion

    val enabledPurposes: MutableMap<String, Purpose> = LinkedHashMap()
    val disabledPurposes: MutableMap<String, Purpose> = LinkedHashMap()
    val enabledLegitimatePurposes: MutableMap<String, Purpose> = LinkedHashMap()
    val disabledLegitimatePurposes: MutableMap<String, Purpose> = LinkedHashMap()
    val enabledVendors: MutableMap<String, Vendor> = LinkedHashMap()
    val disabledVendors: MutableMap<String, Vendor> = LinkedHashMap()
    val enabledLegitimateVendors: MutableMap<String, Vendor> = LinkedHashMap()
    val disabledLegitimateVendors: MutableMap<String, Vendor> = LinkedHashMap()
}
