/*
 * Shared base for vendor disclosure view models: the constructor's dependencies stay public for
 * subclasses, and two observable fields carry the screen state.
 */
package app.vendor.disclosure

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.apievents.ApiEventsRepository
import app.consent.ConsentConfigLoader
import app.consent.LocaleConfigurator
import app.consent.LocalizedTextManager
import app.consent.UserChoicesInfoProvider
import app.consent.VendorRepository
import app.events.EventBus
import io.didomi.sdk.Vendor

/**
 * The vendor screens' shared state: the vendor being looked at, and whether its device storage disclosures have
 * been loaded.
 */
internal open class BaseDisclosureViewModel(
    val apiEventsRepository: ApiEventsRepository,
    val configurationRepository: ConsentConfigLoader,
    val eventsRepository: EventBus,
    val baseLanguagesHelper: LocalizedTextManager,
    val resourcesHelper: LocaleConfigurator,
    val baseUserChoicesInfoProvider: UserChoicesInfoProvider,
    val baseVendorRepository: VendorRepository
) : ViewModel() {
    @JvmField
    val selectedVendor = MutableLiveData<Vendor?>()

    /**
     * Also starts unset, so its value reads as null, not false, until something is posted.
     */
    @JvmField
    val loaded = MutableLiveData<Boolean>()
}
