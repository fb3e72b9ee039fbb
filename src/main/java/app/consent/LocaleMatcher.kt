package app.consent

import java.util.Locale

/**
 * Provides locale matching functionality for language selection
 * between CMP-supported and app deployment languages.
 */
object LocaleMatcher {
    /**
     * Uses available language options to determine the preferred language.
     * This function is designed to work with language codes.
     *
     * @param languages a list of supported languages
     * @param regionMap an optional mapping of languages to regions
     * @param locale a locale with valid settings to determine a matching locale
     * @return a language tag from the supported languages that matches the language or region
     * contained in the locale. The type of match is not a perfect one so a different variant may
     * be provided if a better match is not found.
     */
    fun findBestLanguageMatch(
        languages: Set<String>?,
        regionMap: Map<String, String>?,
        locale: Locale?
    ): String? {
        // Returns null for a null or empty language set, or a null locale.
        if (languages?.isNotEmpty() != true || locale == null) {
            return null
        }
        // First try to find an exact match
        languages.firstOrNull { languageTagsMatch(it, locale.toTag()) }?.let {
            // First preference is a supported tag equal to the locale's tag, ignoring case and
            // separator style.
            return it
        }
        // Attempt to map to the CMP preferred language for this region
        val fallbackLang = if (regionMap?.isNotEmpty() == true) {
            // When the region map names a non-blank region for the language, "language-region" is
            // tried. A missing region or an unsupported tag falls back to the bare language.
            // Example: languages {fr, fr-CA}, map fr→CA, locale fr_FR gives "fr-CA".
            regionMap[locale.language]?.takeIf { it.isNotBlank() }?.let { country ->
                "${locale.language}-${country}".takeIf { 
                    languages.containsLanguageTag(it) 
                } ?: findLanguageMatch(languages, locale.language)
            } ?: findLanguageMatch(languages, locale.language)
        } else {
            // No region map so try to find the first matching language
            findLanguageMatch(languages, locale.language)
        }
        return fallbackLang
    }

    /**
     * Parses a language tag into a Locale.
     *
     * @param languageTag A language tag with or without a region code. For example, en or fr-ca
     *
     * @return a Locale instance or the default locale if the language tag provided did not contain
     * valid language information
     */
    fun parseLocale(languageTag: String?): Locale {
        // Fallback to the default locale if we can't parse the language
        if (!LanguageCodes.isValid(languageTag)) {
            return Locale.getDefault()
        }
        val tag = languageTag as String
        // Does the tag contain a region code?
        return if (LocaleParser.separator.containsMatchIn(tag)) {
            // Retrieve language and region
            val langTags = tag.split(LocaleParser.separator)
            // Only the first two parts are used; any later parts are ignored. Example: "fr-ca"
            // gives language "fr" and region "CA".
            val langCode = langTags[0]
            val regionCode = langTags[1]
            // Construct the locale from the language and region,
            // forcing the language tag into lowercase and the
            // region code into uppercase
            Locale(langCode.lowercase(Locale.ENGLISH), regionCode.uppercase(Locale.ENGLISH))
        } else {
            // We have a language only tag. Create the responding locale from it
            Locale(tag)
        }
    }

    /**
     * Evaluates whether two language tags match
     *
     * @param lang1 the first language tag to validate
     * @param lang2 the second language tag to validate
     * @return a boolean that states whether the language tags match
     */
    fun languageTagsMatch(lang1: String?, lang2: String?): Boolean {
        // A null or blank tag never matches, even against another null.
        return if (lang1.isNullOrBlank() || lang2.isNullOrBlank()) {
            false
        } else {
            var letters1 = lang1
            var letters2 = lang2
            // Equal tags match at once. Otherwise separators are rewritten to hyphens, so tags
            // that differ only in separator or case still match.
            lang1.equals(lang2, ignoreCase = true) ||
                // Replace any separators with hyphens and do a simple
                // case insensitive comparison
                LocaleParser.separator.replace(letters1, "-")
                    .equals(LocaleParser.separator.replace(letters2, "-"), ignoreCase = true)
        }
    }

    /**
     * False for a null or empty set, or a null or blank tag.
     */
    fun Set<String>?.containsLanguageTag(lang: String?): Boolean {
        return if (this?.isNotEmpty() == true && lang?.isNotBlank() == true) {
            this.any { languageTagsMatch(it, lang) }
        } else {
            false
        }
    }

    /**
     * Compares only the part before the first separator against whole entries, so "fr" matches an
     * entry "fr" but never "fr-CA". The first hit in set iteration order is returned.
     */
    private fun findLanguageMatch(
        languages: Set<String>,
        langCode: String
    ): String? {
        val matchingLang = LocaleParser.separator.split(langCode).firstOrNull()
        return languages.firstOrNull { it.equals(matchingLang, ignoreCase = true) }
    }
}
