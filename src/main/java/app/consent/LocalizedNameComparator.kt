/*
 * Compares the two names ignoring case, translating both on every comparison.
 * DataProcessingComparator instead reads names from a map translated beforehand.
 */
package app.consent

/**
 * Orders data processings by their translated names.
 */
internal class LocalizedNameComparator(private val languagesHelper: LocalizedTextManager) : Comparator<DataProcessing> {
    override fun compare(first: DataProcessing, second: DataProcessing): Int =
        languagesHelper.getResourceText(first.name).compareTo(languagesHelper.getResourceText(second.name), ignoreCase = true)
}
