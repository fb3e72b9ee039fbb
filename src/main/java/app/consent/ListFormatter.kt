package app.consent

import io.didomi.sdk.Purpose

/**
 * Purposes (or additional data processing) as a list of their translated names.
 */
internal object ListFormatter {
    fun format(languagesHelper: LocalizedTextManager, purposes: Collection<Purpose>): String =
        purposes.joinToString(", ") { languagesHelper.getResourceText(it.name) }

    @JvmName("formatDataProcessing")
    fun format(languagesHelper: LocalizedTextManager, dataProcessing: Collection<DataProcessing>): String =
        dataProcessing.joinToString(", ") { languagesHelper.getResourceText(it.name) }
}
