/*
 * Shows a sort picker dialog with one tappable row per sort field and two buttons for ascending
 * and descending order. The constructor stores the starting field index and prepares a blue-tinted
 * checked icon. show inflates the layout, wires each row and marks the current index. A row tap
 * moves the mark and updates sortType, and a button tap reports sortType and the direction to the
 * optional OnAppSortListener, then closes the dialog. sortType lives in the instance, so a second
 * show on the same object starts from the last tapped row, even if the dialog was closed without a
 * button.
 */
package com.jalvalin.appinfo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalvalin.appinfo.R;

public class AppSortDialog implements View.OnClickListener {

    private OnAppSortListener onAppSortListener;
    private View view;
    private Context mContext;

    /**
     * The array position is the sort type value: rb_name is 0, rb_size is 2 and
     * rb_is_block_unisstall is the last index. Each id must name a row whose first child is an
     * ImageView.
     */
    private int[] mIds = {R.id.rb_name, R.id.rb_package, R.id.rb_size, R.id.rb_path,
            R.id.rb_install_time, R.id.rb_update_time, R.id.rb_uid
            , R.id.rb_min_sdk, R.id.rb_target_sdk, R.id.rb_is_system, R.id.rb_is_update
            , R.id.rb_is_launcher, R.id.rb_is_stopped, R.id.rb_is_persistent
            , R.id.rb_is_disabled, R.id.rb_is_suspended, R.id.rb_is_hidden, R.id.rb_is_block_unisstall};
    private ViewGroup[] mRadioGroups = new ViewGroup[mIds.length];
    private ImageView[] mRadioButtons = new ImageView[mIds.length];
    private Drawable mRadioChecked;
    private AlertDialog mDialog;

    private int sortType;

    public AppSortDialog(Context context, int sortType) {
        this.mContext = context;
        this.sortType = sortType;
        // One tinted drawable serves as the checked icon, and only one row shows it at a time
        // because every selection first resets all rows to the unchecked image.
        mRadioChecked = ContextCompat.getDrawable(context, R.drawable.ic_radio_checked);
        mRadioChecked.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
    }

    public void show() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_sort, null);
        Button bnSortAsc = view.findViewById(R.id.bn_sort_asc);
        Button bnSortDesc = view.findViewById(R.id.bn_sort_desc);
        bnSortAsc.setOnClickListener(mButtonClickListener);
        bnSortDesc.setOnClickListener(mButtonClickListener);

        for (int i = 0; i < mIds.length; i++) {
            mRadioGroups[i] = view.findViewById(mIds[i]);
            mRadioButtons[i] = (ImageView) mRadioGroups[i].getChildAt(0);
            mRadioButtons[i].setImageResource(R.drawable.ic_radio_unchecked);
            // The tag carries the row's index, so onClick recovers it without searching mIds.
            mRadioGroups[i].setTag(i);
            mRadioGroups[i].setOnClickListener(this);
        }
        // sortType must lie between 0 and mIds.length - 1, or this indexing throws.
        mRadioButtons[sortType].setImageDrawable(mRadioChecked);

        mDialog = new AlertDialog.Builder(mContext).setView(view).create();
        mDialog.show();
        view.requestLayout();
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bn_sort_asc:
                    if (onAppSortListener != null) {
                        // false means ascending and the descending button passes true; the dialog
                        // closes whether or not a listener is set.
                        onAppSortListener.onSort(sortType, false);
                    }
                    mDialog.cancel();
                    break;
                case R.id.bn_sort_desc:
                    if (onAppSortListener != null) {
                        onAppSortListener.onSort(sortType, true);
                    }
                    mDialog.cancel();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Tapping the row tagged 2 (the size row) sets sortType to 2 without closing the dialog;
        // the buttons report it later.
        sortType = (Integer) v.getTag();
        for (ImageView radioButton : mRadioButtons) {
            radioButton.setImageResource(R.drawable.ic_radio_unchecked);
        }
        mRadioButtons[sortType].setImageDrawable(mRadioChecked);
    }

    public void setOnAppSortListener(OnAppSortListener onAppSortListener) {
        this.onAppSortListener = onAppSortListener;
    }

    public interface OnAppSortListener {
        void onSort(int sortType, boolean desc);
    }
}
