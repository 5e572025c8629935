package com.jalvalin.appinfo.common;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class GlobalHelper {
    private static Context sContext;

    public static void setContext(Context context) {
        // Keeps the application context, not the one passed, so no Activity is held here.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
