/*
 * Shows a list of magazines loaded from the model and opens the tapped one in the magazine
 * browser. onCreate binds the list view to an anonymous adapter that reads the activity's
 * magazines field, then calls loadMagazines. Each non-null list the live data delivers replaces
 * that field and refreshes the adapter. A null delivery shows an error dialog that cannot be
 * cancelled, and its OK button finishes the activity.
 */
package com.bridemex.radarbot.magazine

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.android.volley.toolbox.NetworkImageView
import com.bridemex.radars_uk_free.R

import app.radar.BaseActivity
import app.radar.model.Magazine
import app.radar.model.ModelHolder
import app.ui.dialog.CustomAlertDialog

class MagazineIndexActivity : BaseActivity() {

    private lateinit var listView: ListView
    /**
     * Starts empty so the adapter reports zero rows until the first list arrives; loadMagazines
     * replaces it as a whole.
     */
    private var magazines: List<Magazine> = emptyList()

    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int = magazines.size

        override fun getItem(position: Int): Any = magazines[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            // Reuses a recycled row when the list offers one; inflating with attachToRoot false
            // leaves attaching to the ListView.
            val view = if (convertView == null) {
                val inflater = LayoutInflater.from(this@MagazineIndexActivity)
                inflater.inflate(R.layout.magazine_index_cell_list, parent, false)
            } else {
                convertView
            }

            // The holder is created once per inflated row, so reused rows skip the findViewById
            // lookups.
            if (view.tag == null) {
                view.tag = ViewHolder(view)
            }
            val viewHolder = view.tag as ViewHolder
            val magazine = magazines[position]

            viewHolder.titleView.text = magazine.title
            viewHolder.summaryView.text = magazine.summary

            // The default image is set before the URL so it shows while the image loads or when no
            // image is set.
            viewHolder.imageView.setDefaultImageResId(R.drawable.no_imagen_magazine_01)
            viewHolder.imageView.setImageUrl(
                magazine.imageUrl,
                ModelHolder.model.imageLoader
            )

            return view
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_index)

        listView = findViewById(R.id.list)!!
        listView.adapter = adapter
        // The row position indexes magazines directly, the same mapping getItemId uses.
        listView.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    val magazine = magazines[position]
                    MagazineBrowserActivity.open(this, magazine)
                }

        loadMagazines()
    }

    private fun loadMagazines() {
        val liveDate = ModelHolder.model.getMagazineList(this)
        // With the activity as lifecycle owner, updates arrive only while it is active.
        liveDate.observe(this, Observer { magazines ->
            magazines?.let {
                this.magazines = it
                adapter.notifyDataSetChanged()
            } ?: run {
                val builder = CustomAlertDialog.Builder(this)
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.service_error)
                builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok) { _: DialogInterface, _: Int ->
                    finish()
                }
                builder.params.cancelable = false
                builder.show()
            }
        })
    }

    /**
     * Each !! throws if the cell layout lacks that view.
     */
    private class ViewHolder(view: View) {
        val titleView: TextView = view.findViewById(R.id.title)!!
        val summaryView: TextView = view.findViewById(R.id.summary)!!
        val imageView: NetworkImageView = view.findViewById(R.id.image)!!
    }

}
