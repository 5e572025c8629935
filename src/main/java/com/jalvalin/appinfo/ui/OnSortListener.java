/*
 * Passes the chosen sort type and direction to the listener.
 */
package com.jalvalin.appinfo.ui;

public interface OnSortListener {
    void onSorted(int sortType, boolean descending);
}
