/*
 * Keeps the user's consent token in memory and in SharedPreferences. At construction it loads the
 * stored token and checks it against the TCF version, a configured cutoff date and validity
 * durations; if any check fails, it resets the token instead. Kotlin runs initializers in the
 * order they are written, so the essential purposes are worked out and removed from every vendor's
 * purpose lists before the init block loads the token. Updates enter through
 * applyConsentParameters or applyConsentFlags and then go to the synchronized updateConsent. When
 * something changes, that method stamps the time and calls saveConsentToken, which writes the JSON
 * token, the TCF data and Google additional consent, and then dispatches events.
 */
package app.consent

import android.content.SharedPreferences
import app.apievents.ApiEventsRepository
import app.consent.ConsentUtils.isEnabledFlagged
import app.consent.ConsentUtils.parseFutureDate
import app.events.EventBus
import io.didomi.sdk.ConsentStatus
import io.didomi.sdk.ConsentToken
import io.didomi.sdk.Log
import io.didomi.sdk.Purpose
import io.didomi.sdk.Vendor
import io.didomi.sdk.events.ConsentChangedEvent
import java.util.Calendar
import java.util.Date

/**
 * Every read and write goes through the one consentToken field, which the status getters and
 * updateConsent share.
 */
internal class ConsentStateManager(
    private val sharedPreferences: SharedPreferences,
    private val vendorRepository: VendorRepository,
    private val configurationRepository: ConsentConfigLoader,
    private val tcfRepository: TcfRepository,
    private val languagesHelper: LocalizedTextManager
) {
    /**
     * The init block assigns this on both paths: the loaded token when every check passes,
     * otherwise a fresh token from resetConsentToken.
     */
    internal lateinit var consentToken: ConsentToken

    fun getConsentToken() = consentToken

    /**
     * Declared before the init block, so it already exists when a failed load calls
     * resetConsentToken, which reaches saveConsentToken and this writer.
     */
    private val googleConsentStorage = GoogleConsentWriter(
        configurationRepository,
        vendorRepository
    )

    // List of essential purposes for the current token
    internal val essentialPurposeIds = configurationRepository.appConfig.app.let { appSettings ->
        // Get the intersection between essentialPurposes and customPurposes
        appSettings.essentialPurposes
            .filter { essentialPurposeId ->
                appSettings.customPurposes.any { it.id == essentialPurposeId }
            }
            .toSet()
            .let { customEssentialPurposeIds ->
                if (customEssentialPurposeIds.isEmpty()) {
                    // Empty when no configured essential ID is also a custom purpose ID. For
                    // example, essentialPurposes [a, b] with custom purpose IDs [a, c] gives {a},
                    // so this branch is skipped.
                    emptySet()
                } else {
                    // Make sure that the custom essential purposes are in the list of required custom purposes
                    vendorRepository.requiredPurposes.filter { requiredPurpose ->
                        customEssentialPurposeIds.contains(requiredPurpose.id) && configurationRepository.appConfig.app.customPurposes
                            .map { it.id }
                            .contains(requiredPurpose.id)
                    }.toSet().also {
                        // This step changes shared objects as a side effect. Each kept Purpose is
                        // marked essential, and its ID is taken out of every vendor's consent and
                        // legitimate-interest lists.
                        it.forEach { consentPurpose ->
                            consentPurpose.setEssential(true)
                            vendorRepository.vendors.values.forEach { vendor ->
                                val consent = vendor.purposeIds.remove(consentPurpose.id)
                                val legInt = vendor.legIntPurposeIds.remove(consentPurpose.id)

                                // Each remove returns true only if the ID was present. So a vendor
                                // gains the essential ID only if it listed it before. For example,
                                // purposeIds {a, x} becomes {x}, and essentialPurposeIds gains a.
                                if (consent || legInt) {
                                    vendor.essentialPurposeIds.add(consentPurpose.id)
                                }
                            }
                        }
                    }.map { it.id }.toSet()
                }
            }
    }

    init {
        try {
            val config = configurationRepository.appConfig
            val currentVersion = tcfRepository.version
            // A non-null date here acts as a cutoff: any stored token last updated before it is
            // rejected in loadConsentToken.
            val consentOutOfScopeLimit = config.user.parseFutureDate()
            // Durations are in seconds, the default consent validity is 366 days
            val consentDuration = config.app.consentDuration
            // The setting may arrive as a Number or a String. 31622400 is 366 × 86400 seconds, and
            // it is used whenever the value cannot be read.
            val consentValidityDuration = when (consentDuration) {
                is Number -> consentDuration.toLong()
                is String -> consentDuration.parseLongOrDefault(31622400L)
                else -> 31622400L
            }
            val deniedConsentDuration = config.app.deniedConsentDuration
            // -1 means denied-only tokens get no shorter expiry of their own.
            val deniedConsentValidityDuration = when (deniedConsentDuration) {
                is Number -> deniedConsentDuration.toLong()
                is String -> deniedConsentDuration.parseLongOrDefault(-1L)
                else -> -1L
            }

            // Values of zero or less are replaced here. A consent duration of 0 becomes 31622400,
            // and a denied duration of 0 becomes -1, which turns that check off.
            consentToken = loadConsentToken(
                currentVersion,
                consentOutOfScopeLimit,
                if (consentValidityDuration > 0L) consentValidityDuration else 31622400L,
                if (deniedConsentValidityDuration > 0L) deniedConsentValidityDuration else -1L
            )

            // Runs only after consentToken is assigned, because saveTcfInfoOnce(true) reads it to
            // store TCF data.
            saveTcfInfoOnce(true)
        } catch (exception: Exception) {
            // Reset the Didomi token
            resetConsentToken()

            // After a reset there is no loaded consent, so only the once-only flag gets written.
            saveTcfInfoOnce(false)
        }
    }

    /**
     * Each failed check throws, and the init block turns any exception into a token reset. So the
     * order of checks only decides which message is thrown.
     */
    private fun loadConsentToken(
        currentVersion: Int,
        consentOutOfScopeLimit: Date?,
        consentValidityDuration: Long,
        deniedConsentValidityDuration: Long
    ): ConsentToken {
        val jsonString = sharedPreferences.getString("Didomi_Token", null)

        // Any exception raised while parsing is replaced by one generic exception.
        val token = try {
            parseConsentToken(jsonString, vendorRepository)
        } catch (e: Exception) {
            throw Exception("Could not load the Didomi token from shared preferences")
        }

        // saveConsentToken stamps the current tcfRepository.version on every save. So only a token
        // saved under a different version fails this check.
        if (token.tcfVersion != currentVersion) {
            // Untracked consent version
            throw Exception("Invalid TCF version from token")
        }

        // Equal to the limit passes, because before() is strict.
        if (consentOutOfScopeLimit != null) {
            if (token.updated.before(consentOutOfScopeLimit)) {
                // Consent updated before date limit
                throw Exception("Consent from shared preferences is older than allowed by configuration")
            }
        }

        // Integer division truncates, so 1999 ms counts as 1 second.
        val tokenAgeInSeconds = (Calendar.getInstance().timeInMillis - token.updated.time) / 1000

        // With the default 31622400, a token 400 days old (34560000 s) is rejected. The denied
        // rule applies only when 1 ≤ deniedDuration < age. For example, with a denied duration of
        // 86400, a token 172800 s old that has disabledPurposes {p} and no enabled purposes or
        // vendors throws. The same token with any enabled vendor is kept.
        if (tokenAgeInSeconds > consentValidityDuration) {
            // The consent token is older than the consent validity duration
            throw Exception("Consent from shared preferences is older than allowed by configuration")
        } else if (deniedConsentValidityDuration in 1..<tokenAgeInSeconds && !(token.disabledPurposes.isEmpty() && token.disabledVendors.isEmpty() || token.enabledPurposes.isNotEmpty() || token.enabledVendors.isNotEmpty())) {
            // A token with denied choices only (nothing enabled) expires after the denied consent duration
            throw Exception("Consent from shared preferences is older than allowed by configuration")
        }

        return token
    }

    /**
     * Reads the TCF string stored in the same preferences. It is sent as the last argument of the
     * consent-given API event.
     */
    fun getTcfConsentString(): String? {
        return tcfRepository.getConsentString(sharedPreferences)
    }

    /**
     * Remove essential purposes from a list of purpose
     */
    internal fun Set<Purpose?>?.withoutEssentialPurposes(): Set<Purpose> {
        // A null set gives an empty set, and null elements are dropped. For example, {a, x, null},
        // with a essential, becomes {x}.
        return this?.mapNotNull { purpose ->
            if (purpose == null || this@ConsentStateManager.isEssentialPurpose(purpose.id)) null else purpose
        }?.toSet() ?: emptySet()
    }

    /**
     * The parameter named purposes carries the whole consent token.
     */
    private fun storeTcfConsent(
        preferences: SharedPreferences,
        purposes: ConsentToken,
        vendorList: VendorList,
        publisherRestrictions: List<PublisherRestriction>,
        language: String
    ) {
        // Failures are only logged, so neither init nor saveConsentToken stops when the TCF write
        // fails.
        try {
            tcfRepository.storeConsent(
                preferences,
                vendorList.cachedVersion,
                vendorList.version,
                purposes,
                configurationRepository.appConfig,
                vendorList,
                publisherRestrictions,
                language
            )
        } catch (e: Exception) {
            Log.e("Unable to store TCF consent information to device", e)
        }
    }

    fun saveTcfInfoOnce(isConsentPresent: Boolean) {
        val key = "Didomi_IAB_Timestamp_granularity_days"

        // Once the flag is true, every later call returns here, for as long as these preferences
        // keep the key.
        val value = sharedPreferences.getBoolean(key, false)
        if (value) {
            return
        }

        // TCF data is written here only when a token was loaded.
        if (isConsentPresent) {
            storeTcfConsent(
                sharedPreferences,
                consentToken,
                configurationRepository.vendorList,
                vendorRepository.getPublisherRestrictions(),
                languagesHelper.getLanguageCode()
            )
        }

        // The flag is set whether or not anything was stored, so a first run that reset the token
        // still marks this step done.
        sharedPreferences.edit().putBoolean(key, true).apply()
    }

    /**
     * Applies the consent parameters for the user
     *
     * @param consentParameters Consent parameters
     * @return the fact that the consent has been updated or not
     */
    fun applyConsentParameters(
        consentParameters: ConsentParameters,
        apiEventsRepository: ApiEventsRepository,
        eventsRepository: EventBus
    ): Boolean {
        val enabledPurposeIds = consentParameters.enabledPurposeIds
        val disabledPurposeIds = consentParameters.disabledPurposeIds

        val tempEnabledPurposeIds = HashSet<String>()
        val tempDisabledPurposeIds = HashSet<String>()
        val purposeIdsToRemove = HashSet<String>()

        // Essential IDs are only collected here so an error can be logged for each one. They stay
        // in consentParameters, and updateConsent drops them through withoutEssentialPurposes.
        if (enabledPurposeIds != null) {
            for (purposeId in enabledPurposeIds) {
                if (isEssentialPurpose(purposeId)) {
                    tempEnabledPurposeIds.add(purposeId)
                }
            }
        }

        if (disabledPurposeIds != null) {
            for (purposeId in disabledPurposeIds) {
                if (isEssentialPurpose(purposeId)) {
                    tempDisabledPurposeIds.add(purposeId)
                }
            }
        }

        // Using a set means an ID found in both the enabled and disabled lists is logged only
        // once.
        purposeIdsToRemove.addAll(tempEnabledPurposeIds)
        purposeIdsToRemove.addAll(tempDisabledPurposeIds)

        for (purposeId in purposeIdsToRemove) {
            Log.e("Cannot set consent status for essential purpose $purposeId")
        }

        // The ID sets are turned into Purpose and Vendor objects by the vendor repository before
        // the update is applied.
        return updateConsent(
            vendorRepository.purposesFor(consentParameters.enabledPurposeIds),
            vendorRepository.purposesFor(consentParameters.disabledPurposeIds),
            vendorRepository.purposesFor(consentParameters.enabledLegIntPurposeIds),
            vendorRepository.purposesFor(consentParameters.disabledLegIntPurposeIds),
            vendorRepository.vendorsFor(consentParameters.enabledVendorIds),
            vendorRepository.vendorsFor(consentParameters.disabledVendorIds),
            vendorRepository.vendorsFor(consentParameters.enabledLegIntVendorIds),
            vendorRepository.vendorsFor(consentParameters.disabledLegIntVendorIds),
            consentParameters.isConsentDirectlyFromApi,
            consentParameters.source,
            apiEventsRepository,
            eventsRepository
        )
    }

    /**
     * Update the consent status
     *
     * @param enabledPurposes
     * @param disabledPurposes
     * @param enabledLegIntPurposes
     * @param disabledLegIntPurposes
     * @param enabledVendors
     * @param disabledVendors
     * @param enabledLegIntVendors
     * @param disabledLegIntVendors
     * @param source The source of the change (optional)
     * @return whether the consent has been changed
     */
    @Synchronized
    fun updateConsent(
        enabledPurposes: Set<Purpose>?,
        disabledPurposes: Set<Purpose>?,
        enabledLegIntPurposes: Set<Purpose>?,
        disabledLegIntPurposes: Set<Purpose>?,
        enabledVendors: Set<Vendor>?,
        disabledVendors: Set<Vendor>?,
        enabledLegIntVendors: Set<Vendor>?,
        disabledLegIntVendors: Set<Vendor>?,
        consentDirectlyFromApi: Boolean,
        source: String?,
        apiEventsRepository: ApiEventsRepository,
        eventsRepository: EventBus
    ): Boolean {
        // These previous-state snapshots are taken before the token changes, so the API event can
        // report both the old and the new choices.
        val previousEnabledPurposeIds = consentToken.enabledPurposeIds()
        val previousDisabledPurposeIds = consentToken.disabledPurposeIds()
        val previousEnabledVendorIds = consentToken.enabledVendorIds()
        val previousDisabledVendorIds = consentToken.disabledVendorIds()
        val previousEnabledLegIntPurposeIds = consentToken.enabledLegIntPurposeIds()
        val previousDisabledLegIntPurposeIds = consentToken.disabledLegIntPurposeIds()
        val previousEnabledLegIntVendorIds = consentToken.enabledLegIntVendorIds()
        val previousDisabledLegIntVendorIds = consentToken.disabledLegIntVendorIds()

        // Essential purposes are removed from the four purpose sets before they are applied. The
        // vendor sets are passed through unchanged.
        val purposeChanges = applyConsentChanges(
            consentToken,
            enabledPurposes.withoutEssentialPurposes(),
            disabledPurposes.withoutEssentialPurposes(),
            enabledLegIntPurposes.withoutEssentialPurposes(),
            disabledLegIntPurposes.withoutEssentialPurposes(),
            enabledVendors,
            disabledVendors,
            enabledLegIntVendors,
            disabledLegIntVendors
        )

        // The updated timestamp moves only on a real change, and loadConsentToken measures the
        // token's age from it.
        if (purposeChanges) {
            // If anything has changed, update the date and store the consent
            consentToken.updated = Calendar.getInstance().time
            saveConsentToken()
        }

        // Create the event
        if (purposeChanges) {
            // Dispatched only after the token has been saved.
            eventsRepository.dispatchEvent(ConsentChangedEvent())

            val enabledPurposesWithoutEssential = enabledPurposes.withoutEssentialPurposes()
            val disabledPurposesWithoutEssential = disabledPurposes.withoutEssentialPurposes()
            val enabledLegIntPurposesWithoutEssential = enabledLegIntPurposes.withoutEssentialPurposes()
            val disabledLegIntPurposesWithoutEssential = disabledLegIntPurposes.withoutEssentialPurposes()

            // Send an API event for this consent state if needed
            if (consentDirectlyFromApi && source != null) {
                apiEventsRepository.trackConsentGiven(
                    enabledPurposesWithoutEssential.purposeIds(),
                    disabledPurposesWithoutEssential.purposeIds(),
                    enabledLegIntPurposesWithoutEssential.purposeIds(),
                    disabledLegIntPurposesWithoutEssential.purposeIds(),
                    vendorIds(enabledVendors).toSet(),
                    vendorIds(disabledVendors).toSet(),
                    vendorIds(enabledLegIntVendors).toSet(),
                    vendorIds(disabledLegIntVendors).toSet(),
                    previousEnabledPurposeIds,
                    previousDisabledPurposeIds,
                    previousEnabledLegIntPurposeIds,
                    previousDisabledLegIntPurposeIds,
                    previousEnabledVendorIds,
                    previousDisabledVendorIds,
                    previousEnabledLegIntVendorIds,
                    previousDisabledLegIntVendorIds,
                    getTcfConsentString()
                )
            }
        }

        return purposeChanges
    }

    /**
     * Apply the given global consent choices
     *
     * @param enableAll
     * @param enableAllPurposesLI
     * @param enableAllVendors
     * @param enableAllVendorsLI
     * @param source
     */
    fun applyConsentFlags(
        enableAll: Boolean,
        enableAllPurposesLI: Boolean,
        enableAllVendors: Boolean,
        enableAllVendorsLI: Boolean,
        source: String?,
        apiEventsRepository: ApiEventsRepository,
        eventsRepository: EventBus
    ): Boolean {
        // With legitimate interest enabled, consent and legitimate interest use separate required
        // sets. Without it, consent covers every required purpose and vendor, and the
        // legitimate-interest sets stay empty.
        val configuredPurposes = if (configurationRepository.isLegIntEnabled()) {
            vendorRepository.requiredPurposesConsent
        } else {
            vendorRepository.requiredPurposes
        }

        val configuredLegIntPurposes = if (configurationRepository.isLegIntEnabled()) {
            vendorRepository.requiredPurposesLegInt
        } else {
            HashSet()
        }

        val configuredVendors = if (configurationRepository.isLegIntEnabled()) {
            vendorRepository.requiredVendorsConsent
        } else {
            vendorRepository.requiredVendors
        }

        val configuredLegIntVendors = if (configurationRepository.isLegIntEnabled()) {
            vendorRepository.requiredVendorsLegInt
        } else {
            HashSet()
        }

        val enabledPurposes: Set<Purpose>
        val disabledPurposes: Set<Purpose>
        // Each flag puts its whole configured set on one side and leaves the other side empty. For
        // example, enableAll false disables every configured purpose.
        if (enableAll) {
            enabledPurposes = configuredPurposes
            disabledPurposes = HashSet()
        } else {
            enabledPurposes = HashSet()
            disabledPurposes = configuredPurposes
        }

        val enabledLegIntPurposes: Set<Purpose>
        val disabledLegIntPurposes: Set<Purpose>
        if (enableAllPurposesLI) {
            enabledLegIntPurposes = configuredLegIntPurposes
            disabledLegIntPurposes = HashSet()
        } else {
            enabledLegIntPurposes = HashSet()
            disabledLegIntPurposes = configuredLegIntPurposes
        }

        val enabledVendors: Set<Vendor>
        val disabledVendors: Set<Vendor>
        if (enableAllVendors) {
            enabledVendors = configuredVendors
            disabledVendors = HashSet()
        } else {
            enabledVendors = HashSet()
            disabledVendors = configuredVendors
        }

        val enabledLegIntVendors: Set<Vendor>
        val disabledLegIntVendors: Set<Vendor>
        if (enableAllVendorsLI) {
            enabledLegIntVendors = configuredLegIntVendors
            disabledLegIntVendors = HashSet()
        } else {
            enabledLegIntVendors = HashSet()
            disabledLegIntVendors = configuredLegIntVendors
        }

        // Flag-based choices always count as coming directly from the API.
        return updateConsent(
            enabledPurposes,
            disabledPurposes,
            enabledLegIntPurposes,
            disabledLegIntPurposes,
            enabledVendors,
            disabledVendors,
            enabledLegIntVendors,
            disabledLegIntVendors,
            true,
            source,
            apiEventsRepository,
            eventsRepository
        )
    }

    /**
     * Get the consent status for the current token
     *
     * @param purposeId
     */
    fun getPurposeConsentStatus(purposeId: String): ConsentStatus {
        // Essential purposes report ENABLE whatever the token holds. The enabled map is checked
        // first, so an ID present in both maps reports ENABLE.
        return if (isEssentialPurpose(purposeId)) {
            ConsentStatus.ENABLE
        } else {
            if (consentToken.enabledPurposes.containsKey(purposeId)) {
                ConsentStatus.ENABLE
            } else if (consentToken.disabledPurposes.containsKey(purposeId)) {
                ConsentStatus.DISABLE
            } else {
                ConsentStatus.UNKNOWN
            }
        }
    }

    /**
     * Get the vendor consent status for the current token
     *
     * @param vendorId
     */
    fun getVendorConsentStatus(vendorId: String): ConsentStatus {
        // An ID not in the repository gives UNKNOWN before any token lookup.
        val vendor = vendorById(vendorRepository.vendors, vendorId) ?: return ConsentStatus.UNKNOWN

        return if (vendor.isVendorUnconditional) {
            // If the vendor is unconditional no consent can be given
            // We artificially accept it
            ConsentStatus.ENABLE
        } else if (vendorConsentStatus(consentToken, vendorId) != ConsentStatus.ENABLE) {
            // If consent is not given for this vendor we return refused
            ConsentStatus.DISABLE
        } else {
            // A vendor with consent still needs every purpose in its purposeIds to be ENABLE. For
            // example, with purposeIds {p1, p2} and p2 UNKNOWN, the result is DISABLE. Essential
            // IDs were moved out of purposeIds at construction.
            for (purposeId in vendor.purposeIds) {
                if (getPurposeConsentStatus(purposeId) != ConsentStatus.ENABLE) {
                    return ConsentStatus.DISABLE
                }
            }
            ConsentStatus.ENABLE
        }
    }

    fun getLegitimatePurposeStatus(purposeId: String): ConsentStatus {
        // An ID the repository cannot find gives UNKNOWN.
        return if (vendorRepository.findPurpose(purposeId) == null) {
            return ConsentStatus.UNKNOWN
        } else if (!configurationRepository.isConsentEnabled() && !isEssentialPurpose(purposeId)) {
            // If consent management is disabled - all purposes are enabled unless they are explicitly disabled
            val legitimateStatus = if (consentToken.enabledLegitimatePurposes.containsKey(purposeId)) {
                ConsentStatus.ENABLE
            } else if (consentToken.disabledLegitimatePurposes.containsKey(purposeId)) {
                ConsentStatus.DISABLE
            } else {
                ConsentStatus.UNKNOWN
            }
            // ENABLE and UNKNOWN both come out as ENABLE; only an explicit disable changes the
            // result.
            if (legitimateStatus == ConsentStatus.DISABLE) ConsentStatus.DISABLE else ConsentStatus.ENABLE
        } else {
            // When consent management is on, or the purpose is essential, the token is not
            // consulted.
            ConsentStatus.ENABLE
        }
    }

    /**
     * Get the vendor legitimate interest (LI) status for the current token
     *
     * @param vendorId
     */
    fun getVendorLegIntStatus(vendorId: String): ConsentStatus {
        val vendor = vendorById(vendorRepository.vendors, vendorId) ?: return ConsentStatus.UNKNOWN

        // An explicit vendor legitimate-interest refusal is checked first, so it wins even for
        // unconditional vendors. In getVendorConsentStatus the order is the other way around.
        return if (vendorLegIntStatus(consentToken, vendorId) == ConsentStatus.DISABLE) {
            ConsentStatus.DISABLE
        } else if (vendor.isVendorUnconditional) {
            // If the vendor is unconditional no legitimate purposes can be given
            // We artificially accept it
            ConsentStatus.ENABLE
        } else {
            // Only an explicit DISABLE on one of the vendor's legitimate-interest purposes blocks
            // the vendor. UNKNOWN does not, unlike the consent check, where any result other than
            // ENABLE blocks.
            for (purposeId in vendor.legIntPurposeIds) {
                if (getLegitimatePurposeStatus(purposeId) == ConsentStatus.DISABLE) {
                    return ConsentStatus.DISABLE
                }
            }

            ConsentStatus.ENABLE
        }
    }

    /**
     * Looks up the set that was fixed at construction. Later configuration changes do not affect
     * it.
     */
    internal fun isEssentialPurpose(purposeID: String): Boolean =
        essentialPurposeIds.contains(purposeID)

    fun getTcfVersionOrNull(): Int? {
        // The TCF version is reported only when IAB vendors are flagged as enabled; otherwise the
        // result is null.
        val isVendorsLicensed = configurationRepository.appConfig.app.vendors.iab.isEnabledFlagged
        return if (isVendorsLicensed) {
            tcfRepository.version
        } else {
            null
        }
    }

    /**
     * Checks if the user has a finalized consent token (contains at least one consent choice).
     *
     * @return true if consent choices are stored for the user
     */
    fun hasAnyConsentChoices(): Boolean {
        // Vendor maps are not checked, so a token holding only vendor choices returns false.
        return consentToken.enabledPurposeIds().isNotEmpty() ||
            consentToken.disabledPurposeIds().isNotEmpty() ||
            consentToken.enabledLegIntPurposeIds().isNotEmpty() ||
            consentToken.disabledLegIntPurposeIds().isNotEmpty() ||
            consentToken.enabledLegitimatePurposes.isNotEmpty() ||
            consentToken.disabledLegitimatePurposes.isNotEmpty()
    }

    /**
     * Reset the consent token
     */
    fun resetConsentToken() {
        // The new token carries only the current time, and it is saved at once, replacing the
        // stored JSON.
        val updated = Calendar.getInstance().time
        consentToken = ConsentToken(updated)
        saveConsentToken()
    }

    /**
     * Save the consent token into the shared preferences of the app
     */
    fun saveConsentToken() {
        consentToken.apply {
            // Stamping the current version before serializing lets the next loadConsentToken pass
            // its version check, as long as the version is unchanged.
            tcfVersion = tcfRepository.version
        }.let { token ->
            try {
                sharedPreferences.edit().putString(
                    "Didomi_Token",
                    tokenToJson(token).toString()
                ).apply()
            } catch (exception: Exception) {
                Log.e("Unable to save the Didomi token to shared preferences", exception)
            }
        }

        // Runs on every save, whether or not the JSON write above succeeded.
        storeTcfConsent(
            sharedPreferences,
            consentToken,
            configurationRepository.vendorList,
            vendorRepository.getPublisherRestrictions(),
            languagesHelper.getLanguageCode()
        )

        try {
            // The manager passes itself so the writer can read the current state. Failures are
            // logged and do not stop the save.
            googleConsentStorage.storeAdditionalConsent(sharedPreferences, this)
        } catch (exception: Exception) {
            Log.e("Unable to store Google additional consent information to device", exception)
        }
    }
}
