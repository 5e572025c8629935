/*
 * An icon for a tree row that shows one of two drawables for the collapsed and expanded states,
 * and keeps the icon 8dp square and centered by padding. setExpanded stores the state and swaps
 * the image at once.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.utils.UIUtils;

/**
 * 树形图的状态ICON
 */
public class NodeView extends ImageView {
    private boolean mExpanded;
    private int mIconSize;

    public NodeView(Context context) {
        super(context);
        init();
    }

    public NodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Set before the first layout so onSizeChanged can center the icon; mExpanded starts
        // false, so the collapsed image shows first.
        mIconSize = UIUtils.dip2px(getContext(), 8);
        updateUI();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The padding takes up the room around the icon: for example, a 24 by 24 view with an 8
        // pixel icon gets 8 pixels on each side.
        int xPadding = (w - mIconSize) / 2;
        int yPadding = (h - mIconSize) / 2;
        setPadding(xPadding, yPadding, xPadding, yPadding);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        updateUI();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    private void updateUI() {
        if (isExpanded())
            setImageResource(R.drawable.ic_item_state_expanded);
        else
            setImageResource(R.drawable.ic_item_state_normal);
    }
}
