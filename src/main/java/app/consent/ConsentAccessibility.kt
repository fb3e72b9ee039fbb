package app.consent

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * For a sheet's header: it is announced as a heading, read before the list it heads.
 */
internal class SemanticsListAccessibilityDelegate(private val list: RecyclerView) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.isHeading = true
        info.setTraversalBefore(list)
    }
}

/**
 * For rows that are only text: the default description, with nothing added.
 */
internal class NoOpAccessibilityDelegate : AccessibilityDelegateCompat()
