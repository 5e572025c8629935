package com.jalvalin.appinfo.application;

import android.util.Log;

/**
 * Error log: joins its arguments with spaces and writes them as an error.
 */
public class LogMgr {
    private static final String TAG = "AppInfo";

    public static void e(String... args) {
        // A null element is written as "null"; a null array itself throws.
        Log.e(TAG, String.join(" ", args));
    }
}
