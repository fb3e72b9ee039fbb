/*
 * True only for a non-null string with at least one character, so a string of spaces counts as not
 * empty.
 */
package app.consent

object StringHelper {
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
