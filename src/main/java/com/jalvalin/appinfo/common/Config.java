package com.jalvalin.appinfo.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved settings: each field is kept in the preferences under its own name, loaded when the app
 * starts and written by save.
 */
public class Config {
    private static SharedPreferences sPrefs;

    public static int sortType = 0;
    public static boolean sortDescending = false;
    public static boolean showAppAttr = true;
    public static boolean showStoppedTag = false;
    public static boolean highContrastStyle = false;
    public static boolean autoRefreshApp = false;
    public static boolean showFullClassName = false;
    public static boolean showComIconAndLabel = false;
    public static boolean showComAttr = true;
    public static int imageSortType = 0;
    public static boolean imageSortDescending = false;
    public static int imageScaleMode = 0;
    public static int previewBackground = 0xff000000;
    public static boolean xmlAutoWrap = false;
    public static float xmlFontSize = 12;

    public static void load(Context context) {
        sPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        sortType = sPrefs.getInt("sortType", sortType);
        sortDescending = sPrefs.getBoolean("sortDescending", sortDescending);
        showAppAttr = sPrefs.getBoolean("showAppAttr", showAppAttr);
        showStoppedTag = sPrefs.getBoolean("showStoppedTag", showStoppedTag);
        highContrastStyle = sPrefs.getBoolean("highContrastStyle", highContrastStyle);
        autoRefreshApp = sPrefs.getBoolean("autoRefreshApp", autoRefreshApp);
        showFullClassName = sPrefs.getBoolean("showFullClassName", showFullClassName);
        showComIconAndLabel = sPrefs.getBoolean("showComIconAndLabel", showComIconAndLabel);
        showComAttr = sPrefs.getBoolean("showComAttr", showComAttr);
        imageScaleMode = sPrefs.getInt("imageScaleMode", imageScaleMode);
        previewBackground = sPrefs.getInt("previewBackground", previewBackground);
        xmlAutoWrap = sPrefs.getBoolean("xmlAutoWrap", xmlAutoWrap);
    }

    public static SharedPreferences getPrefs() {
        return sPrefs;
    }

    public static void save(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static void save(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }
}
