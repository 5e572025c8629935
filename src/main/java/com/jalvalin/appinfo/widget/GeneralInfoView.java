/*
 * Shows GeneralInfo entries in a vertical list with dividers through one InfoAdapter, created in
 * init and kept for the view's life. setInfos and setSearchContent pass data to the adapter and
 * redraw, while setValueColor and setShowFullName only pass the setting on, so refresh() must
 * follow for rows already shown.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvalin.appinfo.info.GeneralInfo;
import com.jalvalin.appinfo.ui.adapter.InfoAdapter;

import java.util.List;

public class GeneralInfoView extends GeneralRecyclerView {
    private InfoAdapter mInfoAdapter;

    public GeneralInfoView(Context context) {
        super(context);
    }

    public GeneralInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setVerticalDivider(true);
        // Created after super.init, which has already set the vertical layout manager.
        mInfoAdapter = new InfoAdapter(mContext, this, null);
        setAdapter(mInfoAdapter);
    }

    public void setInfos(List<GeneralInfo> infos) {
        mInfoAdapter.setInfos(infos);
        mInfoAdapter.notifyDataSetChanged();
    }

    public void setValueColor(int color) {
        mInfoAdapter.setValueColor(color);
    }

    public InfoAdapter getInfoAdapter() {
        return mInfoAdapter;
    }

    public void refresh() {
        mInfoAdapter.notifyDataSetChanged();
    }

    public void setSearchContent(String content) {
        mInfoAdapter.setSearchContent(content);
        refresh();
    }

    public void setShowFullName(boolean fullName) {
        mInfoAdapter.setShowFullName(fullName);
    }
}
