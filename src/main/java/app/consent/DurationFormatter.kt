/*
 * Picks the largest unit that fits the seconds and writes the whole count with a translated unit
 * name, plural unless the count is 1.
 */
package app.consent

/**
 * Storage durations as text: "2 days", "5 minutes".
 */
internal object DurationFormatter {
    private val units = listOf(
        86400L to "day",
        3600L to "hour",
        60L to "minute",
        1L to "second"
    )

    /**
     * The duration in its largest whole unit.
     */
    fun format(languagesHelper: LocalizedTextManager, seconds: Long): String {
        // The 1-second unit always matches, so first never throws. For example, 172800 gives 2
        // "days", 90 gives 1 "minute" and 0 gives 0 "seconds".
        val (size, unit) = units.first { seconds >= it.first || it.first == 1L }
        val count = seconds / size
        return "$count ${languagesHelper.translate(if (count == 1L) unit else unit + "s")}"
    }

    fun humanize(languagesHelper: LocalizedTextManager, seconds: Long): String = format(languagesHelper, seconds)
}
