package app.consent

/*
 * Rows of the purposes list (PurposeListAdapter) besides purposes, categories and the bulk action.
 */

/**
 * A row that follows the list's header: the rows a category change rebuilds (PurposeListAdapter.replaceAdditionalItems).
 */
interface AdditionalItem : ListItem

/**
 * The list's header: an HTML text whose links take [linkColor].
 */
class TextItem(@JvmField val text: String, @JvmField val linkColor: Int) : ListItem {
    override fun getId(): Long = text.hashCode().toLong()

    override fun getType(): ListItem.ItemType = ListItem.ItemType.Header
}

/**
 * The additional data processing row, a text with links.
 */
class DataProcessingItem(@JvmField val text: CharSequence) : ListItem {
    override fun getId(): Long = text.toString().hashCode().toLong()

    override fun getType(): ListItem.ItemType = ListItem.ItemType.AdditionalDataProcessing
}

/**
 * The button at the end of the list.
 */
class FooterItem(@JvmField val text: String) : ListItem {
    override fun getId(): Long = text.hashCode().toLong()

    override fun getType(): ListItem.ItemType = ListItem.ItemType.Footer
}
