/*
 * Plain holder pairing an app name with its icon Drawable.
 */
package com.jalvalin.appinfo.usage;

import android.graphics.drawable.Drawable;

public class CacheApp {
    public String name;
    public Drawable icon;
}
