/*
 * A base for the fragments inside AppDetailActivity. It holds their type, position, title and
 * current DetailInfo, and reaches the parent activity's map of DetailInfo by type. refresh and
 * updateSearch do nothing here and serve as hooks for subclasses.
 */
package com.jalvalin.appinfo.ui.fragment;

import com.jalvalin.appinfo.info.DetailInfo;
import com.jalvalin.appinfo.ui.activity.AppDetailActivity;

import java.util.Map;

/**
 * AppDetailActivity 中详情 Fragment 的基类
 */
public abstract class DetailFragment extends BaseFragment {

    /**
     * Stays -1 until a subclass reads its arguments.
     */
    protected int mType = -1;
    protected int mPosition = -1;
    protected String title;// 标题
    protected DetailInfo mDetailInfo;

    public AppDetailActivity getParent() {
        return (AppDetailActivity) getActivity();
    }

    public Map<Integer, DetailInfo> getDetailInfos() {
        return getParent().getExtraInfos();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void refresh() {
    }

    public void updateSearch(String keyword) {
    }
}
