/*
 * Pairs a drawable icon with a text label, both set in the constructor.
 */
package com.jalvalin.appinfo.info;

import android.graphics.drawable.Drawable;

public class AppRes {
    public Drawable icon;
    public String label;
    public AppRes(Drawable icon, String label){
        this.icon=icon;
        this.label=label;
    }
}
