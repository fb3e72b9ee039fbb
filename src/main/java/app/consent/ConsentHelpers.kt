package app.consent

import android.content.Context
import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import io.didomi.sdk.ConsentStatus
import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/*
 * Helpers over the consent token and the configuration, shared by the consent classes.
 */

fun ConsentToken.enabledPurposeIds(): Set<String> = enabledPurposes.keys.toSet()

fun ConsentToken.disabledPurposeIds(): Set<String> = disabledPurposes.keys.toSet()

fun ConsentToken.enabledLegIntPurposeIds(): Set<String> = enabledLegitimatePurposes.keys.toSet()

fun ConsentToken.disabledLegIntPurposeIds(): Set<String> = disabledLegitimatePurposes.keys.toSet()

fun ConsentToken.enabledVendorIds(): Set<String> = enabledVendors.keys.toSet()

fun ConsentToken.disabledVendorIds(): Set<String> = disabledVendors.keys.toSet()

fun ConsentToken.enabledLegIntVendorIds(): Set<String> = enabledLegitimateVendors.keys.toSet()

fun ConsentToken.disabledLegIntVendorIds(): Set<String> = disabledLegitimateVendors.keys.toSet()

fun Set<Purpose>.purposeIds(): Set<String> = mapTo(LinkedHashSet()) { it.id }

fun vendorIds(vendors: Set<Vendor>?): List<String> = vendors.orEmpty().map { it.id }

/**
 * Moves each given purpose and vendor to the enabled or disabled side of the token, for consent and for
 * legitimate interest. A null set changes nothing. Returns whether the token changed.
 */
fun applyConsentChanges(
    token: ConsentToken,
    purposesEnabled: Set<Purpose>?,
    purposesDisabled: Set<Purpose>?,
    purposesLegitimateInterestEnabled: Set<Purpose>?,
    purposesLegitimateInterestDisabled: Set<Purpose>?,
    vendorsEnabled: Set<Vendor>?,
    vendorsDisabled: Set<Vendor>?,
    vendorsLegitimateInterestEnabled: Set<Vendor>?,
    vendorsLegitimateInterestDisabled: Set<Vendor>?
): Boolean {
    var changed = false
    fun <T> move(items: Set<T>?, id: (T) -> String, to: MutableMap<String, T>, from: MutableMap<String, T>) {
        items?.forEach { item ->
            val key = id(item)
            if (from.remove(key) != null) changed = true
            if (to.put(key, item) == null) changed = true
        }
    }
    move(purposesEnabled, Purpose::getId, token.enabledPurposes, token.disabledPurposes)
    move(purposesDisabled, Purpose::getId, token.disabledPurposes, token.enabledPurposes)
    move(purposesLegitimateInterestEnabled, Purpose::getId, token.enabledLegitimatePurposes, token.disabledLegitimatePurposes)
    move(purposesLegitimateInterestDisabled, Purpose::getId, token.disabledLegitimatePurposes, token.enabledLegitimatePurposes)
    move(vendorsEnabled, Vendor::getId, token.enabledVendors, token.disabledVendors)
    move(vendorsDisabled, Vendor::getId, token.disabledVendors, token.enabledVendors)
    move(vendorsLegitimateInterestEnabled, Vendor::getId, token.enabledLegitimateVendors, token.disabledLegitimateVendors)
    move(vendorsLegitimateInterestDisabled, Vendor::getId, token.disabledLegitimateVendors, token.enabledLegitimateVendors)
    return changed
}

/**
 * The stored form of the token, read back by parseConsentToken.
 */
@Throws(JSONException::class)
fun tokenToJson(token: ConsentToken): JSONObject {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    fun choices(enabled: Collection<String>, disabled: Collection<String>) =
        JSONObject().put("enabled", JSONArray(enabled)).put("disabled", JSONArray(disabled))
    return JSONObject().apply {
        put("created", dateFormat.format(token.created))
        put("updated", dateFormat.format(token.updated))
        token.lastSyncDate?.let { put("sync", dateFormat.format(it)) }
        put("purposes", choices(token.enabledPurposes.keys, token.disabledPurposes.keys))
        put("purposes_li", choices(token.enabledLegitimatePurposes.keys, token.disabledLegitimatePurposes.keys))
        put("vendors", choices(token.enabledVendors.keys, token.disabledVendors.keys))
        put("vendors_li", choices(token.enabledLegitimateVendors.keys, token.disabledLegitimateVendors.keys))
        put("tcf_version", token.tcfVersion)
    }
}

fun vendorConsentStatus(token: ConsentToken, vendorId: String): ConsentStatus = when {
    token.enabledVendors.containsKey(vendorId) -> ConsentStatus.ENABLE
    token.disabledVendors.containsKey(vendorId) -> ConsentStatus.DISABLE
    else -> ConsentStatus.UNKNOWN
}

fun vendorLegIntStatus(token: ConsentToken, vendorId: String): ConsentStatus = when {
    token.enabledLegitimateVendors.containsKey(vendorId) -> ConsentStatus.ENABLE
    token.disabledLegitimateVendors.containsKey(vendorId) -> ConsentStatus.DISABLE
    else -> ConsentStatus.UNKNOWN
}

/**
 * The vendor with that id, or the one whose IAB id it is.
 */
fun vendorById(vendors: Map<String, Vendor>, id: String): Vendor? =
    vendors[id] ?: vendors.values.firstOrNull { it.iabId == id }

fun String.parseLongOrDefault(default: Long): Long = toLongOrNull() ?: default

/**
 * IAB purpose ids ("1") become the master configuration's purpose ids ("cookies"); unknown ids stay as they are.
 */
fun normalizeIds(masterConfig: MasterConfig, ids: Set<String>?): MutableSet<String> =
    ids.orEmpty().mapTo(LinkedHashSet()) { id ->
        masterConfig.purposes.firstOrNull { it.iabId == id }?.id ?: id
    }

fun readAssetFile(context: Context, fileName: String): String =
    context.assets.open(fileName).bufferedReader().use { it.readText() }

/**
 * Describes a row to accessibility services: its label, then its state, then its position in the list (index, from
 * 0) as "n of m" within the parent RecyclerView. As with ListItem2's rows, each set bit of [defaults] drops the
 * argument of that rank (1 stateDescription, 2 roleDescription, 3 index) for its default, none.
 */
fun setAccessibilityInfo(view: View, label: String?, stateDescription: String?, roleDescription: Int, index: Int?, defaults: Int) {
    val state = stateDescription.takeIf { defaults and 2 == 0 }
    val role = roleDescription.takeIf { defaults and 4 == 0 && it != 0 }?.let { view.context.getString(it) }
    val position = index.takeIf { defaults and 8 == 0 }
    view.contentDescription = listOfNotNull(label, state, role).filter { it.isNotBlank() }.joinToString(", ")
    ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            if (position != null) {
                info.setCollectionItemInfo(
                    AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(position, 1, 0, 1, false, false)
                )
            }
        }
    })
}
