/*
 * Plain preference whose title and summary text colors can be overridden from code; a color left
 * null keeps whatever the theme applies.
 */
package com.renroren.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

class ITPreference : Preference {

    var titleColor: Int? = null
    var summaryColor: Int? = null

    private constructor(): super(null)

    constructor(context: Context?): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        // The colors are set after the base binding so they replace the styled defaults, and they
        // are reapplied on every bind because preference rows are recycled views.
        super.onBindViewHolder(holder)
        titleColor?.let {
            (holder?.findViewById(android.R.id.title) as TextView).setTextColor(it)
        }
        summaryColor?.let {
            (holder?.findViewById(android.R.id.summary) as TextView).setTextColor(it)
        }
    }

}
