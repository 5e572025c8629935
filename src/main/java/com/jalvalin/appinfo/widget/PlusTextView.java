/*
 * Wraps a ScrollTextView, inflated from a layout resource, in a HorizontalScrollView that sits in
 * a full-size horizontal LinearLayout added to this view. setScrollTextView must run before
 * setText, setAutoWrap or getBaseTextView, since they use the view it creates. Auto wrap caps the
 * text view's width at its parent's width, so lines wrap instead of scrolling sideways.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlusTextView extends FastScrollView {

    private ScrollTextView mTextView;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLinearLayout;
    private boolean mAutoWrap;

    public PlusTextView(Context context) {
        super(context);
        init();
    }

    public PlusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFillViewport(true);

        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mLinearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHorizontalScrollView = new HorizontalScrollView(getContext());
        // Fill viewport stretches the text view to at least the visible width when its text is
        // narrower.
        mHorizontalScrollView.setFillViewport(true);
        mLinearLayout.addView(mHorizontalScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollTextView(int resId) {
        // The old view goes first because a HorizontalScrollView accepts only one direct child.
        if (mTextView != null) mHorizontalScrollView.removeView(mTextView);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no root, so the layout's own root parameters are dropped and replaced
        // below; the cast fails if that root isn't a ScrollTextView.
        mTextView = (ScrollTextView) inflater.inflate(resId, null);
        mHorizontalScrollView.addView(mTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    private int dip2px(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public TextView getBaseTextView() {
        return mTextView;
    }

    public void setAutoWrap(boolean isAutoWrap) {
        mAutoWrap = isAutoWrap;
        mTextView.setRestrictMaxWidth(mAutoWrap);
        // The flag is read only in onMeasure, so a new layout pass is needed before it applies.
        mTextView.requestLayout();
    }

    public boolean isAutoWrap() {
        return mAutoWrap;
    }

}
