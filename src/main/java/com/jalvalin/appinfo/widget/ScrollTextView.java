/*
 * A TextView that can limit its measured width to the room its parent leaves, and that passes each
 * size change on to an optional listener.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ScrollTextView extends TextView {

    private boolean mRestrictMaxWidth;
    private OnSizeChangeListener onSizeChangeListener;

    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When restricted, the width spec becomes AT_MOST the smaller of the given size and the
        // parent's last measured width minus this view's left edge; a 2000 px spec, parent width
        // 1080 and left 48 give AT_MOST 1032, so text wraps at 1032 px. With no parent the spec is
        // left as given.
        if (mRestrictMaxWidth) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            View view = (View) getParent();
            if (view != null)
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.min(width, view.getMeasuredWidth() - getLeft()),
                        MeasureSpec.AT_MOST
                );
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener gets the same new and old sizes, after the superclass has handled the
        // change.
        if (onSizeChangeListener != null) onSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener l) {
        this.onSizeChangeListener = l;
    }

    public void setRestrictMaxWidth(boolean isRestrict) {
        mRestrictMaxWidth = isRestrict;
    }

}
