package app.consent

import java.util.Locale

/**
 * How a translated text is cased before use.
 */
enum class TextCase {
    DEFAULT,
    UPPER_CASE
}

fun String.transformTextCase(textCase: TextCase, locale: Locale): String =
    when (textCase) {
        TextCase.UPPER_CASE -> uppercase(locale)
        TextCase.DEFAULT -> this
    }
