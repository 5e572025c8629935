/*
 * A ViewPager subclass that adds only the constructors used from code and from XML layouts, and
 * otherwise behaves as the stock ViewPager.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
