package app.consent

import app.consent.ConsentUtils.isEnabledFlagged
import app.consent.ConsentUtils.prefixCustomVendorIds
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor

/**
 * The purposes and vendors the consent is asked for, built once from the loaded configuration: the master
 * configuration's purposes and the app's custom purposes; the IAB vendors the app includes, the Didomi vendors it
 * names and its custom vendors. "Required" means used by the app's vendors.
 */
internal class VendorRepository(
    private val configurationRepository: ConsentConfigLoader,
    private val languagesHelper: LocalizedTextManager
) {
    private val vendorList: VendorList? = try {
        if (configurationRepository.appConfig.app.vendors.iab.isEnabledFlagged) configurationRepository.vendorList else null
    } catch (e: IllegalStateException) {
        null
    }

    /**
     * Every known purpose by id.
     */
    val purposes: Map<String, Purpose> = LinkedHashMap<String, Purpose>().apply {
        configurationRepository.masterConfig.purposes.forEach { put(it.id, it) }
        configurationRepository.appConfig.app.customPurposes.forEach { custom ->
            val name = languagesHelper.getLocalizedText(custom.name).ifEmpty { custom.id }
            val description = languagesHelper.getLocalizedText(custom.description)
            put(custom.id, Purpose(custom.id, null, name, description, description, false))
        }
    }

    /**
     * The vendors the app works with.
     */
    @JvmField
    val requiredVendors: Set<Vendor> = LinkedHashSet<Vendor>().apply {
        val configuredVendors = configurationRepository.appConfig.app.vendors
        val iab = configuredVendors.iab
        vendorList?.vendors?.values?.forEach { vendor ->
            val listed = if (iab.isAll) !iab.exclude.contains(vendor.id) else iab.include.contains(vendor.id)
            if (listed) add(vendor)
        }
        configurationRepository.masterConfig.vendors.forEach { vendor ->
            if (configuredVendors.didomi.contains(vendor.id)) {
                vendor.namespace = "didomi"
                add(vendor)
            }
        }
        addAll(configuredVendors.prefixCustomVendorIds())
    }

    /**
     * Every known vendor by id: the whole IAB vendor list and the app's vendors.
     */
    @JvmField
    val vendors: Map<String, Vendor> = LinkedHashMap<String, Vendor>().apply {
        vendorList?.vendors?.values?.forEach { put(it.id, it) }
        requiredVendors.forEach { put(it.id, it) }
    }

    val requiredPurposesConsent: Set<Purpose> =
        purposesFor(requiredVendors.flatMapTo(LinkedHashSet()) { it.purposeIds })
            .onEach { it.isConsentNotEssential = true }

    val requiredPurposesLegInt: Set<Purpose> =
        purposesFor(requiredVendors.flatMapTo(LinkedHashSet()) { it.legIntPurposeIds })
            .onEach { it.isLegitimateInterest = true }

    val requiredPurposes: Set<Purpose> = requiredPurposesConsent + requiredPurposesLegInt

    val requiredVendorsConsent: Set<Vendor> = requiredVendors.filterTo(LinkedHashSet()) { it.purposeIds.isNotEmpty() }

    val requiredVendorsLegInt: Set<Vendor> = requiredVendors.filterTo(LinkedHashSet()) { it.legIntPurposeIds.isNotEmpty() }

    /**
     * The special purposes and features of the IAB vendor list, when the app works with IAB vendors.
     */
    val requiredAdditionalDataProcessing: Set<DataProcessing> = LinkedHashSet<DataProcessing>().apply {
        if (requiredVendors.any { it.isIABVendor }) {
            vendorList?.specialPurposes?.values?.forEach { add(DataProcessing(it.id, it.name, it.descriptionLegal ?: "")) }
            vendorList?.features?.values?.forEach { add(DataProcessing(it.id, it.name, it.descriptionLegal ?: "")) }
        }
    }

    /**
     * The vendor's additional data processing: the special purposes and features it declares in the IAB vendor list.
     */
    fun getDataProcessing(vendor: Vendor): Set<DataProcessing> = LinkedHashSet<DataProcessing>().apply {
        vendorList?.specialPurposes?.values?.filter { it.id in vendor.specialPurposeIds }
            ?.forEach { add(DataProcessing(it.id, it.name, it.descriptionLegal ?: "")) }
        vendorList?.features?.values?.filter { it.id in vendor.featureIds }
            ?.forEach { add(DataProcessing(it.id, it.name, it.descriptionLegal ?: "")) }
    }

    /**
     * The purposes the vendor requires (its essential purposes).
     */
    fun getVendorPurposes(vendor: Vendor): Set<Purpose> = purposesFor(vendor.essentialPurposeIds)

    private val resolvedRestrictions by lazy {
        val list = vendorList ?: return@lazy emptyList()
        PublisherRestrictionMapper(
            configurationRepository.appConfig.app.vendors.iab.restrictions,
            list,
            purposes,
            requiredVendors
        ).restrictions
    }

    fun getPublisherRestrictions(): List<PublisherRestriction> = resolvedRestrictions

    fun purposesFor(ids: Set<String>?): Set<Purpose> = ids.orEmpty().mapNotNullTo(LinkedHashSet()) { purposes[it] }

    fun vendorsFor(ids: Set<String>?): Set<Vendor> = ids.orEmpty().mapNotNullTo(LinkedHashSet()) { findVendor(it) }

    fun findPurpose(id: String): Purpose? = purposes[id]

    fun findVendor(id: String): Vendor? = vendorById(vendors, id)
}
