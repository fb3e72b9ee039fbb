/*
 * Shows the detail screen for the model's selected purpose as a three-row list. populateItems
 * builds the list as an empty header row, the purpose name with a translated
 * "purpose_legal_description" label in upper case, then the purpose's legal description text. Each
 * row's class picks a view type, and that type picks the holder to create. The init block fills
 * the list and enables stable ids, so the adapter has content and id behaviour before it is
 * attached.
 */
package app.consent

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.consent.items.ListItem
import io.didomi.sdk.Purpose

class PurposeListAdapter2(val model: ConsentModel) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: MutableList<ListItem> = ArrayList()
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Stable ids come from the hash of each item's id().
        return items[position].id().hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The `when` covers each ListItem subtype, and each negative code matches one branch of
        // onCreateViewHolder.
        return when (item) {
            is ListItem.TitleDescriptionItem -> -1
            is ListItem.TextItem -> -2
            is ListItem.HeaderItem -> -3
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Nothing to set up when attached
    }

    /**
     * A HeaderItem gets an EmptyViewHolder, which matches neither branch, so nothing is bound for
     * it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PurposeTextViewHolder) {
            val item = items[position] as ListItem.TextItem
            holder.textView.text = item.text
        } else if(holder is PurposeTitleViewHolder2) {
            val item = items[position] as ListItem.TitleDescriptionItem
            holder.titleView.text = item.title
            holder.descriptionView.text = item.description
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -1 -> PurposeTitleViewHolder2.create(parent)
            -2 -> PurposeTextViewHolder.create(parent)
            -3 -> EmptyViewHolder.create(parent)
            else -> throw ClassCastException("Unknown viewType " + viewType)
        }
    }

    /**
     * Nothing is notified here, so a later call needs the caller to refresh the adapter.
     */
    fun populateItems() {
        items.clear()
        items.add(ListItem.HeaderItem())

        // The cast throws if no purpose is selected.
        val purpose = model.selectedPurpose.value as Purpose
        val title = model.getPurposeName(purpose)

        items.add(ListItem.TitleDescriptionItem(title, model.languagesHelper.translate("purpose_legal_description", TextCase.UPPER_CASE)))
        items.add(ListItem.TextItem(model.getSelectedPurposeLegalDescription()))
    }

    init {
        populateItems()
        // RecyclerView allows this only while the adapter has no observers, which holds during
        // construction.
        setHasStableIds(true)
    }
}
