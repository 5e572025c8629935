package com.jalvalin.appinfo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * The system bars of full-screen screens.
 */
public class SystemUI {
    public enum UIStyle {
        TRANSPARENT
    }

    public static void setNavigationBarStyle(Activity activity, UIStyle style) {
        // Any other style, or null, leaves the navigation bar as it is.
        if (style == UIStyle.TRANSPARENT) {
            activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Adds the flags to the decor view's system UI visibility, or clears them.
     */
    public static void setSystemUiFlags(Activity activity, boolean add, int flags) {
        View decor = activity.getWindow().getDecorView();
        int current = decor.getSystemUiVisibility();
        // For example, flags 0x4 on 0x100 give 0x104 when added; clearing them removes only those
        // bits.
        decor.setSystemUiVisibility(add ? current | flags : current & ~flags);
    }
}
