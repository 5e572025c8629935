/*
 * A ScrollView with the three standard view constructors, each handing its arguments unchanged to
 * ScrollView, so it can be built in code or inflated from XML, with or without a default style.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroller for long texts.
 */
public class FastScrollView extends ScrollView {

    public FastScrollView(Context context) {
        super(context);
    }

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
