/*
 * Shows a table whose header row and data rows scroll sideways together, with the data rows
 * recycled by a vertical RecyclerView inside a HorizontalScrollView. Columns are ColumnHeader
 * objects kept in mColumnHeaders, and each row is a plain List holding one value per column, in
 * column order, in mListItems. addHeader and removeHeader change the header row at once, pad or
 * trim every row, and bump mColumnVersion so rows get fresh cells. addItem, removeItem and clear
 * only edit the row lists, so refresh() must follow before the rows on screen change. Text columns
 * show String.valueOf of the value, and columns with a custom layout are filled by the
 * OnBindViewListener.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表格视图，可横向滚动
 */
public class DataGridView extends HorizontalScrollView {
    /**
     * Vertical container directly inside the scroll view, holding the header row above the data
     * list; its width wraps content so it can grow past the screen and be scrolled.
     */
    private LinearLayout mLinearView;
    private DataView mDataView;
    private DataAdapter mDataAdapter;
    /**
     * Header cells come in pairs: the TextView for column i sits at child 2*i and its divider at
     * 2*i+1, which removeHeader depends on.
     */
    private LinearLayout mHeaderView;
    private List<ColumnHeader> mColumnHeaders = new ArrayList<>();
    /**
     * Raw lists, one per row; slot i holds the value for column i, or null.
     */
    private List<List> mListItems = new ArrayList<>();
    /** Counts the column changes; rows are built for the columns of one change. */
    private int mColumnVersion;
    private OnBindViewListener onBindViewListener;
    private OnItemClickListener onItemClickListener;

    /**
     * 在HorizontalScrollView中按内容测量宽度的RecyclerView
     */
    public class DataView extends RecyclerView {
        public DataView(Context context) {
            super(context);
        }

        public DataView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DataView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * 宽度按内容测量
         */
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // The width spec is AT_MOST a huge size, so the list takes the width of its widest row
            // instead of the scroll view's width; the shift keeps the size inside the 30 bits that
            // MeasureSpec leaves for it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST), heightSpec);
        }
    }


    /**
     * Binds mListItems to rows; every row is a horizontal LinearLayout with one content view and
     * one divider per column, built to the widths in mColumnHeaders.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {

        /**
         * Splits the row's children by position: even ones are content views and odd ones
         * dividers, so mViews.get(i) is the cell for column i.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * 内容视图
             */
            private List<View> mViews = new ArrayList<>();
            /**
             * 分割线视图
            */
            private List<View> mDividerViews = new ArrayList<>();

            public MyViewHolder(View itemView) {
                super(itemView);
                LinearLayout rootView = (LinearLayout) itemView;

                for (int i = 0; i < rootView.getChildCount(); i++) {
                    if (i % 2 == 0)
                        mViews.add(rootView.getChildAt(i));
                    else
                        mDividerViews.add(rootView.getChildAt(i));
                }
            }
        }

        private OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position stored by onBindViewHolder, so a click reports the row
                // index from the holder's last bind.
                int pos = (int) v.getTag(R.id.row_index);
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(DataGridView.this, v, pos);
            }
        };

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with the parent for its layout params but not attached; the RecyclerView
            // attaches it.
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.grid_item_data, parent, false);
            itemView.setOrientation(LinearLayout.HORIZONTAL);

            // Cells are built once per holder from the headers present at creation time. A header
            // added or removed changes the view type, so holders of the old columns are not reused.
            if (columnCount() > 0) {
                //偶数索引位置为内容视图，奇数索引位置为分割线
                for (int i = 0; i < columnCount(); i++) {
                    // Cell width is the header's width in pixels, the same value addHeader gives
                    // the header cell, so cells line up under their headers.
                    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(mColumnHeaders.get(i).width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (mColumnHeaders.get(i).hasCustomView()) {
                        // Inflated without a parent, so the layout root's own params give way to
                        // contentParams.
                        View view = LayoutInflater.from(getContext()).inflate(mColumnHeaders.get(i).customView, null);
                        itemView.addView(view, contentParams);
                    } else {
                        TextView tv = new TextView(getContext());
                        tv.setTextSize(12);
                        tv.setTextColor(Color.BLACK);
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                        UIUtils.setPaddingDip(tv, 2);
                        itemView.addView(tv, contentParams);
                    }

                    // A divider follows every cell, with the same width as the header dividers, so
                    // the columns stay aligned.
                    View dv = new View(getContext());
                    dv.setBackgroundColor(Color.parseColor("#dddddd"));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(UIUtils.dip2px(0.75f), LayoutParams.MATCH_PARENT);
                    //添加分割线
                    itemView.addView(dv, dividerParams);
                }
            }

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each row list has columnCount() entries: addHeader and removeHeader keep the rows in
            // step with the columns.
            List item = mListItems.get(position);
            // Text columns get their value as text, with null shown as empty; custom-view columns
            // are left to onBindViewListener and keep what they showed before if no listener is
            // set.
            for (int i = 0; i < columnCount(); i++) {
                Object obj = item.get(i);
                View view = holder.mViews.get(i);
                ColumnHeader header = mColumnHeaders.get(i);
                if (header.hasCustomView()) {
                    if (onBindViewListener != null)
                        onBindViewListener.onBindView(holder, position, i, view, header, obj);
                } else {
                    TextView tv = (TextView) view;
                    tv.setText(obj == null ? "" : String.valueOf(obj));
                }
            }

            // Set on every bind because a holder is reused for other positions, and the shared
            // click listener reads it.
            holder.itemView.setTag(R.id.row_index, position);
            holder.itemView.setOnClickListener(onClickListener);
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one view type per column version; for example, after three addHeader
            // calls every row has type 3, and a later removeHeader makes it 4, so holders built
            // for three columns are not reused.
            return mColumnVersion;
        }

        @Override
        public int getItemCount() {
            return mListItems == null ? 0 : mListItems.size();
        }
    }

    public interface OnBindViewListener {
        /**
         * 绑定列头为自定义视图的数据
         *
         * @param holder
         * @param dataIndex 内容data索引
         * @param headerIndex 列头索引
         * @param view       绑定的列视图
         * @param header     列头
         * @param value      值
         */
        void onBindView(DataAdapter.MyViewHolder holder, int dataIndex, int headerIndex, View view, ColumnHeader header, Object value);
    }

    /**
     * Column values for one new row, keyed by column id; put returns this for chaining, and a
     * repeated key replaces the earlier value.
     */
    public static class ContentValues {
        Map<String, Object> map = new HashMap<>();

        public ContentValues put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Set<String> keySet() {
            return map.keySet();
        }

        public Object get(String key) {
            return map.get(key);
        }
    }

    /**
     * Describes one column: an id for lookups, the name shown in the header, a width in pixels for
     * both header and row cells, and a layout resource for custom cells, where 0 means plain text.
     */
    public static class ColumnHeader {
        /**
         * 自定义列的视图
         */
        public int customView;
        /**
         * Set by addHeader to the header cell it creates.
         */
        public TextView headerView;
        public String id;
        public String name;
        public int width = 100;

        /**
         * 宽度是否自适应
         */
        public boolean isAutoWidth;

        /**
         * 最小宽度
         */
        public int minWidth;

        public ColumnHeader() {
        }

        public ColumnHeader(String id) {
            this.id = id;
        }

        public ColumnHeader(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public ColumnHeader(String id, String name, int width) {
            this.id = id;
            this.name = name;
            this.width = width;
        }

        public ColumnHeader(String id, String name, int width, int customView) {
            this.id = id;
            this.name = name;
            this.width = width;
            this.customView = customView;
        }

        public boolean hasCustomView() {
            return customView != 0;
        }

        public ColumnHeader setAutoWidth(boolean autoWidth) {
            isAutoWidth = autoWidth;
            return this;
        }

        public ColumnHeader setCustomView(int customView) {
            this.customView = customView;
            return this;
        }
    }

    public DataGridView(Context context) {
        super(context);
        init(null);
    }

    public DataGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DataGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Builds the view tree once per instance: the scroll view holds mLinearView, which stacks
     * mHeaderView over mDataView, and the adapter starts with no columns and no rows.
     */
    private void init(AttributeSet attrs) {
        mLinearView = new LinearLayout(getContext());
        mLinearView.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mLinearView, lp);

        mHeaderView = new LinearLayout(getContext());
        mHeaderView.setMinimumHeight(UIUtils.dip2px(20));
        mHeaderView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLinearView.addView(mHeaderView, headerParams);

        mDataView = new DataView(getContext());
        LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLinearView.addView(mDataView, dataParams);

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mDataView.setLayoutManager(lm);

        mDataAdapter = new DataAdapter();
        mDataView.setAdapter(mDataAdapter);

        // Draws a line between rows; the lines between columns come from the divider views inside
        // each row.
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.data_grid_divider));
        mDataView.addItemDecoration(dividerDecoration);
    }

    /**
     * Returns the first header whose id equals id, or null when none does or id is null.
     */
    public ColumnHeader getHeaderById(String id) {
        for (ColumnHeader h : headers()) {
            if (h.id != null && h.id.equals(id))
                return h;
        }
        return null;
    }

    /**
     * 添加列
     *
     * @param header 列头
     */
    public DataGridView addHeader(ColumnHeader header) {
        // Ids must be unique among non-null ids; headers with a null id are never checked, so
        // several may be added.
        for (ColumnHeader h : mColumnHeaders) {
            if (h.id != null && header.id != null && h.id.equals(header.id))
                throw new RuntimeException("header id exist");
        }
        mColumnHeaders.add(header);
        // The new version makes the next refresh build new holders that include this column.
        mColumnVersion++;
        // Keeps every existing row at one slot per column; the new column's value starts as null.
        for (List item : mListItems)
            item.add(null);
        TextView tv = new TextView(getContext());
        tv.setTextSize(12);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        UIUtils.setPaddingDip(tv, 2);

        // Same pixel width as the row cells for this column.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(header.width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mHeaderView.addView(tv, params);
        //添加分割线
        View dv = new View(getContext());
        dv.setBackgroundColor(Color.parseColor("#dddddd"));
        LinearLayout.LayoutParams dparams = new LinearLayout.LayoutParams(UIUtils.dip2px(0.75f), LayoutParams.MATCH_PARENT);
        mHeaderView.addView(dv, dparams);
        tv.setText(header.name);
        header.headerView = tv;
        return this;
    }

    public DataGridView removeHeader(ColumnHeader header) {
        // The header's TextView and divider leave mHeaderView, and each row loses that column.
        int index = mColumnHeaders.indexOf(header);
        if (index < 0)
            return this;
        mColumnHeaders.remove(index);
        mColumnVersion++;
        // Header cells come in pairs, so the cell at index*2 and its divider right after it are
        // removed together.
        mHeaderView.removeViews(index * 2, 2);
        for (List item : mListItems)
            item.remove(index);
        return this;
    }

    public List<ColumnHeader> headers() {
        return mColumnHeaders;
    }

    /**
     * 添加一行数据
     */
    public DataGridView addItem(ContentValues values) {
        //为每列添加一个为null的数据
        List item = new ArrayList();
        // A row gets one null slot per current column; addHeader adds a slot to rows already there.
        for (int i = 0; i < columnCount(); i++)
            item.add(null);

        // Each key must be an existing column id: an unknown key gives index -1 and set throws.
        // Columns missing from values stay null.
        if (values != null) {
            for (String key : values.keySet()) {
                int index = indexOfColumn(key);
                item.set(index, values.get(key));
            }
        }
        // The row is not shown until refresh() is called.
        mListItems.add(item);

        return this;
    }

    /**
     * index is a row position; an out-of-range index throws from List.remove, and the display
     * changes only after refresh().
     */
    public DataGridView removeItem(int index) {
        mListItems.remove(index);
        return this;
    }

    /**
     * A null list adds nothing; each entry goes through addItem, so a null entry adds an all-null
     * row.
     */
    public DataGridView addItems(List<ContentValues> items) {
        if (items == null)
            return this;
        for (ContentValues item : items)
            addItem(item);

        return this;
    }

    /**
     * 清除所有行
     */
    public DataGridView clear() {
        // Columns stay and only rows go; refresh() is still needed to update the list.
        mListItems.clear();
        return this;
    }

    /**
     * The position found here is also the slot index in every row list; a null id or no match
     * gives -1.
     */
    public int indexOfColumn(String id) {
        for (int i = 0; i < mColumnHeaders.size(); i++)
            if (id != null && id.equals(mColumnHeaders.get(i).id))
                return i;

        return -1;
    }

    public int columnCount() {
        return mColumnHeaders.size();
    }

    /**
     * Rebinds all rows; needed after any row change, and after header changes so the rows pick up
     * the new column version.
     */
    public void refresh() {
        mDataAdapter.notifyDataSetChanged();
    }

    /**
     * The live row list, not a copy; edits to it show after refresh().
     */
    public List<List> getListItems() {
        return mListItems;
    }

    public void setOnBindViewListener(OnBindViewListener onBindViewListener) {
        this.onBindViewListener = onBindViewListener;
    }

    public interface OnItemClickListener {
        void onItemClick(DataGridView grid, View view, int position);
    }

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            mDataAdapter.notifyDataSetChanged();
        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }



}
