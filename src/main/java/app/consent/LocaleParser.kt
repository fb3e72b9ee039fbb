package app.consent

import java.util.Locale

/**
 * Language tags as the consent configuration writes them: "en", "fr-CA" or "fr_CA".
 */
object LocaleParser {
    /**
     * The separator between language and region.
     */
    val separator = Regex("[-_]")

    /**
     * A two-letter country code.
     */
    val countryCodeRegex = Regex("[A-Za-z]{2}")
}

/**
 * "en", or "fr-CA" when the locale has a region.
 */
fun Locale.languageCode(): String = if (country.isNullOrEmpty()) language else "$language-$country"

fun Locale.toTag(): String = toLanguageTag()
