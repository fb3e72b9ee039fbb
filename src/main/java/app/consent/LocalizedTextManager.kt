package app.consent

import java.util.Locale

/**
 * Manages localized text retrieval, translation, and macro replacement.
 * Handles language resolution, fallback strategies, and connects to resources.
 */
internal class LocalizedTextManager(
    private val configurationRepository: ConsentConfigLoader,
    private val resourcesHelper: LocaleConfigurator
) {
    /**
     * This holds the device default only until init calls updateLocale.
     */
    @JvmField var locale: Locale = Locale.getDefault() // Active locale used for translation and text-case transformations.
    private lateinit var textsConfiguration: Map<String, Map<String, String>>  // Configuration-driven text overrides.
    private lateinit var macros: Map<String, String>  // Macro key-value pairs used for placeholder substitution.
    private lateinit var distributedTexts: Map<String, Map<String, String>>
    private lateinit var consolidatedTexts: Map<String, Map<String, String>>
    // Fallback language resolved lazily from app configuration; defaults to "en" if not specified.
    private val fallbackLanguageLazy = lazy {
        configurationRepository.appConfig.languages?.defaultLanguage
            ?: configurationRepository.masterConfig.languages?.defaultLanguage
            ?: "en"
    }

    // Preferred languages derived from app languages enabled AND SDK languages available; computed once and cached.
    private val preferredLanguagesLazy = lazy {
        val enabledLanguages = configurationRepository.appConfig.languages?.enabled ?: emptySet()
        val supportedLanguages = configurationRepository.masterConfig.languages?.supportedLanguages ?: emptySet()
        // filterTo into a LinkedHashSet keeps the enabled languages' iteration order, which
        // decides the first() pick in updateLocale.
        enabledLanguages.filterTo(mutableSetOf()) { language ->
            with(LocaleMatcher) { supportedLanguages.containsLanguageTag(language) }
        }
    }

    init {
        // This must run after the lazy properties are declared and before any translation, since
        // translate and replaceMacros read the lateinit maps set by loadTexts.
        updateLocale()
        loadTexts()
    }

    /**
     * Translates a text key with optional macros and text case transformation.
     *
     * The configured texts are searched for the current language, then for the
     * fallback language, then the string resources for both languages. The key
     * itself is returned when nothing is found.
     */
    fun translate(key: String, textCase: TextCase = TextCase.DEFAULT, macros: Map<String, String>? = null): String {
        // First look for the translated text in the configured texts
        getTextsForKey(key)?.get(getLanguageCode())
            ?.replaceMacros(macros, textCase)
            ?.takeIf { !it.isNullOrBlank() }?.let { return it }

        // Second look for the translated text in the configured texts for the
        // default language of the application
        getTextsForKey(key)?.get(getFallbackLanguage())
            ?.replaceMacros(macros, textCase)
            ?.takeIf { !it.isNullOrBlank() }?.let { return it }

        // Third look for the text in the resource file
        val rawText = getResourceText(key, textCase, macros, getLanguageCode())
        if (rawText.isNotBlank()) {
            return rawText
        }

        // Fourth, look for the text in the default language to avoid using keys in the user's language
        val fallbackRawText = getResourceText(key, textCase, macros, getFallbackLanguage())
        if (fallbackRawText.isNotBlank()) {
            return fallbackRawText
        }

        return key
    }

    /**
     * Retrieves a text from the application resources and applies the
     * provided macros.
     *
     * @param resourceName Name of the resource that contains the text.
     * @param textCase Optional text case transformation of the retrieved text.
     * @param macros Macro placeholders and their replacement values.
     * @param language (Optional) only intended to be used specifically in
     * the translate internal method.
     * @return Retrieved text, a "" could be returned if nothing found.
     */
    fun getResourceText(resourceName: String?, textCase: TextCase = TextCase.DEFAULT, macros: Map<String, String>? = null, language: String? = getLanguageCode()): String {
        if (resourceName.isNullOrBlank()) {
            return ""
        }
        var text = resourceName

        // The helper's locale is switched only when its tag does not already match the requested
        // language, so a lookup in the fallback language moves it to that language.
        if (!LocaleMatcher.languageTagsMatch(language ?: getLanguageCode(), resourcesHelper.languageTag)) {
            resourcesHelper.setLocale(language ?: getLanguageCode())
        }

        val resourceJson = "didomi_%s".format(text)

        val resId =
            resourcesHelper.resources.getIdentifier(resourceJson, "string", resourcesHelper.context.packageName)

        // getIdentifier returns 0 when no such string exists. In that case text stays the resource
        // name itself rather than "". A found but blank string yields "".
        if (resId != 0) {
            val resText: String = resourcesHelper.resources.getString(resId)
            text = resText.replaceMacros(macros, textCase) ?: text
        }

        return text
    }

    private fun String?.replaceMacros(macros: Map<String, String?>?, textCase: TextCase): String? {
        if (this == null) {
            return null
        } else if (this.isBlank()) {
            // Blank input returns "" directly, without any text case transformation.
            return ""
        }
        var replaced: String = this
        val allMacros = mergeWithMacros(macros)
        for ((key, value) in allMacros) {
            val macroValue = value
            // Null or blank macro values are skipped, so their placeholders remain in the text.
            if (macroValue != null && macroValue.isNotBlank()) {
                // The "%"-prefixed form must be replaced first: "%{websiteName}" with "Shop" gives
                // "Shop", while replacing the bare key first would leave "%Shop".
                replaced = replaced
                    .replace("%$key", macroValue)
                    .replace(key, macroValue)
            }
        }
        return replaced.transformTextCase(textCase, locale)
    }

    /**
     * Resolves text from config and substitutes macro placeholders.
     */
    fun translateWithMacros(config: Map<String, String>?, key: String, textCase: TextCase = TextCase.DEFAULT): String {
        val baseText = config?.get(getLanguageCode())

        // Replace macros with values
        return baseText
            .replaceMacros(macros, textCase) ?: getResourceText(key, textCase)
    }

    fun getFallbackLanguage(): String = fallbackLanguageLazy.value

    fun getLanguageCode(): String = locale.languageCode()

    fun getTextsForKey(key: String): Map<String, String>? = consolidatedTexts[key]

    private fun mergeWithMacros(incomingMacros: Map<String, String?>?): Map<String, String?> {
        val defaultMacros = macros
        return if (incomingMacros.isNullOrEmpty()) {
            defaultMacros
        } else {
            // On a key present in both maps, the value passed by the caller wins over the built-in
            // macro.
            defaultMacros + incomingMacros
        }
    }

    // Returns localized text for the current language, applying a text case transformation
    fun getLocalizedText(map: Map<String, String?>?, textCase: TextCase = TextCase.DEFAULT): String {
        // Try to find the exact language
        return map?.get(getLanguageCode())
            ?.transformTextCase(textCase, locale)
            ?: ""
    }

    fun getPreferredLanguages(): Set<String> = preferredLanguagesLazy.value

    fun updateLocale() {
        val localizedNames = configurationRepository.masterConfig.languages?.localizedNames
        val isFallbackLanguagePreferred =
            with(LocaleMatcher) { getPreferredLanguages().containsLanguageTag(getFallbackLanguage()) }
        val systemLanguage =
            LocaleMatcher.findBestLanguageMatch(getPreferredLanguages(), localizedNames, Locale.getDefault())

        // Use the language matching the system locale, then the fallback language,
        // then the first preferred language, then the SDK default language
        val languageCode = when {
            // The language matched from the system locale wins. The fallback language is used only
            // if it is also one of the preferred languages.
            LanguageCodes.isValid(systemLanguage) -> systemLanguage
            isFallbackLanguagePreferred -> getFallbackLanguage()
            getPreferredLanguages().isNotEmpty() -> getPreferredLanguages().first()
            else -> configurationRepository.masterConfig.languages?.defaultLanguage ?: "en"
        }
        setLocale(localeFromLanguageCode(languageCode))
    }

    // Builds a locale from a language code, splitting "language<separator>country" codes when present
    private fun localeFromLanguageCode(languageCode: String?): Locale {
        // An invalid or null code falls back to the device default locale.
        if (!LanguageCodes.isValid(languageCode)) {
            return Locale.getDefault()
        }
        val code = languageCode as String
        val separator = LocaleParser.separator
        return if (separator.containsMatchIn(code)) {
            // Only the first two parts are used, language lowercased and country uppercased. Any
            // further parts are ignored.
            val parts = separator.split(code)
            Locale(parts[0].lowercase(Locale.ENGLISH), parts[1].uppercase(Locale.ENGLISH))
        } else {
            Locale(code)
        }
    }

    fun setLocale(locale: Locale) {
        this.locale = locale
    }

    fun loadTexts() {
        val content = configurationRepository.appConfig.preferences?.content
        val noticeContent = configurationRepository.appConfig.notice?.content

        // Build the map using mapOf + putAll to avoid manual put calls
        val distributedMap = mutableMapOf<String, Map<String, String>>().apply {
            if (content != null) {
                // A missing field is stored as an empty map, so the key is present but yields no
                // text for any language.
                putAll(
                    mapOf(
                        "preferences.content.agreeToAll" to (content.agreeToAll ?: emptyMap()),
                        "preferences.content.disagreeToAll" to (content.disagreeToAll ?: emptyMap()),
                        "preferences.content.save" to (content.save ?: emptyMap()),
                        "preferences.content.text" to (content.text ?: emptyMap()),
                        "preferences.content.title" to (content.title ?: emptyMap()),
                        "preferences.content.textVendors" to (content.textVendors ?: emptyMap()),
                        "preferences.content.subTextVendors" to (content.subTextVendors ?: emptyMap())
                    )
                )
            }
            if (noticeContent != null) {
                putAll(
                    mapOf(
                        "notice.content.notice" to (noticeContent.notice ?: emptyMap()),
                        "notice.content.dismiss" to (noticeContent.dismiss ?: emptyMap()),
                        "notice.content.learnMore" to (noticeContent.learnMore ?: emptyMap())
                    )
                )
            }
        }

        distributedTexts = distributedMap

        val config = configurationRepository.appConfig
        textsConfiguration = config.texts
            ?: emptyMap()

        // Keys from the configured texts are added after the distributed ones, so a texts entry
        // replaces a preferences or notice entry with the same key. The copy leaves
        // distributedTexts itself unchanged.
        consolidatedTexts = distributedTexts.toMutableMap().apply {
            putAll(textsConfiguration)
        }

        // Macro keys include their braces. The third key also includes the surrounding double
        // quotes, so those quotes are replaced along with the placeholder.
        macros = mapOf(
            "{privacyPolicyURL}" to config.app?.privacyPolicyUrl.orEmpty(),
            "{websiteName}" to (config.app?.name ?: "").orEmpty(),
            "\"{website_name}\"" to (config.app?.name ?: "").orEmpty()
        )
    }
}
