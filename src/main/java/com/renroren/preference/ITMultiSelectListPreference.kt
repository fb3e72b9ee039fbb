/*
 * Extends the multi-select list preference so its title and summary text colors can be set from
 * code and its tap-to-open dialog can be switched off. The colors are applied each time the row is
 * bound, and showDialog still opens the dialog directly when taps are disabled.
 */
package com.renroren.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.MultiSelectListPreference
import androidx.preference.PreferenceViewHolder

class ITMultiSelectListPreference : MultiSelectListPreference {

    /**
     * Null leaves the theme's color in place.
     */
    var titleColor: Int? = null
    var summaryColor: Int? = null
    var dialogEnabled: Boolean = true // 添加是否启用对话框的标志

    private constructor(): super(null)

    constructor(context: Context?): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        titleColor?.let {
            (holder?.findViewById(android.R.id.title) as TextView).setTextColor(it)
        }
        summaryColor?.let {
            (holder?.findViewById(android.R.id.summary) as TextView).setTextColor(it)
        }
    }

    /**
     * With dialogEnabled false a tap is ignored, so the dialog opens only through showDialog.
     */
    override fun onClick() {
        if (dialogEnabled) {
            super.onClick() // 调用父类的方法来处理点击事件
        }
    }

    fun showDialog() {
        this.preferenceManager.showDialog(this)
    }

}
