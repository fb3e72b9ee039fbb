package app.consent

/**
 * The "all purposes" row of the purposes list: an optional text instead of the switch, its label, the switch
 * state (0 disabled, 1 unset, 2 enabled) and the state descriptions.
 */
class BulkActionItem(
    @JvmField val text: String?,
    @JvmField val label: String,
    @JvmField var state: Int,
    @JvmField val options: List<String>
) : AdditionalItem {
    // The list's header (PurposeCategoryHeader) takes -1.
    override fun getId(): Long = -2L

    override fun getType(): ListItem.ItemType = ListItem.ItemType.BulkAction
}
