package app.consent

/**
 * A purpose or category row of the purposes list.
 */
class PurposeItem(
    @JvmField val itemId: Long,
    @JvmField val itemType: ListItem.ItemType,
    @JvmField val id: String,
    @JvmField val size: Int,
    @JvmField val iconRes: Int,
    @JvmField val name: String,
    @JvmField val essentialLabel: String,
    @JvmField val flag: Boolean,
    @JvmField val knowMoreText: String,
    @JvmField var consentState: Int,
    @JvmField val stateLabels: List<String>
) : ListItem {
    override fun getId(): Long = itemId

    override fun getType(): ListItem.ItemType = itemType
}
