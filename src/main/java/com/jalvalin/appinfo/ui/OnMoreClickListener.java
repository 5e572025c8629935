/*
 * Passes the tapped view and its item position to the listener.
 */
package com.jalvalin.appinfo.ui;

import android.view.View;

public interface OnMoreClickListener {
    void onMoreClick(View view, int position);
}
