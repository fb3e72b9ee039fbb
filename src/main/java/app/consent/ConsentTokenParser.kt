/*
 * Builds a ConsentToken from a stored JSON token. The created, updated and optional sync dates are
 * parsed as UTC, then the enabled and disabled id lists for purposes, vendors and their
 * legitimate-interest variants are resolved through the vendor repository. Ids the repository does
 * not know are dropped, and each LinkedHashSet keeps the JSON order while removing repeats.
 * tcf_version is reduced to 1 or 2, and applyConsentChanges then copies the eight sets onto the
 * new token.
 */
package app.consent

import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

@Throws(Exception::class)
internal fun parseConsentToken(jsonString: String?, vendorRepository: VendorRepository): ConsentToken {
    // Null or blank input is rejected before parsing; malformed JSON or a missing required key
    // makes JSONObject throw JSONException.
    if (jsonString.isNullOrBlank()) {
        throw Exception("Empty JSON string provided")
    }

    val json = JSONObject(jsonString)

    // Parse the date fields
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
    // The pattern matches Z as literal text, not as an offset, so the zone is set to UTC.
    // Milliseconds are not accepted, and a value in another shape makes parse throw
    // ParseException.
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    var createdDate = dateFormat.parse(json.getString("created"))
    var updatedDate = dateFormat.parse(json.getString("updated"))
    // sync is optional; when it is absent the token gets a null sync date.
    val syncDate = if (json.has("sync")) dateFormat.parse(json.optString("sync")) else null

    // Parse purposes
    val allPurposes = json.getJSONObject("purposes")

    // Enabled purposes
    val purposeEnabledArray = allPurposes.getJSONArray("enabled")
    val purposeEnabledSet = LinkedHashSet<Purpose>()
    // For an empty array, 0..length-1 is an empty range, so an empty list gives an empty set.
    for (i in 0..purposeEnabledArray.length() - 1) {
        // An id for which findPurpose returns null is skipped without error.
        vendorRepository.findPurpose(purposeEnabledArray.getString(i))?.let { purpose ->
            purposeEnabledSet.add(purpose)
        }
    }

    // Disabled purposes
    val purposeDisabledArray = allPurposes.getJSONArray("disabled")
    val purposeDisabledSet = LinkedHashSet<Purpose>()
    for (i in 0..purposeDisabledArray.length() - 1) {
        vendorRepository.findPurpose(purposeDisabledArray.getString(i))?.let { purpose ->
            purposeDisabledSet.add(purpose)
        }
    }

    // Purposes with legitimate interests
    val purposesLegitimateInterests = LinkedHashSet<Purpose>()
    val purposesLegitimateInterestsDisabled = LinkedHashSet<Purpose>()
    // The purposes_li block is optional. Without it, both legitimate-interest purpose sets stay
    // empty and only an info log is written; when it is present, both its enabled and disabled
    // arrays are required.
    if (json.has("purposes_li")) {
        val allPurposesLegitimateInterests = json.getJSONObject("purposes_li")
        // Legitimate interests enabled purposes
        val legitimateInterestsPurposesArray = allPurposesLegitimateInterests.getJSONArray("enabled")
        for (i in 0..legitimateInterestsPurposesArray.length() - 1) {
            vendorRepository.findPurpose(legitimateInterestsPurposesArray.getString(i))?.let { purpose ->
                purposesLegitimateInterests.add(purpose)
            }
        }
        // Legitimate interests disabled purposes
        val legitimateInterestsPurposesDisabledArray = allPurposesLegitimateInterests.getJSONArray("disabled")
        for (i in 0..legitimateInterestsPurposesDisabledArray.length() - 1) {
            vendorRepository.findPurpose(legitimateInterestsPurposesDisabledArray.getString(i))?.let { purpose ->
                purposesLegitimateInterestsDisabled.add(purpose)
            }
        }
    } else {
        Log.i("Didomi - purposes_li array not found in JSON!")
    }

    // Parse vendors
    val allVendors = json.getJSONObject("vendors")


    // Enabled vendors
    val vendorEnabledArray = allVendors.getJSONArray("enabled")
    val vendorEnabledSet = LinkedHashSet<Vendor>()
    for (i in 0..vendorEnabledArray.length() - 1) {
        // An id for which findVendor returns null is dropped, as with purposes; both the enabled
        // and disabled vendor arrays are required.
        vendorRepository.findVendor(vendorEnabledArray.getString(i))?.let { vendor ->
            vendorEnabledSet.add(vendor)
        }
    }

    // Disabled vendors
    val vendorDisabledArray = allVendors.getJSONArray("disabled")
    val vendorDisabledSet = LinkedHashSet<Vendor>()
    for (i in 0..vendorDisabledArray.length() - 1) {
        vendorRepository.findVendor(vendorDisabledArray.getString(i))?.let { vendor ->
            vendorDisabledSet.add(vendor)
        }
    }

    // Legitimate interests vendors
    val legitimateInterestsVendors = LinkedHashSet<Vendor>()
    val legitimateInterestsVendorsDisabled = LinkedHashSet<Vendor>()
    // vendors_li follows the same optional rule as purposes_li.
    if (json.has("vendors_li")) {
        val allVendorsLegitimateInterests = json.getJSONObject("vendors_li")

        // Legitimate interests enabled vendors
        val legitimateInterestsVendorEnabledArray = allVendorsLegitimateInterests.getJSONArray("enabled")
        for (i in 0..legitimateInterestsVendorEnabledArray.length() - 1) {
            vendorRepository.findVendor(legitimateInterestsVendorEnabledArray.getString(i))?.let { vendor ->
                legitimateInterestsVendors.add(vendor)
            }
        }
        // Legitimate interests disabled vendors
        val legitimateInterestsVendorDisabledArray = allVendorsLegitimateInterests.getJSONArray("disabled")
        for (i in 0..legitimateInterestsVendorDisabledArray.length() - 1) {
            vendorRepository.findVendor(legitimateInterestsVendorDisabledArray.getString(i))?.let { vendor ->
                legitimateInterestsVendorsDisabled.add(vendor)
            }
        }
    } else {
        Log.i("Didomi - vendors_li array not found in JSON!")
    }

    // Parse the TCF version
    val tcfVersion = if (json.has("tcf_version")) {
        try {
            val version = json.getInt("tcf_version")
            if (version == 2 || version == 1) version else 1
        } catch (e: Exception) {
            Log.e("Invalid tcf_version in token. Defaulting to 1.")
            1
        }
    } else {
        1 // Default to v1 if not specified
    }

    // Falls back to the current time if parsing yielded null; the same applies to updatedDate
    // below.
    if (createdDate == null) {
        createdDate = Calendar.getInstance().time
    }

    if (updatedDate == null) {
        updatedDate = Calendar.getInstance().time
    }

    // Create and return the ConsentToken
    val consentToken = ConsentToken(
        dateCreated = createdDate,
        dateUpdated = updatedDate,
        dateSync = syncDate,
        tcfVersion = tcfVersion,
    )
    // The token is created with dates and version only; applyConsentChanges then applies all eight
    // sets to it before it is returned.
    applyConsentChanges(
        token = consentToken,
        purposesEnabled = purposeEnabledSet,
        purposesDisabled = purposeDisabledSet,
        purposesLegitimateInterestEnabled = purposesLegitimateInterests,
        purposesLegitimateInterestDisabled = purposesLegitimateInterestsDisabled,
        vendorsEnabled = vendorEnabledSet,
        vendorsDisabled = vendorDisabledSet,
        vendorsLegitimateInterestEnabled = legitimateInterestsVendors,
        vendorsLegitimateInterestDisabled = legitimateInterestsVendorsDisabled,
    )

    return consentToken
}
