/*
 * Builds a detailed, bulleted description of one storage disclosure by overriding the base view
 * model's text builders. It also lists purposes as sorted translated names instead of the base
 * list format.
 */
package app.vendor.disclosure

import app.consent.ConsentConfigLoader
import app.consent.LocaleConfigurator
import app.consent.LocalizedTextManager
import app.consent.VendorRepository
import io.didomi.sdk.models.DeviceStorageDisclosure

internal class DeviceStorageDetailsViewModel(
    configurationRepository: ConsentConfigLoader,
    @JvmField val languagesHelper: LocalizedTextManager,
    resourcesHelper: LocaleConfigurator,
    vendorRepository: VendorRepository,
) : DeviceStorageViewModel(configurationRepository, languagesHelper, resourcesHelper, vendorRepository) {
    override fun buildDescription(disclosure: DeviceStorageDisclosure): String {
        // Returns null for a null or empty value, so that row is later removed by filterNotNull.
        fun row(label: String, value: CharSequence?): String? =
            value?.takeIf { it.isNotEmpty() }?.let { "• $label: $it" }

        // Rows follow the order name, type, domain, expiration, purposes, and are joined with
        // newlines.
        return buildList {
            disclosure.identifier.takeUnless { it.isNullOrEmpty() }?.let {
                add(row(
                    languagesHelper.translate("name"),
                    it
                ))
            }
            // The type row's value comes from formatType, which is null for any type other than
            // web, app or cookie, so that row is dropped.
            disclosure.type.takeIf { !it.isNullOrEmpty() }.let {
                add(row(
                    languagesHelper.translate("type"),
                    formatType(disclosure)
                ))
            }
            disclosure.domain.takeUnless { it.isNullOrEmpty() }?.let {
                add(row(
                    languagesHelper.translate("domain"),
                    it
                ))
            }
            // The expiration row is kept even when its text is empty
            formatExpiration(disclosure)?.let {
                add("• ${languagesHelper.translate("expiration")}: $it")
            }
            describePurposes(disclosure).takeIf { it.isNotEmpty() }?.let {
                add(row(
                    languagesHelper.translate("used_for_purposes"),
                    it
                ))
            }
        }.filterNotNull().joinToString(separator = "\n")
    }

    /**
     * Translated purpose names are sorted alphabetically and joined with ", ". For example,
     * translations "Storage" and "Ads" give "Ads, Storage".
     */
    override fun describePurposes(disclosure: DeviceStorageDisclosure): String {
        val purposesList = resolvePurposes(disclosure)
        return purposesList
            .map { languagesHelper.translate(it.getTranslationKeyForName()) }
            .sorted().joinToString(", ")
    }
}
