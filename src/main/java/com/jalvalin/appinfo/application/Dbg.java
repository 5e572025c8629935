package com.jalvalin.appinfo.application;

import android.util.Log;

/**
 * Debug log: joins its arguments with spaces and writes them under one tag.
 */
public class Dbg {
    private static final String TAG = "AppInfo";

    public static void print(Object... args) {
        // Spaces go only between arguments; a null argument is written as "null", and no arguments
        // log an empty message.
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(arg);
        }
        Log.d(TAG, sb.toString());
    }
}
