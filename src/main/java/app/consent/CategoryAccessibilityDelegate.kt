/*
 * Describes the RecyclerView to accessibility services as a one-column list of a fixed item count,
 * and scrolls the list to any child that gains accessibility focus.
 */
package app.consent

import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Category Accessibility delegate that
 * - enables scrolling with Accessibility Focus
 * - adds collection info for the items shown at the RecyclerView
 */
internal class CategoryAccessibilityDelegate(
    private val recyclerView: RecyclerView,
    private val itemCount: Int
) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        // The collection is reported as itemCount rows by 1 column, marked hierarchical. itemCount
        // is fixed at construction, so it does not follow later adapter changes.
        info.unwrap().setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(
            itemCount,
            1,
            true
        ))
    }

    override fun onRequestSendAccessibilityEvent(
        host: ViewGroup?,
        child: View?,
        event: AccessibilityEvent?
    ): Boolean {
        // When a child gains accessibility focus, the list scrolls to that child's adapter
        // position. The casts require a LinearLayoutManager and a non-null child, or they throw.
        // The event is still passed on to super.
        if (event != null && event.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPosition(
                recyclerView.getChildAdapterPosition(child as View)
            )
        }
        return super.onRequestSendAccessibilityEvent(host, child, event)
    }
}
