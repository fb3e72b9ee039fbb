/*
 * A scroll view that hides its scroll bars, leaves touch gestures to others, and is positioned by
 * a fraction of its scroll range. 100 ms after construction it posts an AutoScrollRunnable, with
 * autoScrollSpeed read from XML.
 */
package com.bridemex.radarbot.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import app.alert2.AutoScrollRunnable;
import app.radar.StyleableAttrs;

public class AutoScrollView extends ScrollView {

    public float autoScrollSpeed = 0;

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.autoScrollView);
        if (ta != null) {
            try {
                autoScrollSpeed = ta.getFloat(0, autoScrollSpeed);
            } finally {
                ta.recycle();
            }
        }

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        postDelayed(new AutoScrollRunnable(this), 100);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for ACTION_DOWN tells the framework this view does not take the gesture,
        // so the gesture's later events are not delivered to it.
        if (ev.getAction() != MotionEvent.ACTION_DOWN)
            return super.onTouchEvent(ev);

        return false;
    }


    public void setScrollPosition(float value) {
        int viewHeight = getHeight();
        int childCount = getChildCount();
        int scrollBottom = 0;
        if (childCount != 0)
            scrollBottom = getChildAt(childCount - 1).getBottom() - viewHeight;

        // With a view height of 400 and a last child ending at 1000, the range is 600 and a value
        // of 0.5 scrolls to 300; with no children it scrolls to 0.
        int y = (int)(scrollBottom * value);
        scrollTo(getScrollX(), y);
    }

}
