/*
 * Builds a single-choice list dialog from a list, array or collection, showing each entry's string
 * form, optionally with radio buttons and a cancel button. Setters only store options, and show
 * reads them to build a new ListView, MenuAdapter and AlertDialog each time. A row tap marks the
 * dialog as picked, closes it and calls the item listeners. On every dismiss, the
 * GeneralDialogListener learns whether the close was a pick or a cancel. mSelection, the row to
 * highlight, comes from the default item or from setSelection.
 */
package com.jalvalin.appinfo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GeneralMenuDialog<T> implements AdapterView.OnItemClickListener {
    private Context mContext;
    private List mList;
    private MenuAdapter mAdapter;
    private ListView mListView;
    private AlertDialog mDialog;
    private CharSequence mTitle;
    private int mTextGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    private int mColorItemSelected;
    /**
     * -1 means no highlighted row; any other value is the list index that getView marks as
     * selected.
     */
    private int mSelection = -1;
    private String defaultItem;
    /**
     * show sets this to false and onItemClick sets it to true; the dismiss callback reports its
     * negation as the cancel flag.
     */
    private boolean isPicked;
    private boolean mFastScroll = false;
    private int minItemHeight;
    /**
     * -1 uses the shared divider color, 0 removes dividers and any other value is taken as a
     * drawable resource id (see show).
     */
    private int dividerResource = -1;
    private boolean mShowRadioButton;
    private boolean mShowCancelButton;

    private float textSize = 16;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnGeneralMenuItemClickListener onGeneralMenuItemClickListener;
    private DialogInterface.OnDismissListener onDismissListener;
    private GeneralDialogListener mGeneralDialogListener;

    public GeneralMenuDialog(Context context) {
        this.mContext = context;
        mColorItemSelected = Color.parseColor("#2389FC");
        minItemHeight = UIUtils.dip2px(45);
    }

    public void show() {
        // Reset so that a dialog shown again after an earlier pick reports a cancel unless a row
        // is tapped again.
        isPicked = false;
        mAdapter = new MenuAdapter();
        mListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_general_menu, null);
        mListView.setAdapter(mAdapter);
        if (dividerResource < 0) {
            mListView.setDivider(ContextCompat.getDrawable(mContext, R.color.divider));
        } else if (dividerResource == 0) {
            mListView.setDivider(null);
        } else {
            mListView.setDivider(ContextCompat.getDrawable(mContext, dividerResource));
        }
        mListView.setDividerHeight(UIUtils.dip2px(mContext, 0.5f));

        mListView.setFastScrollEnabled(mFastScroll);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(mListView).setTitle(mTitle);
        if (mShowCancelButton) {
            // The null click listener still lets the button close the dialog, and that close
            // counts as a cancel because isPicked stays false.
            builder.setPositiveButton(R.string.cancel, null);
        }
        mDialog = builder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mGeneralDialogListener != null) {
                    // Fires on every dismiss, whether by row pick, the cancel button, back or an
                    // outside touch; isCanel is true unless a row was tapped during this show.
                    mGeneralDialogListener.onResult(GeneralMenuDialog.this, !isPicked);
                }
            }
        });
        mListView.setOnItemClickListener(this);
        mDialog.show();
    }

    public GeneralMenuDialog setDataSource(Collection collection) {
        if (collection == null) {
            mList = null;
        } else {
            if (collection instanceof List) {
                // A List is kept by reference, not copied, so later changes to the caller's list
                // show up in the rows; other collections are copied in iteration order.
                mList = (List) collection;
            } else {
                mList = new ArrayList();
                mList.addAll(collection);
            }
        }
        // Recomputing here means setDefaultItem may be called before or after this overload.
        updateDefaultItem();
        return this;
    }

    private void updateDefaultItem() {
        if (mList != null) {
            // indexOf compares with equals, so the default must equal an entry. With MenuItem
            // entries, which keep Object's equals, a String default gives -1 and no row is
            // highlighted.
            this.mSelection = mList.indexOf(defaultItem);
        } else {
            this.mSelection = -1;
        }
    }

    /**
     * Unlike the collection overload, this does not recompute mSelection, which keeps the index
     * set earlier by setDefaultItem, setSelection or a previous source.
     */
    public <T> GeneralMenuDialog setDataSource(T[] arr) {
        if (arr != null) {
            mList = new ArrayList();
            mList.addAll(Arrays.asList(arr));
        } else {
            mList = null;
        }
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = mList.get(position);
        // String entries pass through as they are, and MenuItem entries become their name through
        // toString.
        String item = object instanceof String ? (String) object : object.toString();
        // Set before cancel so the dismiss callback, which reads this flag, reports a pick instead
        // of a cancel.
        isPicked = true;
        mDialog.cancel();
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(this, item, position);
        }
        if (onGeneralMenuItemClickListener != null) {
            // This cast needs every entry to be a MenuItem whenever this listener is set; any
            // other entry type throws ClassCastException.
            onGeneralMenuItemClickListener.onGeneralMenuItemClick(this, (MenuItem) object, position);
        }
    }

    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_general_menu, null);
                vh.tv_name = convertView.findViewById(R.id.tv_name);
                vh.rb_main = convertView.findViewById(R.id.rb_main);
                // Text size is set once per inflated row. Because show builds a new ListView, a
                // changed textSize takes effect on the next show.
                vh.tv_name.setTextSize(textSize);
                convertView.setTag(vh);

            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_name.setGravity(mTextGravity);
            vh.tv_name.setMinHeight(minItemHeight);
            
            Object object = mList.get(position);
            String item = object instanceof String ? (String) object : object.toString();
            vh.tv_name.setText(item);
            // With radio buttons shown, the selected row stays black and only its radio is
            // checked; without them, its text takes mColorItemSelected.
            if (mSelection != -1 && mSelection == position) {
                vh.rb_main.setChecked(true);
                if (mShowRadioButton) {
                    vh.tv_name.setTextColor(Color.BLACK);
                } else {
                    vh.tv_name.setTextColor(mColorItemSelected);
                }
            } else {
                // A recycled row may come from the selected position, so its checked state and
                // text color are reset here.
                vh.rb_main.setChecked(false);
                vh.tv_name.setTextColor(Color.BLACK);
                vh.tv_name.setTypeface(null);
            }
            if (mShowRadioButton) {
                vh.rb_main.setVisibility(View.VISIBLE);
            } else {
                vh.rb_main.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            RadioButton rb_main;
        }
    }

    public void cancel() {
        // Does nothing before show or once the dialog has closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    /**
     * Pairs an id with a display name. toString returns the name, so rows display it and
     * onMenuItemClick receives it.
     */
    public static class MenuItem {
        public int id;
        public String name;

        public MenuItem(int id, String name) {
            this.id = id;
            this.name = name;

        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public void setDividerResource(int dividerResource) {
        this.dividerResource = dividerResource;
    }

    /**
     * Preset for a radio-style picker: radio buttons and the cancel button follow radioMode
     * together, while no dividers, taller rows and text size 18 apply either way.
     */
    public void setRadioMode(boolean radioMode) {
        setShowRadioButton(radioMode);
        setShowCancelButton(radioMode);
        // 0 selects the branch in show that removes dividers.
        setDividerResource(0);
        setMinItemHeight(UIUtils.dip2px(50));
        setTextSize(18);
    }

    public GeneralMenuDialog setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
        return this;
    }

    public GeneralMenuDialog setOnGeneralMenuItemClickListener(OnGeneralMenuItemClickListener onGeneralMenuItemClickListener) {
        this.onGeneralMenuItemClickListener = onGeneralMenuItemClickListener;
        return this;
    }

    public AlertDialog getRealDialog() {
        // Null until show has run.
        return mDialog;
    }

    public void setGeneralDialogListener(GeneralDialogListener generalDialogListener) {
        this.mGeneralDialogListener = generalDialogListener;
    }

    public void setDefaultItem(String defaultItem) {
        this.defaultItem = defaultItem;
        updateDefaultItem();
    }

    /**
     * Overrides the index from setDefaultItem until the next setDataSource(Collection) or
     * setDefaultItem call recomputes it.
     */
    public void setSelection(int selection) {
        this.mSelection = selection;
    }


    public void setFastScroll(boolean fastScroll) {
        mFastScroll = fastScroll;
    }

    public GeneralMenuDialog setTextGravity(int textGravity) {
        this.mTextGravity = textGravity;
        return this;
    }

    public void setMinItemHeight(int minItemHeight) {
        this.minItemHeight = minItemHeight;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setShowRadioButton(boolean showRadioButton) {
        mShowRadioButton = showRadioButton;
    }


    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setShowCancelButton(boolean showCancelButton) {
        mShowCancelButton = showCancelButton;
    }

    public interface OnMenuItemClickListener {
        /**
         * item is the row's text: the String entry itself, or the result of toString for other
         * entries.
         */
        void onMenuItemClick(GeneralMenuDialog generalMenuDialog, Object item, int position);
    }

    public interface OnGeneralMenuItemClickListener {
        void onGeneralMenuItemClick(GeneralMenuDialog generalMenuDialog, MenuItem item, int position);
    }

}
