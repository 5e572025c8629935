/*
 * Shows a horizontally scrolling strip of icons. A HorizontalScrollView wraps one
 * AutoWidthRecyclerView with a horizontal LinearLayoutManager, and that list's adapter reads the
 * shared mIconList. Callers pass a list to setIconList, which stores the reference and rebinds the
 * adapter. Until then the list is null and the strip shows no items. Each item inflates
 * lv_item_app_logo and hands its drawable to ImageUtils.showImage.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.utils.ImageUtils;

import java.util.List;

public class AppLogoView extends HorizontalScrollView {
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    /**
     * Kept by reference as passed, and null until setIconList is called. The adapter reads it
     * directly on every bind.
     */
    private List<Drawable> mIconList;

    public AppLogoView(Context context) {
        super(context);
        init();
    }

    public AppLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // AutoWidthRecyclerView measures its width against a very large AT_MOST limit, so the
        // inner list takes the full width of all its icons and the outer scroll view does the
        // scrolling.
        mRecyclerView = new AutoWidthRecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        addView(mRecyclerView);
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setIconList(List<Drawable> iconList) {
        mIconList = iconList;
        // Rebinds the whole strip without diffing. Passing null empties it, because getItemCount
        // then reports zero.
        mAdapter.notifyDataSetChanged();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.lv_item_app_logo, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder vh, int pos) {
            // pos is always below getItemCount, which is zero for a null list, so this get is
            // never reached while mIconList is null.
            Drawable drawable = mIconList.get(pos);
            ImageUtils.showImage(vh.iv_icon, drawable);
        }

        @Override
        public int getItemCount() {
            return mIconList == null ? 0 : mIconList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_icon;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv_icon = itemView.findViewById(R.id.iv_icon);
            }
        }
    }
}
