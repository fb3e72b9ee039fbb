/*
 * View holders for the rows of a vendor legal-type list: a blank row, a single text row, and a
 * title with a description. Each holder has a static create that inflates its layout against the
 * parent without attaching it, leaving RecyclerView to add the view. Text views are looked up once
 * when the holder is made and exposed as plain fields to Java callers.
 */
package app.consent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridemex.radars_uk_free.R

/*
 * Rows of a vendor's legal-type list (app.vendor.disclosure.VendorListAdapter).
 */

/**
 * A blank row that heads the list.
 */
class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        @JvmStatic
        fun create(parent: ViewGroup) =
            EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_tv_empty, parent, false))
    }
}

/**
 * A text row.
 */
class PurposeTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Fails with a NullPointerException at creation if the inflated layout lacks this id.
     */
    @JvmField
    val textView: TextView = itemView.findViewById(R.id.purpose_text)!!

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup) =
            PurposeTextViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_tv_purpose_text, parent, false))
    }
}

/**
 * A title over a description.
 */
class PurposeTitleViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    val titleView: TextView = itemView.findViewById(R.id.purpose_title_text)!!

    @JvmField
    val descriptionView: TextView = itemView.findViewById(R.id.purpose_title_description)!!

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup) = PurposeTitleViewHolder2(
            LayoutInflater.from(parent.context).inflate(R.layout.holder_tv_purpose_title_description, parent, false)
        )
    }
}
