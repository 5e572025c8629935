/*
 * Shows an ascending/descending sort picker dialog, for component lists by default, with rows
 * found by mIds in the layout mLayoutId. show inflates the layout, tags each row with its index
 * and marks sortType. Tapping a row moves the checkmark and sets sortType. Either button passes
 * sortType and the direction to the optional OnSortListener, then cancels the dialog. The
 * protected constructor swaps in another layout and id set, which show reads, so it must run
 * before show.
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

public class ComSortDialog implements View.OnClickListener {

    private OnSortListener onSortListener;
    private View view;
    private Context mContext;

    /**
     * The index here is the sort type value: rb_auto is 0 and rb_is_disabled is 5.
     */
    private int[] mIds = {R.id.rb_auto, R.id.rb_name, R.id.rb_path, R.id.rb_is_launcher, R.id.rb_is_exported, R.id.rb_is_disabled};
    private int mLayoutId = R.layout.dialog_com_sort;
    private ViewGroup[] mRadioGroups = new ViewGroup[mIds.length];
    private ImageView[] mRadioButtons = new ImageView[mIds.length];
    private Drawable mRadioChecked;
    private AlertDialog mDialog;

    private int sortType;

    public ComSortDialog(Context context, int sortType) {
        this.mContext = context;
        this.sortType = sortType;
        mRadioChecked = ContextCompat.getDrawable(context, R.drawable.ic_radio_checked);
        mRadioChecked.setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The same picker over other rows: layoutId holds a row for each id, in sort type order.
     */
    protected ComSortDialog(Context context, int sortType, int layoutId, int[] ids) {
        // The field initializers sized the arrays from the default six ids, so they are rebuilt
        // below to match the replacement ids. A longer list would overflow the old arrays, and a
        // shorter one would leave null slots that the reset loop in onClick dereferences.
        this(context, sortType);
        mLayoutId = layoutId;
        mIds = ids;
        mRadioGroups = new ViewGroup[ids.length];
        mRadioButtons = new ImageView[ids.length];
    }

    public void show() {
        view = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        Button bnSortAsc = view.findViewById(R.id.bn_sort_asc);
        Button bnSortDesc = view.findViewById(R.id.bn_sort_desc);
        bnSortAsc.setOnClickListener(mButtonClickListener);
        bnSortDesc.setOnClickListener(mButtonClickListener);

        for (int i = 0; i < mIds.length; i++) {
            mRadioGroups[i] = view.findViewById(mIds[i]);
            mRadioButtons[i] = (ImageView) mRadioGroups[i].getChildAt(0);
            mRadioButtons[i].setImageResource(R.drawable.ic_radio_unchecked);
            mRadioGroups[i].setTag(i);
            mRadioGroups[i].setOnClickListener(this);
        }
        // Throws unless sortType is below mIds.length, which after the protected constructor means
        // the length of the replacement ids.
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
                    if (onSortListener != null) {
                        // The second argument is true only for the descending button, and the
                        // dialog closes even when no listener is set.
                        onSortListener.onSorted(sortType, false);
                    }
                    mDialog.cancel();
                    break;
                case R.id.bn_sort_desc:
                    if (onSortListener != null) {
                        onSortListener.onSorted(sortType, true);
                    }
                    mDialog.cancel();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Rows carry their index as the tag, so tapping the third row sets sortType to 2.
        sortType = (Integer) v.getTag();
        for (ImageView radioButton : mRadioButtons) {
            radioButton.setImageResource(R.drawable.ic_radio_unchecked);
        }
        mRadioButtons[sortType].setImageDrawable(mRadioChecked);
    }

    public void setOnSortListener(OnSortListener onSortListener) {
        this.onSortListener = onSortListener;
    }
}
