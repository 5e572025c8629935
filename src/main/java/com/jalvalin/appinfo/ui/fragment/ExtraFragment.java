package com.jalvalin.appinfo.ui.fragment;

import android.view.View;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.info.InfoType;
import com.jalvalin.appinfo.widget.GeneralInfoView;

/**
 * Shows one DetailInfo entry from the shared detail list, chosen by the "type" argument; the
 * native library list always uses full class names.
 */
public class ExtraFragment extends DetailFragment {

    private GeneralInfoView mPermInfoView;    // 额外信息视图


    @Override
    protected int bindView() {
        return R.layout.fragment_extra_info;
    }

    @Override
    protected void initView(View view) {
        mPermInfoView = view.findViewById(R.id.mPermInfoView);
    }

    @Override
    protected void initData() {
        mPosition = getIntArgs("position", 0);
        mType = getIntArgs("type", InfoType.REQUEST_PERM);
        refresh();
    }

    @Override
    public void refresh() {
        // A null entry clears the view instead of failing.
        mDetailInfo = getDetailInfos().get(mType);
        // 本地库始终显示完整类名
        if (mType == InfoType.DEFINED_LIB) {
            mPermInfoView.setShowFullName(true);
        } else {
            mPermInfoView.setShowFullName(Config.showFullClassName);
        }
        if (mDetailInfo != null) {
            mPermInfoView.setInfos(mDetailInfo.data);
        } else {
            mPermInfoView.setInfos(null);
        }
    }

    /**
     * Re-applies the full-name setting after Config changes without reloading data, so the
     * existing list is redrawn in place.
     */
    public void updateParams() {
        if (mType == InfoType.DEFINED_LIB) {
            mPermInfoView.setShowFullName(true);
        } else {
            mPermInfoView.setShowFullName(Config.showFullClassName);
        }
        mPermInfoView.refresh();
    }

    @Override
    public void updateSearch(String key) {
        mPermInfoView.setSearchContent(key);
    }
}
