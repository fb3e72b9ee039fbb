/*
 * Holds one vendor's storage disclosures, the selected entry and theme-derived values, and turns a
 * disclosure into display text. The disclosures field must be set before any accessor reads it.
 * The formatting helpers translate through languagesHelper, and subclasses override
 * buildDescription and describePurposes to change the output.
 */
package app.vendor.disclosure

import androidx.lifecycle.ViewModel
import app.consent.ConsentConfigLoader
import app.consent.DurationFormatter
import app.consent.ListFormatter
import app.consent.LocaleConfigurator
import app.consent.LocalizedTextManager
import app.consent.ThemeStyles
import app.consent.VendorRepository
import io.didomi.sdk.Didomi
import io.didomi.sdk.Purpose
import io.didomi.sdk.models.DeviceStorageDisclosure
import io.didomi.sdk.models.DeviceStorageDisclosures

internal open class DeviceStorageViewModel(
    private val configurationRepository: ConsentConfigLoader,
    private val languagesHelper: LocalizedTextManager,
    private val resourcesHelper: LocaleConfigurator,
    private val vendorRepository: VendorRepository,
) : ViewModel() {

    /**
     * Lazy, so appConfig is read on first use of strings, icons or styles, not at construction.
     */
    private val configuration by lazy { configurationRepository.appConfig.theme }
    val strings by lazy { ThemeStyles.textColor(configuration) }
    val icons by lazy { ThemeStyles.iconTint(configuration) }
    val styles by lazy { ThemeStyles.toggleBackground(resourcesHelper, configuration, null) }
    /**
     * Read once when the view model is created.
     */
    val logoResourceId = Didomi.getInstance().logoResourceId

    @get:JvmName("getDisclosuresFile")
    lateinit var disclosures: DeviceStorageDisclosures
    @JvmField
    var selectedIndex = 0
    @JvmField
    var selectedDisclosure: DeviceStorageDisclosure? = null

    /**
     * The name of the vendor whose disclosures these are.
     */
    @JvmField
    var vendorName: String? = null

    /**
     * Throws UninitializedPropertyAccessException if disclosures has not been assigned yet.
     */
    fun getDisclosures(): List<DeviceStorageDisclosure>? = disclosures.disclosures
    fun getDisclosureAt(index: Int): DeviceStorageDisclosure? = disclosures.disclosures?.getOrNull(index)

    /**
     * An out-of-range index still updates selectedIndex, but it leaves selectedDisclosure null.
     */
    fun selectDisclosure(index: Int) {
        selectedDisclosure = getDisclosureAt(index)
        selectedIndex = index
    }

    /**
     * Joins with the default ", " separator. For example, a domain "a.com" and maxAgeSeconds 0
     * give just "a.com", because a non-positive age is skipped.
     */
    open fun buildDescription(disclosure: DeviceStorageDisclosure): String {
        return buildList {
            disclosure.domain.takeUnless { it.isNullOrEmpty() }?.let { add(it) }
            disclosure.maxAgeSeconds?.takeIf { it > 0 }?.let {
                add(
                    DurationFormatter.format(
                        languagesHelper,
                        it.toLong()
                    )
                )
            }
        }.joinToString()
    }

    var disclosuresText: String? = null

    fun formatExpiration(disclosure: DeviceStorageDisclosure): String? {
        // A missing, zero or negative maxAgeSeconds means no expiration text.
        val seconds = disclosure.maxAgeSeconds?.takeIf { it > 0 } ?: return null
        val duration = DurationFormatter.humanize(languagesHelper, seconds.toLong())
        return languagesHelper.translate(
            key = "period_after_data_is_stored",
            macros = mapOf("{humanizedStorageDuration}" to duration),
        )
    }

    open fun describePurposes(disclosure: DeviceStorageDisclosure): String {
        val purposesList = resolvePurposes(disclosure)
        return ListFormatter.format(languagesHelper, purposesList)
    }

    /**
     * Each IAB id is compared as a string against the repository purposes' iabId, and ids with no
     * match are dropped. The resolved internal purposes follow them, with duplicate ids removed by
     * toSet.
     */
    fun resolvePurposes(disclosure: DeviceStorageDisclosure): List<Purpose> {
        val purposesList = disclosure.purposes.orEmpty().mapNotNull { iabId ->
            vendorRepository.purposes.values.find { it.iabId == iabId.toString() }
        }.toList()
        val internalPurposes = disclosure.didomiPurposes
            ?.let { vendorRepository.purposesFor(it.toSet()) }.orEmpty()
        return purposesList + internalPurposes
    }

    /**
     * A null or unrecognized type returns null without translating.
     */
    fun formatType(disclosure: DeviceStorageDisclosure): String? {
        val key = when (disclosure.type) {
            TYPE_WEB -> "web_storage"
            TYPE_APP -> "app_storage"
            TYPE_COOKIE -> "cookie_storage"
            else -> return null
        }
        return languagesHelper.translate(key)
    }

    companion object {
        const val TYPE_WEB = "web"
        const val TYPE_APP = "app"
        const val TYPE_COOKIE = "cookie"
    }
}
