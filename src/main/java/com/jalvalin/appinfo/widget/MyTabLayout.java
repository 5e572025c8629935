/*
 * Sets up a TabLayout with scrollable tabs, light gray text for unselected tabs, white text for
 * the selected one and an indicator in the main_light color; every constructor runs the same init,
 * so tabs created in code and from XML look alike.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.jalvalin.appinfo.R;

public class MyTabLayout extends TabLayout {
    public MyTabLayout(Context context) {
        super(context);
        init();
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTabMode(MODE_SCROLLABLE);
        setTabTextColors(Color.parseColor("#e0e0e0"), Color.parseColor("#ffffff"));
        setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.main_light));
    }
}
