/*
 * A GeneralRecyclerView meant to sit inside another scrolling parent. It turns off nested
 * scrolling and measures its height against a huge AT_MOST limit, so it grows to fit all of its
 * rows rather than a window of them. setHookParentEvent can make it refuse every touch event.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoHeightRecyclerView extends GeneralRecyclerView {
    private boolean hookParentEvent = false;

    public AutoHeightRecyclerView(Context context) {
        super(context);
        init();
    }

    public AutoHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting Integer.MAX_VALUE right by two keeps the size inside the MeasureSpec size bits,
        // clear of the two mode bits. With AT_MOST, the list takes as much height as its content
        // needs.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Returning false reports the event as unhandled here, so neither the list nor its items
        // react to taps or drags.
        if(hookParentEvent) return false;
        return super.dispatchTouchEvent(e);
    }

    public void setHookParentEvent(boolean hookParentEvent) {
        this.hookParentEvent = hookParentEvent;
    }
}
