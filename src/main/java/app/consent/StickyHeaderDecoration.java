/*
 * Draws a copy of the current section header over the top of a RecyclerView so that it stays
 * pinned while rows scroll beneath it. On each draw it walks back from the first visible row to
 * the nearest position the predicate marks as a header. It binds and measures a detached holder
 * for that header and caches the holder with its position in stickyHeader for reuse. When the next
 * header row reaches the pinned header's bottom edge, the pinned copy is pushed up with it, either
 * clipped or faded depending on includeHeaderFirst.
 */
package app.consent;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * When true, a header being pushed out fades through a layer alpha; when false, it is clipped
     * to the band just below the top padding.
     */
    public final boolean includeHeaderFirst;

    public final Function1<Integer, Boolean> isHeaderPredicate;
    /**
     * The last detached header, stored as its adapter position paired with its holder; it is
     * reused while both the position and the view type match.
     */
    public Pair<Integer, ? extends RecyclerView.ViewHolder> stickyHeader;

    /**
     * Pins the header rows isHeader picks, drawn without fading.
     */
    public StickyHeaderDecoration(RecyclerView recyclerView, Function1<Integer, Boolean> isHeader) {
        this(recyclerView, false, isHeader, 2);
    }

    public StickyHeaderDecoration(RecyclerView recyclerView, boolean includeHeaderFirst, Function1<Integer, Boolean> isHeader, int mask) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(isHeader, "isHeader");
        // bit 2 of the defaults mask selects false for includeHeaderFirst
        this.includeHeaderFirst = (mask & 2) != 0 ? false : includeHeaderFirst;
        this.isHeaderPredicate = isHeader;
        // The adapter must already be attached; if there is none, no data observer is registered.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            final HeaderObserver headerObserver = new HeaderObserver(this);
            adapter.registerAdapterDataObserver(headerObserver);
        }
        recyclerView.addOnLayoutChangeListener(new HeaderLayoutListener(this));
        final HeaderScrollListener headerScrollListener = new HeaderScrollListener(this);
        recyclerView.addOnScrollListener(headerScrollListener);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        View view = null;
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        View childAt = recyclerView.getChildAt(0);
        if (childAt == null) {
            return;
        }
        int childAdapterPosition = recyclerView.getChildAdapterPosition(childAt);
        if (childAdapterPosition == -1) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        View itemView = null;
        if (adapter != null) {
            // walk back to the nearest header position
            while (true) {
                // Example: with the first visible row at position 5 and headers at 0 and 3, this
                // checks 5, 4, 3 and stops at 3. If no position down to 0 matches, the result is
                // -1 and nothing is drawn.
                if (this.isHeaderPredicate.invoke(Integer.valueOf(childAdapterPosition)).booleanValue()) {
                    break;
                }
                childAdapterPosition--;
                if (childAdapterPosition < 0) {
                    childAdapterPosition = -1;
                    break;
                }
            }
            if (childAdapterPosition != -1) {
                RecyclerView.Adapter typeAdapter = recyclerView.getAdapter();
                Integer headerType = typeAdapter == null ? null : typeAdapter.getItemViewType(childAdapterPosition);
                if (headerType != null) {
                    int viewType = headerType;
                    Pair<Integer, ? extends RecyclerView.ViewHolder> cachedHeader = this.stickyHeader;
                    RecyclerView.ViewHolder cachedHolder;
                    // Reuse avoids creating and binding a new holder on every draw; a different
                    // header position or view type forces a new one.
                    if (cachedHeader != null && ((Number) cachedHeader.getFirst()).intValue() == childAdapterPosition
                            && (cachedHolder = cachedHeader.getSecond()) != null && cachedHolder.getItemViewType() == viewType) {
                        view = cachedHolder.itemView;
                    } else {
                        RecyclerView.Adapter holderAdapter = recyclerView.getAdapter();
                        RecyclerView.ViewHolder headerHolder = holderAdapter == null ? null : holderAdapter.createViewHolder(recyclerView, viewType);
                        if (headerHolder != null) {
                            RecyclerView.Adapter bindAdapter = recyclerView.getAdapter();
                            if (bindAdapter != null) {
                                bindAdapter.onBindViewHolder(headerHolder, childAdapterPosition);
                            }
                            View view2 = headerHolder.itemView;
                            Intrinsics.checkNotNullExpressionValue(view2, "headerHolder.itemView");
                            // The header is measured like a child. Its width is exactly the
                            // RecyclerView's width (1073741824 is MeasureSpec.EXACTLY) and its
                            // height is unconstrained (0 is UNSPECIFIED), each less padding
                            // through getChildMeasureSpec. It is then laid out at 0,0, since it is
                            // not attached as a child.
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), 1073741824);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), 0);
                            view2.measure(ViewGroup.getChildMeasureSpec(widthSpec, recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), view2.getLayoutParams().width), ViewGroup.getChildMeasureSpec(heightSpec, recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), view2.getLayoutParams().height));
                            view2.layout(0, 0, view2.getMeasuredWidth(), view2.getMeasuredHeight());
                            this.stickyHeader = TuplesKt.to(childAdapterPosition, headerHolder);
                        }
                        if (headerHolder != null) {
                            view = headerHolder.itemView;
                        }
                    }
                }
            }
        }
        if (view == null) {
            return;
        }
        // The y coordinate where the pinned header ends; for example, a header bottom of 40 with a
        // top padding of 8 gives 48.
        int bottom = view.getBottom() + recyclerView.getPaddingTop();
        int childCount = recyclerView.getChildCount();
        if (childCount > 0) {
            int i2 = 0;
            while (true) {
                int i3 = i2 + 1;
                View childAt2 = recyclerView.getChildAt(i2);
                Rect rect = new Rect();
                recyclerView.getDecoratedBoundsWithMargins(childAt2, rect);
                // Picks the row whose decorated bounds straddle that line, with its top at or
                // above the line and its bottom below it; for a line at 48, a row spanning 20 to
                // 80 is chosen.
                if (rect.bottom > bottom && rect.top <= bottom) {
                    itemView = childAt2;
                    break;
                } else if (i3 >= childCount) {
                    break;
                } else {
                    i2 = i3;
                }
            }
        }
        if (itemView == null) {
            return;
        }
        int adapterPosition = recyclerView.getChildAdapterPosition(itemView);
        // The straddling row is the next header, so the pinned one is drawn just above it and
        // slides up as that row advances.
        if (this.isHeaderPredicate.invoke(Integer.valueOf(adapterPosition)).booleanValue()) {
            final int paddingTop = recyclerView.getPaddingTop();
            canvas.save();
            if (!this.includeHeaderFirst) {
                // Clips to the band below the top padding so the part pushed above it is not
                // drawn. With padding 0, height 40 and the next header at top 25, the translation
                // is -15 and only 0 to 25 shows.
                canvas.clipRect(0, paddingTop, canvas.getWidth(), view.getHeight() + paddingTop);
            } else {
                int top = itemView.getTop();
                // Alpha shrinks as the incoming header nears the padding: a top of 30, padding of
                // 0 and row height of 60 give 30/60*255 = 127.
                canvas.saveLayerAlpha(new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight()), (int) (((float) (top - paddingTop)) / itemView.getHeight() * 255));
            }
            canvas.translate(0.0f, itemView.getTop() - view.getHeight());
            view.draw(canvas);
            // saveLayerAlpha pushed a second save, so the layered path needs two restores.
            if (this.includeHeaderFirst) {
                canvas.restore();
            }
            canvas.restore();
            return;
        }
        // Otherwise the header is drawn pinned at the top padding.
        final int paddingTop2 = recyclerView.getPaddingTop();
        canvas.save();
        canvas.translate(0.0f, paddingTop2);
        view.draw(canvas);
        canvas.restore();
    }
}
