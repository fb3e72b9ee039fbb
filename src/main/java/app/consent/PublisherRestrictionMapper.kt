/*
 * Turns the publisher restriction entries from configuration into PublisherRestriction objects
 * once, when the class is constructed, and drops any entry that fails validation. Each entry is
 * checked in turn: its purpose must exist in availablePurposes, carry an integer IAB id, and have
 * a restriction type that suits that purpose. Its vendor scope then decides which string vendor
 * ids (drawn from requiredVendors) and which numeric ids (up to iabConfiguration.cachedVersion)
 * the restriction covers. Rejected entries are logged and removed through mapNotNull, and a null
 * input list gives an empty list.
 */
package app.consent

import app.consent.ConfigurationData.AppInfo.Vendors.IabVendors.PublisherRestriction.RestrictionType as RestrictionKind
import app.consent.ConfigurationData.AppInfo.Vendors.IabVendors.PublisherRestriction.RestrictionVendors.RestrictionVendorsType as VendorScopeType
import app.consent.ConsentUtils.parseRestrictionType
import com.iabtcf.v2.RestrictionType
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor

/**
 * Publisher Restriction Mapper
 *
 * @param requiredVendors Vendors that this mapper will take into account when computing the IDs for restrictions.
 */
internal class PublisherRestrictionMapper(
    restrictions: List<ConfigurationData.AppInfo.Vendors.IabVendors.PublisherRestriction>?,
    val iabConfiguration: VendorList,
    val availablePurposes: Map<String, Purpose>,
    val requiredVendors: Set<Vendor>
) {

    /**
     * Computed once from the constructor arguments; every null returned from this lambda removes
     * only that entry, never the whole list.
     */
    val restrictions = restrictions?.mapNotNull { restriction ->
        val maxVendorId = iabConfiguration.cachedVersion

        val purposeId = restriction.purposeId

        // Looked up by the configuration purpose id, not by the IAB id.
        val purpose = availablePurposes[purposeId]

        if (purpose == null) {
            Log.e("Purpose id $purposeId specified in publisher restrictions is not an existing purpose")
            return@mapNotNull null
        }

        val purposeIabId = purpose.iabId
        if (purposeIabId == null) {
            Log.e("Purpose ${purpose.id} specified in publisher restrictions is not a TCF purpose")
            return@mapNotNull null
        }

        // iabId is now a non-nullable String for use in format strings
        val purposeIabIdString = purposeIabId

        // A non-numeric iabId gives null here and drops the restriction.
        var validPurposeIabId = purposeIabId.toIntOrNull()

        if (validPurposeIabId == null) {
            Log.e("Error: Purpose iabId $purposeIabIdString is not an integer")
            return@mapNotNull null
        }

        val restrictionTypeEnum = restriction.parseRestrictionType()

        // Handle invalid restriction types for specific purposes
        var isValidRestrictionType = true

        // Special features can only have 'disallow' restriction type
        if (purpose.isSpecialFeature && restrictionTypeEnum != RestrictionKind.DISALLOW) {
            Log.e("Invalid restriction type $restrictionTypeEnum for purpose ${purpose.id}: Only 'disallow' type is valid for special features")
            isValidRestrictionType = false
        }
        // Cookies purpose can only accept 'allow' or 'disallow' restriction types
        else if (purpose.id == "cookies" &&
            restrictionTypeEnum != RestrictionKind.ALLOW &&
            restrictionTypeEnum != RestrictionKind.DISALLOW) {
            Log.e("Invalid restriction type $restrictionTypeEnum for purpose cookies: Only 'allow' and 'disallow' type are valid for Cookies purpose")
            isValidRestrictionType = false
        }
        // General case: reject UNKNOWN restriction type
        else if (restrictionTypeEnum == RestrictionKind.UNKNOWN) {
            // UNKNOWN is rejected here without a log line; an UNKNOWN type on a special feature or
            // on cookies is already caught and logged by the branches above.
            isValidRestrictionType = false
        }

        if (!isValidRestrictionType) {
            return@mapNotNull null
        }

        // The vendor scope and id list are read unconditionally below, so an entry without vendors
        // is dropped first.
        if (restriction.vendors == null) {
            Log.e("No Vendor information for publisher restriction ${restriction.id}")
            return@mapNotNull null
        }

        // Kept separately because ALLOW and DISALLOW both become NOT_ALLOWED below, after which
        // the type alone cannot tell them apart.
        val ruleAllow = restrictionTypeEnum == RestrictionKind.ALLOW
        // ALLOW maps to NOT_ALLOWED because an allow rule is applied inversely: the vendors
        // outside its list are the restricted ones. For example, allow for ids ['2'] with
        // maxVendorId 3 becomes NOT_ALLOWED on numeric ids {1, 3}.
        val tcRestrictionType = when (restrictionTypeEnum) {
            RestrictionKind.REQUIRE_CONSENT -> RestrictionType.REQUIRE_CONSENT
            RestrictionKind.REQUIRE_LI -> RestrictionType.REQUIRE_LEGITIMATE_INTEREST
            RestrictionKind.DISALLOW -> RestrictionType.NOT_ALLOWED
            RestrictionKind.ALLOW -> RestrictionType.NOT_ALLOWED
            else -> null
        } ?: return@mapNotNull null

        // vendorIds and vendorIntIds are filled in by the scope branches below.
        val publisherRestriction = PublisherRestriction(purposeId, validPurposeIabId, purpose.isSpecialFeature, tcRestrictionType)

        val restrictionId = restriction.id

        val vendorScopeTypeEnum = restriction.vendors.typeEnum.value

        // Inverted against every vendor, an allow rule would restrict nobody, so it is skipped
        // with a debug log instead of an error.
        if (ruleAllow && vendorScopeTypeEnum == VendorScopeType.ALL) {
            Log.d("Ignored restriction of type 'allow' with vendors type 'all' for purpose ${purpose.id}")
            return@mapNotNull null
        }

        // Special features can only be restricted for all the vendors
        if (purpose.isSpecialFeature && vendorScopeTypeEnum != VendorScopeType.ALL) {
            Log.e("Invalid restriction vendors type $vendorScopeTypeEnum for purpose ${purpose.id}: Only vendor restriction 'all' is valid for special features")
            return@mapNotNull null
        }

        // Apply strategy to fill the vendors of the restriction
        when (vendorScopeTypeEnum) {
            // String ids cover every required vendor, while numeric ids cover the full range
            // regardless of requiredVendors; maxVendorId 3 gives {1, 2, 3}.
            VendorScopeType.ALL -> {
                publisherRestriction.vendorIds = vendorIdsExcluding(requiredVendors)
                publisherRestriction.vendorIntIds = (1..maxVendorId).toSet()
            }
            VendorScopeType.LIST -> {
                if (ruleAllow) {
                    // Vendor IDs that are NOT in the list (excluded)
                    publisherRestriction.vendorIds = vendorIdsExcluding(requiredVendors, restriction.vendors.ids)
                    // Numeric vendor IDs that are NOT in the list (excluded)
                    publisherRestriction.vendorIntIds = (1..maxVendorId).toMutableSet().apply {
                        // Non-numeric list entries are logged and remove nothing; for example, ids
                        // ['2', 'x'] with maxVendorId 3 leave {1, 3}.
                        removeAll(restriction.vendors.ids.mapNotNull {
                            it.toIntOrNull().also { intValue ->
                                if (intValue == null) {
                                    Log.e("Invalid vendor id $it in publisher restriction for purpose ${purpose.id}")
                                }
                            }
                        })
                    }
                } else {
                    // Non-allow list rules restrict only the listed vendors that are found among
                    // requiredVendors.
                    val vendorIds = mutableSetOf<String>()
                    val vendorIntIds = mutableSetOf<Int>()
                    // Only keep vendors that are found in the required vendors (IDs)
                    // But only the ones matching restriction type with purposes / legitimate interest status
                    restriction.vendors.ids.forEach {
                        // A listed id for which vendorById returns null against the map of
                        // required vendors is skipped without logging.
                        val vendor = vendorById(requiredVendors.associateBy { vendor -> vendor.id }, it) ?: return@forEach

                        if (vendor.isIABVendor) {
                            // Added before the purpose check, so an IAB vendor lacking the purpose
                            // still counts in vendorIds but gets no numeric id.
                            vendorIds.add(it)
                            // Only keep vendor that have the restricted purpose
                            val canInclude = when (publisherRestriction.restrictionType) {
                                // REQUIRE_CONSENT takes vendors listing the purpose under
                                // legitimate interest and as flexible. REQUIRE_LEGITIMATE_INTEREST
                                // takes vendors listing it under consent and as flexible. Both
                                // compare against the configuration purpose id.
                                RestrictionType.REQUIRE_CONSENT -> vendor.legIntPurposeIds.contains(purposeId) && vendor.flexiblePurposeIds.contains(
                                    purposeId
                                )

                                RestrictionType.REQUIRE_LEGITIMATE_INTEREST -> vendor.purposeIds.contains(purposeId) && vendor.flexiblePurposeIds.contains(
                                    purposeId
                                )

                                // NOT_ALLOWED takes any vendor that lists the purpose on either
                                // legal basis.
                                RestrictionType.NOT_ALLOWED -> !publisherRestriction.isSpecialFeature && (vendor.purposeIds.contains(
                                    purposeId
                                ) || vendor.legIntPurposeIds.contains(purposeId))

                                else -> false
                            }

                            if (canInclude) {
                                // A non-numeric id that passed the purpose check is only logged
                                // and stays in vendorIds.
                                try {
                                    vendorIntIds.add(it.toInt())
                                } catch (ex: NumberFormatException) {
                                    Log.e("Vendor ids for publisher restrictions should be numerical values. Invalid value: $it")
                                }
                            }
                        } else {
                            Log.e("Vendor $it specified in publisher restrictions is not a valid IAB vendor.")
                        }
                    }
                    publisherRestriction.vendorIds = vendorIds
                    publisherRestriction.vendorIntIds = vendorIntIds
                }
            }
            else -> {
                Log.e("Invalid restriction vendors type: $vendorScopeTypeEnum")
                return@mapNotNull null
            }
        }

        // Only the string ids decide whether the restriction is kept; one with empty vendorIntIds
        // survives as long as vendorIds has entries.
        if (publisherRestriction.vendorIds.isNullOrEmpty()) {
            Log.e("No valid vendor information for publisher restriction $restrictionId")
            null
        } else {
            publisherRestriction
        }
    } ?: emptyList()

    companion object {
        // Collects each vendor's iabId, or its id when iabId is null, and leaves out those found
        // in excludedIds; a null excludedIds excludes nothing. For example, a vendor with iabId
        // '12' and one with only id 'c1', excluding {'12'}, give {'c1'}. Duplicates collapse in
        // the returned set.
        fun vendorIdsExcluding(
            vendors: Set<Vendor>,
            excludedIds: Set<String>? = null
        ): Set<String> {
            return vendors.mapNotNull { if ((it.iabId ?: it.id) in (excludedIds ?: emptySet())) null else it.iabId ?: it.id }.toSet()
        }
    }
}
