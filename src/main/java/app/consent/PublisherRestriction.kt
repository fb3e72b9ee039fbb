package app.consent

import com.iabtcf.v2.RestrictionType

/**
 * A configured publisher restriction resolved against the vendor list: the purpose (configuration id and IAB id),
 * the TCF restriction type and the vendors it applies to, by id and by IAB number.
 */
class PublisherRestriction(
    val purposeId: String,
    val iabId: Int,
    val isSpecialFeature: Boolean,
    val restrictionType: RestrictionType
) {
    var vendorIds: Set<String>? = null
    var vendorIntIds: Set<Int> = emptySet()
    var isAll: Boolean = false
}
