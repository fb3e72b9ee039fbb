package app.consent

import io.didomi.sdk.Purpose

/**
 * Purposes as a list of their translated names.
 */
internal object ListFormatter {
    fun format(languagesHelper: LocalizedTextManager, purposes: Collection<Purpose>): String =
        purposes.joinToString(", ") { languagesHelper.getResourceText(it.name) }
}
