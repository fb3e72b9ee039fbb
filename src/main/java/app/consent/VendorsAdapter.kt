package app.consent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.consent.items.ListItem2
import com.bridemex.radars_uk_free.R
import io.didomi.sdk.Vendor
import io.didomi.sdk.switchlibrary.RMSwitch

/**
 * The vendors list of the vendors dialog: a header with a switch for every vendor's consent, then a row per vendor
 * with its consent switch (for vendors asking consent). A tap on a row selects the vendor and opens it.
 */
internal class VendorsAdapter(val model: VendorDetailViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var itemListener: Callback<Vendor>? = null
    val items: MutableList<ListItem2> = ArrayList()
    private var allEnabled = false

    /**
     * Set while the list is refreshed with new data; cleared when a vendor is opened. Unless frozen, binding the
     * selected vendor's row gives it the focus back.
     */
    var isFrozen = false

    fun updateItems(vendors: List<Vendor>) {
        items.clear()
        items.add(ListItem2.HeaderItem("vendors_header", 0))
        vendors.forEach { items.add(ListItem2.VendorItem(it)) }
    }

    fun setAllToggle(isEnabled: Boolean) {
        if (allEnabled == isEnabled) return
        allEnabled = isEnabled
        notifyItemChanged(items.indexOfFirst { it is ListItem2.HeaderItem })
    }

    fun notifyVendorChanged(vendor: Vendor) {
        val index = items.indexOfFirst { it is ListItem2.VendorItem && it.vendor == vendor }
        if (index >= 0) notifyItemChanged(index)
    }

    fun itemTypeAt(position: Int) = getItemViewType(position)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = if (items[position] is ListItem2.HeaderItem) HEADER else VENDOR

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER) {
            HeaderHolder(inflater.inflate(R.layout.holder_tv_vendor_header, parent, false))
        } else {
            VendorHolder(inflater.inflate(R.layout.holder_tv_vendor_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderHolder -> {
                holder.title.text = model.getPartnersTitle()
                holder.switch.g()
                holder.switch.isChecked = allEnabled
                holder.switch.e { _, isChecked -> itemListener?.onAllToggled(isChecked) }
            }
            is VendorHolder -> {
                val vendor = (items[position] as ListItem2.VendorItem).vendor
                holder.name.text = vendor.name
                holder.switch.g()
                holder.switch.visibility = if (model.canChangeConsent(vendor)) View.VISIBLE else View.INVISIBLE
                holder.switch.isChecked = model.userChoicesInfoProvider.enabledVendors.contains(vendor)
                holder.switch.e { _, isChecked -> itemListener?.onConsentToggled(vendor, isChecked) }
                holder.itemView.setOnClickListener {
                    model.selectVendor(vendor)
                    itemListener?.onItemClicked(vendor)
                }
                if (!isFrozen && vendor == model.selectedVendor.value) holder.itemView.requestFocus()
            }
        }
    }

    private class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.vendors_header_title)!!
        val switch: RMSwitch = itemView.findViewById(R.id.vendors_header_switch)!!
    }

    private class VendorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.vendor_item_name)!!
        val switch: RMSwitch = itemView.findViewById(R.id.vendor_item_switch)!!
    }

    companion object {
        // The dialog's sticky header decoration pins the rows of this type.
        private const val HEADER = -3
        private const val VENDOR = -1
    }
}
