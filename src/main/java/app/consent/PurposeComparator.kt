/*
 * Compares purposes by translated name, ignoring case; both names are translated again on every
 * comparison.
 */
package app.consent

import io.didomi.sdk.Purpose

/**
 * Orders purposes by their translated names.
 */
internal class PurposeComparator(private val languagesHelper: LocalizedTextManager) : Comparator<Purpose> {
    override fun compare(first: Purpose, second: Purpose): Int =
        languagesHelper.getResourceText(first.name).compareTo(languagesHelper.getResourceText(second.name), ignoreCase = true)
}
