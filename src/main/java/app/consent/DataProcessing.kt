package app.consent

/**
 * An additional data processing of the IAB vendors (a special purpose or a feature), shown with its legal text.
 * [name] and [descriptionLegal] are text keys or texts.
 */
data class DataProcessing(val id: String, val name: String, val descriptionLegal: String) {
    /**
     * The text key of its name.
     */
    fun getKey(): String = name
}
