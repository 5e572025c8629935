/*
 * Passes a clicked component's package and class name to the listener.
 */
package com.jalvalin.appinfo.ui;

public interface OnComponentClickListener {
    void onComponentClick(String packageName, String className);
}
