package com.jalvalin.appinfo.common;

import androidx.core.content.ContextCompat;

import com.jalvalin.appinfo.R;

/**
 * The app's theme colours, for views that tint themselves.
 */
public class ThemeUtils {
    /**
     * Needs GlobalHelper's context, so it works only after MainApp.onCreate has run.
     */
    public static int getCurrentThemeColor() {
        return ContextCompat.getColor(GlobalHelper.getContext(), R.color.main_light);
    }

    public static int getCurrentThemeDarkColor() {
        return ContextCompat.getColor(GlobalHelper.getContext(), R.color.main_dark);
    }
}
