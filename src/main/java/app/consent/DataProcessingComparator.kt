package app.consent

/**
 * Orders data processings by names already translated.
 */
class DataProcessingComparator(private val translations: Map<DataProcessing, String>) : Comparator<DataProcessing> {
    override fun compare(first: DataProcessing, second: DataProcessing): Int =
        translations[first].orEmpty().compareTo(translations[second].orEmpty(), ignoreCase = true)
}
