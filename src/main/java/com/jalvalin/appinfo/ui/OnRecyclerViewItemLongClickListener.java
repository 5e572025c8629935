/*
 * Passes a long-pressed list item's parent, view and position to the listener.
 */
package com.jalvalin.appinfo.ui;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public interface OnRecyclerViewItemLongClickListener {
    void onItemLongClick(RecyclerView parent, View view, int position);
}
