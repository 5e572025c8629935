/*
 * Holds the saved settings as static fields. load fills each field from the "config" preferences,
 * or from its default when the key is absent, and keeps the preferences for save. save writes one
 * key at a time, so callers must set the field themselves and pass its exact name as the key.
 */
package com.jalvalin.appinfo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.jalvalin.appinfo.ui.ImageScaleMode;

/**
 * Saved settings: each field is kept in the preferences under its own name, loaded (or set to its
 * default) when the app starts and written by save.
 */
public class Config {
    private static SharedPreferences sPrefs;

    public static int sortType;
    public static boolean sortDescending;
    public static boolean showAppAttr;
    public static boolean showStoppedTag;
    public static boolean highContrastStyle;
    public static boolean autoRefreshApp;
    public static boolean showFullClassName;
    public static boolean showComIconAndLabel;
    public static boolean showComAttr;
    public static int imageSortType;
    public static boolean imageSortDescending;
    public static int imageScaleMode;
    public static int previewBackground;
    public static boolean xmlAutoWrap;
    public static float xmlFontSize;

    public static void load(Context context) {
        // Must run before getPrefs or save are used, since sPrefs is null until then.
        sPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        sortType = sPrefs.getInt("sortType", 0);
        sortDescending = sPrefs.getBoolean("sortDescending", false);
        showAppAttr = sPrefs.getBoolean("showAppAttr", true);
        showStoppedTag = sPrefs.getBoolean("showStoppedTag", false);
        highContrastStyle = sPrefs.getBoolean("highContrastStyle", false);
        autoRefreshApp = sPrefs.getBoolean("autoRefreshApp", false);
        showFullClassName = sPrefs.getBoolean("showFullClassName", false);
        showComIconAndLabel = sPrefs.getBoolean("showComIconAndLabel", false);
        showComAttr = sPrefs.getBoolean("showComAttr", true);
        imageScaleMode = sPrefs.getInt("imageScaleMode", ImageScaleMode.AUTO);
        previewBackground = sPrefs.getInt("previewBackground", Color.BLACK);
        xmlAutoWrap = sPrefs.getBoolean("xmlAutoWrap", false);
        // These three are not read from the preferences, so every load resets them to these
        // values.
        imageSortType = 0;
        imageSortDescending = false;
        xmlFontSize = 12;
    }

    public static SharedPreferences getPrefs() {
        return sPrefs;
    }

    public static void save(String key, boolean value) {
        // apply() stores the value in memory at once and writes it to disk in the background, so
        // no result or error reaches the caller.
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static void save(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }
}
