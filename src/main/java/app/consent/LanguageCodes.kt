package app.consent

/**
 * Checks language tags such as "en" or "fr-CA".
 */
object LanguageCodes {
    private val tagRegex = Regex("[a-zA-Z]{2,3}([-_][a-zA-Z0-9]{2,8})?")

    @JvmStatic
    fun isValid(tag: String?): Boolean = tag != null && tagRegex.matches(tag)
}
