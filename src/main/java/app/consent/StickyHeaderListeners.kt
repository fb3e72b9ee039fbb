package app.consent

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/*
 * What keeps StickyHeaderDecoration's cached header in step with its list.
 */

/**
 * The adapter's data changed: the cached header is bound again on the next draw.
 */
internal class HeaderObserver(private val decoration: StickyHeaderDecoration) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        decoration.stickyHeader = null
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        decoration.stickyHeader = null
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        decoration.stickyHeader = null
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        decoration.stickyHeader = null
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        decoration.stickyHeader = null
    }
}

/**
 * The list was laid out again (new size): the cached header is measured again on the next draw.
 */
internal class HeaderLayoutListener(private val decoration: StickyHeaderDecoration) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            decoration.stickyHeader = null
        }
    }
}

/**
 * The list scrolled: the pinned header is drawn again for the new first row.
 */
internal class HeaderScrollListener(private val decoration: StickyHeaderDecoration) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy != 0) recyclerView.invalidate()
    }
}
