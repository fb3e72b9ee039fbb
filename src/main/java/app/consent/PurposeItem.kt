package app.consent

import android.graphics.Color

/**
 * A purpose or category row of the purposes list. An essential purpose (or a category of essential purposes) is
 * [custom]: it shows [consentLabel] instead of a switch.
 */
class PurposeItem(
    @JvmField val itemId: Long,
    @JvmField val itemType: ListItem.ItemType,
    @JvmField val id: String,
    @JvmField val size: Int,
    @JvmField val iconRes: Int,
    @JvmField val name: String,
    @JvmField val consentLabel: String,
    @JvmField val custom: Boolean,
    @JvmField val knowMoreText: String,
    @JvmField var consentState: Int,
    @JvmField val stateLabels: List<String>
) : AdditionalItem {
    /**
     * The tint of the row's detail arrow.
     */
    @JvmField val color = Color.GRAY

    /**
     * What the switch's state means, read out by accessibility services.
     */
    @JvmField var stateDescription: String? = stateLabels.getOrNull(consentState)

    override fun getId(): Long = itemId

    override fun getType(): ListItem.ItemType = itemType
}
