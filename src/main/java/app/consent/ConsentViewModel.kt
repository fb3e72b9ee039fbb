/*
 * Backs the consent preferences screen: it reads theme, text and purpose configuration from the
 * injected repositories and keeps the user's purpose and vendor choices, in both consent and
 * legitimate-interest form, in the sets held by userChoicesInfoProvider. A screen usually calls
 * loadConsentToken or initialize to seed those sets, then getSortedPurposes or buildListItems to
 * build the list rows. User actions go through acceptPurpose, rejectPurpose, applyCategoryChoice
 * and the bulk-action helpers, which move purposes between the enabled and disabled sets and
 * dispatch click events. savePreferences then adds the required vendors and hands every set to
 * consentRepository.updateConsent. Selection state for the detail view is published through
 * MutableLiveData fields.
 */
package app.consent

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.apievents.ApiEventsRepository
import app.events.EventBus
import io.didomi.sdk.Didomi
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import io.didomi.sdk.apiEvents.ApiEventType
import io.didomi.sdk.events.Event
import io.didomi.sdk.events.PreferencesClickCategoryAgreeEvent
import io.didomi.sdk.events.PreferencesClickCategoryDisagreeEvent
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.purpose.common.model.PurposeCategory

/**
 * The enabled and disabled purpose and vendor sets live in userChoicesInfoProvider rather than in
 * this class, so every mutation here is seen by anything else sharing that provider. Subclasses
 * can override getEssentialLabel, updatePurposes, savePreferences, resetAll, initialize and
 * onCategoriesLoaded.
 */
@Suppress("TooManyFunctions")
internal open class ConsentViewModel(
    internal val apiEventsRepository: ApiEventsRepository,
    internal val configurationRepository: ConsentConfigLoader,
    internal val consentRepository: ConsentStateManager,
    internal val contextHelper: ContextHelper,
    internal val eventsRepository: EventBus,
    internal val languagesHelper: LocalizedTextManager,
    internal val resourcesHelper: LocaleConfigurator,
    internal val userChoicesInfoProvider: UserChoicesInfoProvider,
    internal val uiProvider: UiProvider,
    internal val vendorRepository: VendorRepository
) : ViewModel() {

    /**
     * Read only by shouldShowBanner here; once set to true, the banner stays hidden for the life
     * of this view model.
     */
    internal var isBannerDismissed = false
    /**
     * Recomputed by each getSortedPurposes call that finds categories. When it is false, list
     * items get the icon value -1 instead of a resolved resource id.
     */
    internal var hasCategoryIcons = false
    internal var currentSelection: PurposeSelection? = null
    internal var previousSelection: PurposeSelection? = null
    /**
     * Starts as a mutable copy of the repository's required purposes and is replaced wholesale by
     * updatePurposes. All "active purpose" checks and the non-leg-int counts use this set.
     */
    internal var purposes = vendorRepository.requiredPurposes.toMutableSet()
    /**
     * Computed once at construction and used only by findCategoryById; getSortedPurposes and
     * buildListItems filter the configuration again on each call.
     */
    internal var purposeCategories = with(ConsentUtils) {
        configurationRepository.appConfig.preferences.filterPurposeCategories()
    }

    internal open fun getEssentialLabel(): String =
        languagesHelper.getResourceText("essential_purpose_label", TextCase.UPPER_CASE)

    /**
     * Taken as is in both modes, unlike the two leg-int fields below.
     */
    internal val requiredPurposesConsent = vendorRepository.requiredPurposesConsent
    /**
     * Empty when leg-int is disabled. As a result, enableLegIntPurpose and rejectLegIntPurpose do
     * nothing in that mode, and the leg-int sizes used in comparisons are 0.
     */
    internal val requiredPurposesLegInt = if (configurationRepository.isLegIntEnabled()) {
        vendorRepository.requiredPurposesLegInt.toSet()
    } else {
        emptySet()
    }
    internal val requiredLegIntVendors = if (configurationRepository.isLegIntEnabled()) {
        vendorRepository.requiredVendorsLegInt
    } else {
        emptySet()
    }

    /**
     * Written with .value by setSelectedPurpose and clearSelection, so LiveData requires those
     * calls to run on the main thread.
     */
    internal val selectedPurpose: MutableLiveData<Purpose?> = MutableLiveData()
    internal val selectedCategory: MutableLiveData<PurposeCategory?> = MutableLiveData()

    /**
     * The theme is read once on first use; later configuration changes are not picked up by this
     * or the lazy colors that depend on it.
     */
    private val theme: ConfigurationData.Theme by lazy {
        configurationRepository.appConfig.theme
    }

    /**
     * Mirrors the disable-buttons-until-scroll preference and is one input of shouldShowBanner.
     */
    internal val showBanner: Boolean by lazy {
        configurationRepository.appConfig.preferences.isDisableButtonsUntilScroll
    }

    /**
     * parseColor runs only when a background color is configured, and the result is cached after
     * the first read.
     */
    internal val primaryColor: Int by lazy {
        val colorString = theme.buttons.regularButtons.backgroundColor
        if (colorString != null) {
            parseColor(colorString)
        } else {
            Color.alpha(1)
        }
    }

    /**
     * A missing text color is replaced by the black hex string before parsing, so this always goes
     * through parseColor.
     */
    internal val textColor: Int by lazy {
        val colorString = theme.buttons.regularButtons.textColor ?: "#000000"
        parseColor(colorString)
    }

    internal val buttonColor: Int by lazy {
        ThemeStyles.buttonColor(theme)
    }

    internal val logoSize: Int by lazy {
        ThemeStyles.logoSize(theme)
    }

    internal val toggleDrawable: GradientDrawable by lazy {
        ThemeStyles.toggleDrawable(resourcesHelper, theme, primaryColor)
    }

    internal val toggleBackground: Drawable? by lazy {
        ThemeStyles.toggleBackground(resourcesHelper, theme, buttonColor)
    }

    internal val iconTint: Int? by lazy {
        ThemeStyles.iconTint(theme)
    }

    /**
     * A blank or malformed link color still yields a color here, namely the parseColor fallback,
     * so check hasLinkColor to know whether it came from the configuration.
     */
    internal val accentColor: Int by lazy {
        parseColor(theme.linkColor)
    }

    internal val hasLinkColor: Boolean by lazy {
        val color = theme.linkColor
        color.isNotBlank()
    }

    /**
     * Holds the consent state from getPurposeState (0, 1 or 2), set by updateSelectedPurpose and
     * cleared by clearSelection.
     */
    internal val selectedIconState: MutableLiveData<Int?> = MutableLiveData()
    /**
     * Holds 0 when the selected purpose is in the disabled leg-int set and 2 otherwise, as set by
     * updateSelectedPurpose.
     */
    internal val selectedSwitchState: MutableLiveData<Int?> = MutableLiveData()
    internal val selectedPositionState: MutableLiveData<Int?> = MutableLiveData()

    internal val canClose: Boolean by lazy {
        configurationRepository.appConfig.preferences.isCanCloseWhenConsentIsMissing
    }

    internal val isConsentFlowEnabled: Boolean by lazy {
        configurationRepository.appConfig.preferences.isShowWhenConsentIsMissing
    }

    /**
     * True only when consent is missing and closing is not allowed. For example, showWhenMissing =
     * true and canClose = false gives true, while any other combination gives false.
     */
    internal val shouldHideBulkActions: Boolean by lazy {
        val preferences = configurationRepository.appConfig.preferences
        preferences.isShowWhenConsentIsMissing && !preferences.isCanCloseWhenConsentIsMissing
    }

    /**
     * Read from the SDK singleton during construction, so the SDK instance must be obtainable
     * before this view model is created.
     */
    internal val logoResourceId: Int = Didomi.getInstance().logoResourceId

    // Expands #rgb to #rrggbb and falls back to the default color when the string is not a valid color
    private fun parseColor(colorString: String): Int {
        // Example: "#a1F" matches the three-digit pattern and becomes "#aa11FF", and "#12ab9C"
        // passes unchanged. Anything else, including "", an 8-digit value or a missing "#", is
        // replaced by the fallback hex before parsing.
        val normalizedColor = when {
            Regex("#[0-9a-f][0-9a-f][0-9a-f]", RegexOption.IGNORE_CASE).matches(colorString) ->
                Regex("#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])").replace(colorString, "#\$1\$1\$2\$2\$3\$3")
            Regex("#[0-9a-f]{6}", RegexOption.IGNORE_CASE).matches(colorString) -> colorString
            else -> "#05687b"
        }
        // Color.parseColor throws on strings it cannot parse. The failure is logged with the
        // original input and the same fallback hex is parsed instead.
        return try {
            Color.parseColor(normalizedColor)
        } catch (e: Exception) {
            Log.e("Error parsing color $colorString")
            Color.parseColor("#05687b")
        }
    }

    internal fun getAgreeToAllLabel(): String =
        languagesHelper.translateWithMacros(
            configurationRepository.appConfig.preferences.content.agreeToAll,
            "agree_to_all_5b7ca45d"
        )

    /**
     * With leg-int enabled, only consent-based required vendors are returned; otherwise every
     * required vendor is returned. applyRequiredVendors, enableRequiredVendors and
     * loadVendorConsentStatus all iterate this set.
     */
    internal fun getConsentVendors(): Set<Vendor> =
        if (configurationRepository.isLegIntEnabled()) vendorRepository.requiredVendorsConsent
        else vendorRepository.requiredVendors

    /**
     * Outside leg-int mode every purpose is changeable; in leg-int mode only purposes flagged
     * isConsentNotEssential are.
     */
    internal fun canChangeConsent(purpose: Purpose) =
        !isConsentMode() || purpose.isConsentNotEssential

    /**
     * Always false when leg-int is disabled, so leg-int branches in accept and reject are skipped.
     */
    internal fun isLegIntConfigurable(purpose: Purpose) =
        isConsentMode() && purpose.isLegitimateInterest

    /**
     * Produces one entry per item, keyed by the item itself; items that are equal collapse into a
     * single entry.
     */
    internal fun buildDataProcessingTranslations(dataProcessing: Collection<DataProcessing>): Map<DataProcessing, String> =
        dataProcessing.associateWithTo(HashMap()) { languagesHelper.getResourceText(it.getKey()) }

    /**
     * Returns a new list; the input set is left unchanged.
     */
    internal fun sortDataProcessing(
        dataProcessing: Set<DataProcessing>,
        dataProcessingTranslations: Map<DataProcessing, String>
    ): List<DataProcessing> =
        dataProcessing.sortedWith(DataProcessingComparator(dataProcessingTranslations))

    /**
     * Overwrites any unsaved in-memory consent choices. Enabled and disabled purposes are re-read
     * from the stored token and limited to the new purpose set, so token entries for purposes not
     * in it are dropped.
     */
    internal open fun updatePurposes(purposes: Set<Purpose>): List<Purpose> {
        this.purposes = purposes.toMutableSet()
        val enabledPurposes = this.consentRepository.consentToken.enabledPurposes.values.toSet()
        userChoicesInfoProvider.enabledPurposes = filterActivePurposes(enabledPurposes).toMutableSet()
        val disabledPurposes = this.consentRepository.consentToken.disabledPurposes.values.toSet()
        userChoicesInfoProvider.disabledPurposes = filterActivePurposes(disabledPurposes).toMutableSet()
        return getSortedPurposes()
    }

    /**
     * Searches the category list computed at construction, not a freshly filtered one.
     */
    internal fun findCategoryById(id: String): PurposeCategory? =
        purposeCategories.find { category -> category.id == id }

    /**
     * Depends on selectedPurpose, so the label follows whatever purpose is currently selected.
     */
    internal fun getOptInLabel(): String =
        if (isSpecialFeatureSelected()) {
            languagesHelper.translate("opt_in")
        } else {
            languagesHelper.translate("consent")
        }

    /**
     * && binds tighter than ||, so this is true when preferences are always shown, or when consent
     * is missing and showWhenMissing is set. For example, shouldDisplayPreferences = false,
     * consentMissing = true and showWhenMissing = true gives true.
     */
    internal fun isPreferencesDisplayEnabled(consentMissing: Boolean): Boolean {
        val appConfig = configurationRepository.appConfig
        return appConfig.app.shouldDisplayPreferences ||
                consentMissing && appConfig.preferences.isShowWhenConsentIsMissing
    }

    /**
     * If the SDK is not ready, the stack trace is printed and nothing else happens.
     */
    internal fun hideNotice() {
        try {
            Didomi.getInstance().hideNotice()
        } catch (ex: DidomiNotReadyException) {
            ex.printStackTrace()
        }
    }

    internal fun hidePreferences() {
        try {
            Didomi.getInstance().hidePreferences()
        } catch (ex: DidomiNotReadyException) {
            ex.printStackTrace()
        }
    }

    /**
     * Skipped entirely when the consent flow is enabled. Otherwise the event is enqueued at most
     * once per type, because the type is recorded in sentUiEventTypes right after enqueueing.
     */
    internal fun trackPurposesShown() {
        if (isConsentFlowEnabled) return
        val type = ApiEventType.UI_ACTION_SHOWN_PURPOSES
        if (!apiEventsRepository.sentUiEventTypes.contains(type)) {
            apiEventsRepository.enqueueEvent(apiEventsRepository.apiEventsFactory.createEvent(type, null))
            apiEventsRepository.sentUiEventTypes.add(type)
        }
    }

    /**
     * Sends copies of all eight choice sets, so later edits to the provider do not affect this
     * save. A not-ready SDK exception propagates to the caller.
     */
    @Throws(DidomiNotReadyException::class)
    internal fun saveChoices() {
        consentRepository.updateConsent(
            getEnabledPurposes(),
            getDisabledPurposes(),
            getEnabledLegIntPurposes(),
            getDisabledLegIntPurposes(),
            userChoicesInfoProvider.enabledVendors.toSet(),
            userChoicesInfoProvider.disabledVendors.toSet(),
            userChoicesInfoProvider.enabledLegIntVendors.toSet(),
            userChoicesInfoProvider.disabledLegIntVendors.toSet(),
            true,
            "click",
            apiEventsRepository,
            eventsRepository
        )
    }

    /**
     * Sorts a copy of purposes. When categories exist, it also writes each matching category into
     * purpose.category and recomputes hasCategoryIcons, so it mutates the Purpose objects shared
     * with the purposes set.
     */
    internal fun getSortedPurposes(): List<Purpose> {
        val purposes = this.purposes.toMutableList()
        purposes.sortWith(PurposeComparator(languagesHelper))
        val categories = with(ConsentUtils) {
            configurationRepository.appConfig.preferences.filterPurposeCategories()
        }
        // With no categories, hasCategoryIcons keeps its previous value and no category is
        // assigned.
        if (categories.isEmpty()) return purposes

        // Subclass hook that receives the sorted list before categories are attached.
        onCategoriesLoaded(purposes, categories)
        // Reset before the scan, so a configuration that no longer resolves any icon turns the
        // flag back to false.
        hasCategoryIcons = false
        // Compares every purpose with every category. If several categories share a purposeId, the
        // last one in the list is the one left on the purpose. The flag becomes true as soon as
        // one matched icon resolves to a non-zero resource id.
        purposes.forEach { purpose ->
            categories.forEach { category ->
                if (purpose.id.isNotBlank() && purpose.id == category.purposeId) {
                    purpose.category = category
                    if (!hasCategoryIcons) {
                        hasCategoryIcons = contextHelper.iconResourceId(category.icon) != 0
                    }
                }
            }
        }
        return purposes
    }

    internal fun findPurposeById(id: String): Purpose? = purposes.find { purpose -> purpose.id == id }

    internal fun getEnabledPurposes() = userChoicesInfoProvider.enabledPurposes.toSet()

    // States: 0 = disabled, 1 = unset, 2 = enabled
    internal fun getPurposeStatus(purpose: Purpose) =
        if (configurationRepository.isLegIntEnabled()) {
            // In leg-int mode, 2 is returned only when each applicable side is enabled: consent,
            // if changeable, is in enabledPurposes, and leg-int, if configurable, is in
            // enabledLegIntPurposes. 0 is returned when each applicable side is in its disabled
            // set, and 1 in every mixed or unset case. Example: consent enabled but leg-int
            // neither enabled nor disabled gives 1.
            if ((!userChoicesInfoProvider.enabledPurposes.contains(purpose) && canChangeConsent(purpose)) ||
                (!userChoicesInfoProvider.enabledLegIntPurposes.contains(purpose) && isLegIntConfigurable(purpose))
            ) {
                if ((!userChoicesInfoProvider.disabledPurposes.contains(purpose) && canChangeConsent(purpose)) ||
                    (!userChoicesInfoProvider.disabledLegIntPurposes.contains(purpose) && isLegIntConfigurable(purpose))
                ) {
                    1
                } else {
                    0
                }
            } else {
                2
            }
        } else {
            // Without leg-int, the enabled set is checked first, so a purpose present in both sets
            // reports 2.
            if (userChoicesInfoProvider.enabledPurposes.contains(purpose)) {
                2
            } else if (userChoicesInfoProvider.disabledPurposes.contains(purpose)) {
                0
            } else {
                1
            }
        }

    internal fun isSpecialFeatureSelected() = selectedPurpose.value?.isSpecialFeature == true

    /**
     * Precondition: a purpose must be selected; the cast throws when selectedPurpose holds null.
     */
    internal fun getSelectedPurposeLegalDescription(): String =
        languagesHelper.getResourceText((selectedPurpose.value as Purpose).descriptionLegal)

    internal fun getSaveButtonLabel(): String =
        languagesHelper.translateWithMacros(
            configurationRepository.appConfig.preferences.content.save,
            "save_11a80ec3"
        )

    internal fun getDisagreeAllLabel(): String =
        languagesHelper.translateWithMacros(
            configurationRepository.appConfig.preferences.content.disagreeToAll,
            "disagree_to_all_c0355616"
        )

    internal fun trackEvent(event: Event) = eventsRepository.dispatchEvent(event)

    /**
     * Consent is enabled only if changeable and leg-int only if configurable, but the agree event
     * is dispatched in every case.
     */
    internal fun acceptPurpose(purpose: Purpose) {
        if (canChangeConsent(purpose)) enablePurpose(purpose)
        if (isLegIntConfigurable(purpose)) enableLegIntPurpose(purpose)
        trackEvent(PreferencesClickPurposeAgreeEvent(purpose.id))
    }

    /**
     * List order is unset, enable, disable. Each item built here carries this same list alongside
     * its numeric status.
     */
    internal fun getPurposeLabels(): List<String> {
        return listOf(
            languagesHelper.getResourceText("unset_this_purpose"),
            languagesHelper.getResourceText("enable_this_purpose"),
            languagesHelper.getResourceText("disable_this_purpose")
        )
    }

    /**
     * Only direct children that are Purpose-type categories and resolve to a non-essential purpose
     * are counted.
     */
    internal fun getCategoryState(category: PurposeCategory): Int {
        val purposes = category.children
            .map { category -> findPurposeForCategory(category) }
            .filterNotNull()
            .filterNot { purpose -> purpose.isEssential }

        val states = purposes.map { purpose -> getPurposeStatus(purpose) }.distinct()

        // One shared status is returned as is. Mixed statuses, or no counted purposes at all, give
        // 1. Example: statuses [2, 2] give 2, while [2, 0] or [] give 1.
        return if (states.size == 1) {
            states.first()
        } else {
            1
        }
    }

    /**
     * Children of other category types resolve to null and are skipped, so purposes nested deeper
     * than one level are not included.
     */
    internal fun getCategoryPurposeIds(category: PurposeCategory): Set<String> {
        return category.children.mapNotNull { category ->
            findPurposeForCategory(category)
        }.mapNotNull { purpose -> purpose.id }.toSet()
    }

    /**
     * Adds the required vendors to the enabled set, except those the user has explicitly disabled.
     * It never removes anything from the enabled set.
     */
    internal fun applyRequiredVendors() {
        val vendors = getConsentVendors().toMutableSet()
        vendors.removeAll(userChoicesInfoProvider.disabledVendors)
        userChoicesInfoProvider.enabledVendors.addAll(vendors)
    }

    /**
     * The leg-int counterpart of applyRequiredVendors. It is a no-op when leg-int is disabled,
     * because requiredLegIntVendors is empty.
     */
    internal fun applyRequiredLegIntVendors() {
        requiredLegIntVendors.forEach { vendor ->
            if (!userChoicesInfoProvider.disabledLegIntVendors.contains(vendor)) {
                userChoicesInfoProvider.enabledLegIntVendors.add(vendor)
            }
        }
    }

    internal open fun savePreferences() {
        // "All disabled" compares only sizes: every active purpose is in the disabled set, and
        // every required leg-int purpose is in the disabled leg-int set.
        val allPurposesHaveTypeOfDisabled = purposes.size == userChoicesInfoProvider.disabledPurposes.size &&
                requiredPurposesLegInt.size == userChoicesInfoProvider.disabledLegIntPurposes.size
        val allPurposesHaveTypeOfEnabled = userChoicesInfoProvider.enabledPurposes.isEmpty() &&
                userChoicesInfoProvider.enabledLegIntPurposes.isEmpty()
        // All disabled: required vendors not already enabled go into the disabled vendor set. Some
        // purpose enabled: required vendors not disabled go into the enabled set. When nothing is
        // enabled but not everything is disabled, neither branch runs and the vendor sets are left
        // as they are.
        if (allPurposesHaveTypeOfDisabled) {
            enableRequiredVendors()
        } else if (!allPurposesHaveTypeOfEnabled) {
            applyRequiredVendors()
        }
        // Runs in every case, before the save.
        applyRequiredLegIntVendors()
        saveChoices()
    }

    /**
     * Vendor sets only grow here. Purposes are then reset to all enabled, and leg-int purposes to
     * all required ones enabled.
     */
    internal open fun resetAll() {
        applyRequiredVendors()
        applyRequiredLegIntVendors()
        resetEnabledPurposes()
        resetLegIntState()
    }

    /**
     * selectedPositionState is left unchanged.
     */
    internal fun clearSelection() {
        selectedPurpose.value = null
        selectedIconState.value = null
        selectedSwitchState.value = null
    }

    internal fun getDisabledSaveDescription(): String =
        languagesHelper.getResourceText("disabled_save_button_description")

    /**
     * Shown only when the setting is on, the user has not dismissed it, the user has made no
     * choices, and not every purpose is decided.
     */
    internal fun shouldShowBanner(): Boolean {
        return showBanner && !isBannerDismissed && !isFullyConsented() && isSelectionEmpty()
    }
    internal fun isFullyConsented(): Boolean {
        if (configurationRepository.isLegIntEnabled()) {
            // In leg-int mode, both the consent and leg-int decisions must each add up to the
            // required counts. Example: 4 required consent purposes with 3 enabled and 1 disabled
            // passes this first check.
            if (getEnabledPurposes().size + getDisabledPurposes().size != requiredPurposesConsent.size) return false
            if (getEnabledLegIntPurposes().size + getDisabledLegIntPurposes().size != requiredPurposesLegInt.size) return false
        } else {
            // Without leg-int, essential purposes count as decided. Example: 5 purposes with 1
            // essential, 3 enabled and 1 disabled gives 3 + 1 + 1 = 5, so the result is true.
            val enabledPurposes = getEnabledPurposes().size + getDisabledPurposes().size
            val essentialsSize = consentRepository.essentialPurposeIds.size
            if (enabledPurposes + essentialsSize != purposes.size) return false
        }
        return true
    }
    internal fun isSelectionEmpty(): Boolean {
        return if (configurationRepository.isLegIntEnabled()) {
            // In leg-int mode, a leg-int enabled set equal in size to the required set still
            // counts as empty, because that is the default state that resetLegIntState writes.
            getEnabledPurposes().isEmpty() &&
                    getDisabledPurposes().isEmpty() &&
                    (getEnabledLegIntPurposes().isEmpty() || getEnabledLegIntPurposes().size == requiredPurposesLegInt.size) &&
                    getDisabledLegIntPurposes().isEmpty()
        } else {
            getEnabledPurposes().isEmpty() && getDisabledPurposes().isEmpty()
        }
    }


    /**
     * Reads only the consent sets, checking disabled first, so a purpose in both sets reports 0
     * here but 2 in getPurposeStatus without leg-int.
     */
    internal fun getPurposeState(purpose: Purpose): Int {
        if (userChoicesInfoProvider.disabledPurposes.contains(purpose)) {
            return 0
        }
        return if (userChoicesInfoProvider.enabledPurposes.contains(purpose)) {
            2
        } else 1
    }


    /**
     * Rows follow the configured category order, then every purpose not claimed by a category is
     * appended in sorted order.
     */
    internal fun buildListItems(): List<PurposeItem> {
        val result = mutableListOf<PurposeItem?>()
        val categories = with(ConsentUtils) {
            configurationRepository.appConfig.preferences.filterPurposeCategories()
        }
        val handledPurposeIds = mutableSetOf<String>()
        // A Purpose-type category becomes a purpose row only if its purpose is active. Any other
        // category becomes a group row only if it has at least one resolvable child purpose;
        // otherwise nothing is added.
        categories.forEach { category ->
            val purpose = when (category.getType()) {
                PurposeCategory.Type.Purpose -> findPurposeById(category.purposeId)?.let {
                    toPurposeItem(it).also { handledPurposeIds.add(category.purposeId) }
                }

                else -> getCategoryPurposeIds(category).takeIf { it.isNotEmpty() }
                    ?.also { handledPurposeIds.addAll(it) }
                    ?.let {
                        // The row id is the category id's hashCode widened to Long, so two
                        // categories with equal ids get equal row ids.
                        val id = category.id.hashCode().toLong()
                        val type = ListItem.ItemType.Category
                        val size = logoSize
                        // hasCategoryIcons is read here before getSortedPurposes runs below, so
                        // this loop sees the value left by the previous getSortedPurposes call.
                        val icon = if (hasCategoryIcons) {
                            contextHelper.iconResourceId(category.icon)
                        } else {
                            -1
                        }
                        val title = languagesHelper.getLocalizedText(category.name)
                        val essentialLabel = getEssentialLabel()
                        // hasNonEssentialChildren fills the slot that toPurposeItem fills with
                        // isEssential.
                        val hasArrow = hasNonEssentialChildren(category)
                        val status = getCategoryState(category)
                        val knowMoreText = languagesHelper.getResourceText(
                            "know_more_about_this_purpose"
                        )
                        val purposeLabels = getPurposeLabels()

                        PurposeItem(
                            id,
                            type,
                            category.id,
                            size,
                            icon,
                            title,
                            essentialLabel,
                            hasArrow,
                            knowMoreText,
                            status,
                            purposeLabels
                        )
                    }
            }
            purpose?.let(result::add)
        }
        // Also reattaches categories and refreshes hasCategoryIcons before the remaining purpose
        // rows are built.
        getSortedPurposes().forEach { purpose ->
            if (!handledPurposeIds.contains(purpose.id)) {
                result.add(toPurposeItem(purpose))
            }
        }
        return result.filterNotNull()
    }

    /**
     * Enables all purposes except essentials (the required consent purposes in leg-int mode) and
     * clears the disabled set.
     */
    internal fun resetDisabledPurposesState() {
        val enabledPurposes: Set<Purpose> = when {
            configurationRepository.isLegIntEnabled() -> vendorRepository.requiredPurposesConsent
            else -> purposes
        }
        userChoicesInfoProvider.enabledPurposes =
            with(consentRepository) { enabledPurposes.withoutEssentialPurposes() }.toMutableSet()
        userChoicesInfoProvider.disabledPurposes = mutableSetOf()
    }

    /**
     * When leg-int is enabled, every required leg-int purpose becomes disabled; otherwise both
     * leg-int sets are emptied.
     */
    internal fun resetVendorsAndPurposes() {
        if (configurationRepository.isLegIntEnabled()) {
            userChoicesInfoProvider.enabledLegIntPurposes = mutableSetOf()
            userChoicesInfoProvider.disabledLegIntPurposes = requiredPurposesLegInt.toMutableSet()
        } else {
            userChoicesInfoProvider.enabledLegIntPurposes = mutableSetOf()
            userChoicesInfoProvider.disabledLegIntPurposes = mutableSetOf()
        }
    }

    /**
     * The order matters: vendors first, then all purposes disabled, then leg-int handling chosen
     * by the deny-applies-to-leg-int preference.
     */
    internal open fun initialize() {
        enableRequiredVendors()
        resetDisabledPurposes()

        // When deny also covers leg-int, every required leg-int purpose starts disabled, and so
        // does every required leg-int vendor not already enabled.
        if (configurationRepository.appConfig.preferences.isDenyAppliesToLI) {
            resetVendorsAndPurposes()
            requiredLegIntVendors.forEach { vendor ->
                if (!userChoicesInfoProvider.enabledLegIntVendors.contains(vendor)) {
                    userChoicesInfoProvider.disabledLegIntVendors.add(vendor)
                }
            }
        } else {
            // Otherwise, leg-int purposes start enabled and required leg-int vendors not already
            // disabled are enabled.
            resetLegIntState()
            applyRequiredLegIntVendors()
        }
    }

    internal fun getEnabledLegIntPurposes() = userChoicesInfoProvider.enabledLegIntPurposes.toSet()

    /**
     * Despite the name, this only adds to disabledVendors: each required vendor not already
     * enabled is marked disabled.
     */
    internal fun enableRequiredVendors() {
        getConsentVendors().forEach { vendor ->
            if (!userChoicesInfoProvider.enabledVendors.contains(vendor)) {
                userChoicesInfoProvider.disabledVendors.add(vendor)
            }
        }
    }

    /**
     * Removing first keeps the purpose out of both sets at once.
     */
    internal fun enablePurpose(purpose: Purpose) {
        userChoicesInfoProvider.disabledPurposes.remove(purpose)
        userChoicesInfoProvider.enabledPurposes.add(purpose)
    }

    /**
     * The reject counterpart of acceptPurpose; the disagree event is always dispatched.
     */
    internal fun rejectPurpose(purpose: Purpose) {
        if (canChangeConsent(purpose)) disablePurpose(purpose)
        if (isLegIntConfigurable(purpose)) rejectLegIntPurpose(purpose)
        trackEvent(PreferencesClickPurposeDisagreeEvent(purpose.id))
    }

    /**
     * Keeps only members of the current purposes set. An empty input gives an empty set.
     */
    internal fun filterActivePurposes(purposes: Collection<Purpose>) = purposes.filter { it in this.purposes }.toSet()

    internal fun disablePurpose(purpose: Purpose) {
        userChoicesInfoProvider.enabledPurposes.remove(purpose)
        userChoicesInfoProvider.disabledPurposes.add(purpose)
    }

    internal fun getDisabledPurposes() = userChoicesInfoProvider.disabledPurposes.toSet()

    /**
     * Seeds the provider from the stored token only once, guarded by isInitialized. Later calls do
     * nothing, even if the token has changed.
     */
    internal fun loadConsentToken() {
        val consentToken = this.consentRepository.consentToken
        val isConsentMode = configurationRepository.isLegIntEnabled()
        val purposes = this.purposes
        val requiredPurposesLegInt = this.requiredPurposesLegInt
        if (!userChoicesInfoProvider.isInitialized) {
            userChoicesInfoProvider.enabledPurposes = userChoicesInfoProvider.resolvePurposes(
                consentToken.enabledPurposes.values,
                purposes
            )
            userChoicesInfoProvider.disabledPurposes = userChoicesInfoProvider.resolvePurposes(
                consentToken.disabledPurposes.values,
                purposes
            )
            userChoicesInfoProvider.enabledVendors = consentToken.enabledVendors.values.toMutableSet()
            userChoicesInfoProvider.disabledVendors = consentToken.disabledVendors.values.toMutableSet()

            if (isConsentMode) {
                val enabledLegInt: MutableSet<Purpose>
                val disabledLegInt: MutableSet<Purpose>
                // A token with no leg-int data at all means every required leg-int purpose starts
                // enabled.
                if (consentToken.enabledLegitimatePurposes.isEmpty() &&
                    consentToken.disabledLegitimatePurposes.isEmpty()
                ) {
                    enabledLegInt = requiredPurposesLegInt.toMutableSet()
                    disabledLegInt = mutableSetOf()
                } else {
                    // Otherwise, each required leg-int purpose is disabled if the token lists it
                    // as disabled and enabled in every other case, including when the token lists
                    // it nowhere.
                    val disabledTokens = consentToken.disabledLegitimatePurposes.values
                    val enabled = mutableListOf<Purpose>()
                    val disabled = mutableListOf<Purpose>()
                    requiredPurposesLegInt.forEach { purpose ->
                        if (purpose in disabledTokens) {
                            disabled.add(purpose)
                        } else {
                            enabled.add(purpose)
                        }
                    }
                    enabledLegInt = enabled.toMutableSet()
                    disabledLegInt = disabled.toMutableSet()
                }
                userChoicesInfoProvider.enabledLegIntPurposes = enabledLegInt
                userChoicesInfoProvider.disabledLegIntPurposes = disabledLegInt
                userChoicesInfoProvider.enabledLegIntVendors = consentToken.enabledLegitimateVendors.values.toMutableSet()
                userChoicesInfoProvider.disabledLegIntVendors = consentToken.disabledLegitimateVendors.values.toMutableSet()
            }
            // In non-leg-int mode, the leg-int sets and vendors are not touched before the flag is
            // set.
            userChoicesInfoProvider.isInitialized = true
        }
    }
    internal fun setSelectedPurpose(item: Purpose) {
        selectedPurpose.value = item
    }

    /**
     * Only the leg-int disabled set matters for the switch. Example: a purpose absent from both
     * leg-int sets shows 2.
     */
    internal fun updateSelectedPurpose(selectedPurpose: Purpose) {
        val state = if (userChoicesInfoProvider.disabledLegIntPurposes.contains(
                selectedPurpose
            )
        ) 0 else 2
        selectedSwitchState.value = state
        selectedIconState.value = getPurposeState(selectedPurpose)
    }

    internal fun getPreferencesMessage(): String {
        return languagesHelper.translateWithMacros(
            configurationRepository.appConfig.preferences.content.text,
            "preferences_message"
        )
    }


    /**
     * Returns null for a null purpose; buildListItems drops such entries.
     */
    internal fun toPurposeItem(purpose: Purpose?): PurposeItem? {
        if (purpose == null) return null
        // The row id comes from the purpose id's hashCode, so it matches a category row whose
        // category id equals this purpose id.
        val id = purpose.id.hashCode().toLong()
        val type = ListItem.ItemType.Purpose
        val i = purpose.id
        val size = logoSize
        // Relies on purpose.category having been set by getSortedPurposes.
        val iconColor = if (hasCategoryIcons) {
            val icon = purpose.category?.icon
            contextHelper.iconResourceId(icon)
        } else {
            -1
        }
        val purposeName = getPurposeName(purpose)
        val essentialLabel = getEssentialLabel()
        val isEssential = purpose.isEssential
        val status = getPurposeStatus(purpose)
        val knowMoreText = languagesHelper.getResourceText("know_more_about_this_purpose")
        val purposeLabels = getPurposeLabels()

        return PurposeItem(
            id, type, i, size, iconColor, purposeName,
            essentialLabel, isEssential, knowMoreText,
            status, purposeLabels
        )
    }

    /**
     * The title slot is always null here, whereas buildBulkAction can fill it with the essential
     * label.
     */
    internal fun buildBulkActionItem(): BulkActionItem {
        val title = languagesHelper.getResourceText("bulk_action_on_purposes_mobile")
        val state = getBulkActionState()
        val purposeLabels = getPurposeLabels()

        return BulkActionItem(null, title, state, purposeLabels)
    }

    /**
     * Returns 2 when the enabled counts match the non-essential required counts, 0 when the
     * disabled counts match them, and 1 otherwise. The checks compare sizes only, not membership.
     */
    internal fun getBulkActionState(): Int {
        return when {
            hasUnchangedConsent() -> 2
            else -> {
                val enabledPurposes = with(consentRepository) { (requiredPurposesConsent as Set<Purpose?>).toHashSet().withoutEssentialPurposes() }.size
                val enabledPurposesLegInt = with(consentRepository) { (requiredPurposesLegInt as Set<Purpose?>).toHashSet().withoutEssentialPurposes() }.size
                val hasEnabledPurposes = enabledPurposes == userChoicesInfoProvider.disabledPurposes.size &&
                        enabledPurposesLegInt == userChoicesInfoProvider.disabledLegIntPurposes.size

                if (hasEnabledPurposes) 0 else 1
            }
        }
    }

    /**
     * Example: 3 non-essential required consent purposes and 3 enabled purposes, with leg-int
     * counts both 0, gives true, whichever 3 purposes are enabled.
     */
    internal fun hasUnchangedConsent(): Boolean {
        val enabledPurposes = with(consentRepository) { (requiredPurposesConsent as Set<Purpose?>).toHashSet().withoutEssentialPurposes() }.size
        val enabledPurposesLegInt = with(consentRepository) { (requiredPurposesLegInt as Set<Purpose?>).toHashSet().withoutEssentialPurposes() }.size
        return enabledPurposes == userChoicesInfoProvider.enabledPurposes.size &&
                enabledPurposesLegInt == userChoicesInfoProvider.enabledLegIntPurposes.size
    }

    internal fun getDisabledLegIntPurposes() = userChoicesInfoProvider.disabledLegIntPurposes.toSet()

    internal fun buildBulkAction(showBulkActionsTitle: Boolean, state: Int): BulkActionItem {
        return BulkActionItem(
            if (showBulkActionsTitle) getEssentialLabel() else null,
            languagesHelper.getResourceText("bulk_action_on_purposes_mobile"),
            state,
            getPurposeLabels()
        )
    }

    /**
     * Edits the consent sets directly, with no canChangeConsent check, no leg-int change and no
     * event. State 1 clears the purpose from both sets, and any other value does nothing.
     */
    internal fun applyPurposeChoice(purpose: Purpose, selectedState: Int) {
        when (selectedState) {
            2 -> enablePurpose(purpose)
            1 -> {
                userChoicesInfoProvider.enabledPurposes.remove(purpose)
                userChoicesInfoProvider.disabledPurposes.remove(purpose)
            }
            0 -> disablePurpose(purpose)
        }
    }

    /**
     * Only states 0 and 2 dispatch a category event. Every non-essential direct child purpose then
     * gets the same state, which also dispatches its own purpose event and purpose-changed
     * tracking.
     */
    internal fun applyCategoryChoice(category: PurposeCategory, position: Int) {
        when (position) {
            0 -> trackEvent(PreferencesClickCategoryDisagreeEvent(category.id))
            2 -> trackEvent(PreferencesClickCategoryAgreeEvent(category.id))
        }
        val filteredPurposes = category.children
            .mapNotNull { category -> findPurposeForCategory(category) }
            .filterNot { purpose -> purpose.isEssential }

        filteredPurposes.forEach { purpose ->
            applyPurposeConsentChoice(purpose, position)
        }
    }

    /**
     * State 0 and 2 go through rejectPurpose and acceptPurpose, with their checks and events.
     * State 1 clears changeable consent but enables leg-int. trackPurposeChanged runs for any
     * state, including unknown ones.
     */
    internal fun applyPurposeConsentChoice(purpose: Purpose, state: Int) {
        when (state) {
            0 -> rejectPurpose(purpose)
            1 -> {
                if (canChangeConsent(purpose)) {
                    userChoicesInfoProvider.enabledPurposes.remove(purpose)
                    userChoicesInfoProvider.disabledPurposes.remove(purpose)
                }
                if (isLegIntConfigurable(purpose)) enableLegIntPurpose(purpose)
            }
            2 -> {
                acceptPurpose(purpose)
            }
        }
        apiEventsRepository.trackPurposeChanged()
    }

    /**
     * Touches only leg-int. Position 1, or any value other than 0 or 2, does nothing and sends no
     * event.
     */
    internal fun handlePurposeToggle(purpose: Purpose, position: Int) {
        if (position == 0) {
            rejectLegIntPurpose(purpose)
            trackEvent(PreferencesClickPurposeDisagreeEvent(purpose.id))
        } else if (position == 2) {
            enableLegIntPurpose(purpose)
            trackEvent(PreferencesClickPurposeAgreeEvent(purpose.id))
        }
    }

    /**
     * Ignored unless leg-int is enabled and the purpose is a required leg-int purpose.
     */
    internal fun rejectLegIntPurpose(purpose: Purpose) {
        if (configurationRepository.isLegIntEnabled() && purpose in this.requiredPurposesLegInt) {
            userChoicesInfoProvider.enabledLegIntPurposes.remove(purpose)
            userChoicesInfoProvider.disabledLegIntPurposes.add(purpose)
        }
    }

    /**
     * Same guard as rejectLegIntPurpose; the purpose is removed from the disabled set before it is
     * added to the enabled one.
     */
    internal fun enableLegIntPurpose(purpose: Purpose) {
        if (configurationRepository.isLegIntEnabled() && purpose in this.requiredPurposesLegInt) {
            userChoicesInfoProvider.disabledLegIntPurposes.remove(purpose)
            userChoicesInfoProvider.enabledLegIntPurposes.add(purpose)
        }
    }

    /**
     * Always false when leg-int is disabled, whatever the vendor repository holds.
     */
    internal fun hasAdditionalDataProcessing(): Boolean {
        return configurationRepository.isLegIntEnabled() && vendorRepository.requiredAdditionalDataProcessing.isNotEmpty()
    }

    /**
     * Leaves essential purposes in neither set, unlike resetDisabledPurposes, which disables them
     * too.
     */
    internal fun resetPurposeState() {
        userChoicesInfoProvider.enabledPurposes = mutableSetOf()
        val purposesToDisable = if (configurationRepository.isLegIntEnabled()) {
            vendorRepository.requiredPurposesConsent
        } else {
            this.purposes
        }
        userChoicesInfoProvider.disabledPurposes =
            with(consentRepository) { purposesToDisable.withoutEssentialPurposes() }.toMutableSet()
    }

    /**
     * With leg-int enabled, every required leg-int purpose becomes enabled; otherwise both sets
     * are emptied.
     */
    internal fun resetLegIntState() {
        if (configurationRepository.isLegIntEnabled()) {
            userChoicesInfoProvider.enabledLegIntPurposes = requiredPurposesLegInt.toMutableSet()
            userChoicesInfoProvider.disabledLegIntPurposes = mutableSetOf()
        } else {
            userChoicesInfoProvider.enabledLegIntPurposes = mutableSetOf()
            userChoicesInfoProvider.disabledLegIntPurposes = mutableSetOf()
        }
    }

    internal fun getPurposeDescription(purpose: Purpose): String {
        val description = purpose.description
        return languagesHelper.getResourceText(description)
    }

    internal fun getPurposeName(purpose: Purpose): String {
        val name = purpose.name
        return languagesHelper.getResourceText(name)
    }

    /**
     * Only Purpose-type categories resolve, and only to a purpose in the current set; an unknown
     * id gives null.
     */
    internal fun findPurposeForCategory(category: PurposeCategory): Purpose? {
        return if (category.getType() == PurposeCategory.Type.Purpose) {
            val purposeId = category.purposeId
            findPurposeById(purposeId)
        } else {
            null
        }
    }

    /**
     * Essential purposes are included in the enabled set here, unlike resetDisabledPurposesState.
     */
    internal fun resetEnabledPurposes() {
        val purposesToAdd: Set<Purpose> = if (configurationRepository.isLegIntEnabled()) {
            vendorRepository.requiredPurposesConsent
        } else {
            purposes
        }
        userChoicesInfoProvider.enabledPurposes = purposesToAdd.toMutableSet()
        userChoicesInfoProvider.disabledPurposes = mutableSetOf()
    }

    /**
     * Essential purposes are also put in the disabled set.
     */
    internal fun resetDisabledPurposes() {
        userChoicesInfoProvider.enabledPurposes = mutableSetOf()
        val disabledPurposes = if (configurationRepository.isLegIntEnabled()) {
            vendorRepository.requiredPurposesConsent
        } else {
            this.purposes
        }
        userChoicesInfoProvider.disabledPurposes = disabledPurposes.toMutableSet()
    }

    internal fun loadVendorConsentStatus() {
        getConsentVendors().forEach { vendor ->
            try {
                // A null status leaves both vendor sets unchanged. Vendors are only added, never
                // removed from the opposite set.
                when (Didomi.getInstance().getUserConsentStatusForVendor(vendor.id)) {
                    true -> userChoicesInfoProvider.enabledVendors.add(vendor)
                    false -> userChoicesInfoProvider.disabledVendors.add(vendor)
                    else -> Unit
                }
            } catch (e: DidomiNotReadyException) {
                // A not-ready SDK skips only this vendor; the loop continues with the next one.
                e.printStackTrace()
            }
        }
    }

    internal fun isConsentMode() = configurationRepository.isLegIntEnabled()

    /**
     * True when the category has children and none of them resolves to a purpose with isEssential
     * == false. Children of other types, or with unknown ids, do not affect the result.
     */
    internal fun hasNonEssentialChildren(purposeCategory: PurposeCategory) =
        with(purposeCategory.children) {
            isNotEmpty()
                    && none {
                findPurposeForCategory(it)?.isEssential == false
            }
        }

    internal fun getPolicyUrl(): String {
        return PolicyUrlProvider.getPolicyUrl(
            configurationRepository,
            languagesHelper
        )
    }

    /**
     * Called by getSortedPurposes with the sorted copy, before categories are assigned to
     * purposes.
     */
    internal open fun onCategoriesLoaded(
        purposes: List<Purpose>,
        categories: List<PurposeCategory>
    ) {
        // No-op by default
    }
}
