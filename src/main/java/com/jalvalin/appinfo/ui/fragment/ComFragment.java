/*
 * Lists one kind of component of the app opened in AppDetailActivity, chosen by the "type"
 * argument from the activity's map of DetailInfo. refresh loads that list, and getShowList filters
 * it by the activity's search text. The filter matches against either the full path or the short
 * name, depending on Config.showFullClassName. Tapping a row, or a component link inside a row,
 * opens a menu to launch the component, view its class or copy it. The "position" argument picks
 * which title receives the shown count.
 */
package com.jalvalin.appinfo.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.Dbg;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.Com;
import com.jalvalin.appinfo.info.DetailInfo;
import com.jalvalin.appinfo.ui.GeneralMenuDialog;
import com.jalvalin.appinfo.ui.OnComponentClickListener;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemClickListener;
import com.jalvalin.appinfo.ui.activity.AppDetailActivity;
import com.jalvalin.appinfo.ui.activity.ClassParserActivity;
import com.jalvalin.appinfo.ui.adapter.ComAdapter;
import com.jalvalin.appinfo.utils.ShellUtils;
import com.jalvalin.appinfo.utils.TxtUtils;
import com.jalvalin.appinfo.widget.GeneralRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件 Fragment
 */
public class ComFragment extends DetailFragment implements OnRecyclerViewItemClickListener, OnComponentClickListener {

    private GeneralRecyclerView mComponentView;
    private ComAdapter mComAdapter;

    private List<Com> mComList;
    private List<Com> mSrcList;
    private boolean isInitialized;
    private String mCurPackageName;


    @Override
    protected int bindView() {
        return R.layout.fragment_component;
    }

    @Override
    protected void initView(View view) {
        mComponentView = view.findViewById(R.id.mComponentView);
    }

    @Override
    protected void initData() {
        // position selects the title updated in updateSearch. type is the key into getDetailInfos
        // and is also given to the adapter.
        mPosition = getIntArgs("position", 0);
        mType = getIntArgs("type", 0);
        mCurPackageName = ((AppDetailActivity) getActivity()).getAppPackage();
        mComponentView.setVerticalDivider(true);
        mComponentView.closeItemAnimator();
        // Starts with no list. refresh below fills it once the adapter is attached.
        mComAdapter = new ComAdapter(getActivity(), mComponentView, null, mType);
        mComAdapter.setParams(Config.showFullClassName, Config.showComIconAndLabel, Config.showComAttr);
        mComAdapter.setOnComponentClickListener(this);
        mComAdapter.setOnRecyclerViewItemClickListener(this);
        mComponentView.setAdapter(mComAdapter);

        refresh();

        isInitialized = true;
    }

    private void updateUI() {
        mComAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        Com com = mComList.get(position);
        String className = com.info.name;
        showMenu(com, className);
    }

    private void showMenu(Com com, String className) {
        List<GeneralMenuDialog.MenuItem> items = new ArrayList<>();
        items.add(new GeneralMenuDialog.MenuItem(R.id.launch, "启动"));
        items.add(new GeneralMenuDialog.MenuItem(R.id.view_class, "查看类文件"));
        // The copy item's id decides what is copied: a row's component text from getString, or
        // only the class name when there is no Com.
        items.add(new GeneralMenuDialog.MenuItem(com != null ? R.id.copy : R.id.copy_class, "复制"));

        new GeneralMenuDialog(getActivity())
                .setDataSource(items)
                .setOnGeneralMenuItemClickListener(new GeneralMenuDialog.OnGeneralMenuItemClickListener() {
                    @Override
                    public void onGeneralMenuItemClick(GeneralMenuDialog menu, GeneralMenuDialog.MenuItem item, int position) {
                        switch (item.getId()) {
                            case R.id.copy:
                                // com is null when the menu comes from onComponentClick; the copy
                                // item is then copy_class, and launch skips the exported check.
                                ShellUtils.copyToClipboard(getContext(), com.getString(getContext()));
                                break;
                            case R.id.copy_class:
                                ShellUtils.copyToClipboard(getContext(), className);
                                break;
                            case R.id.launch:
                                // Only a component from a row is checked. If it is not exported, a
                                // toast is shown and nothing is started.
                                if (com != null) {
                                    if (!com.isExported()) {
                                        showToast(R.string.component_no_exported);
                                        return;
                                    }
                                }
                                // Launches by package name plus class name.
                                AppManager.start(getActivity(), mCurPackageName, className);
                                break;
                            case R.id.view_class:
                                ClassParserActivity.openClass(getActivity(), mCurPackageName, className);
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void refresh() {
        // When the map has no entry for mType, both mDetailInfo and mSrcList become null. The data
        // field is cast unchecked to a list of Com.
        mDetailInfo = getDetailInfos().get(mType);
        if (mDetailInfo != null) {
            mSrcList = (List<Com>) mDetailInfo.data;
        } else {
            mSrcList = null;
        }

        mComList = getShowList();
        mComAdapter.setComs(mComList);
        updateUI();
    }

    private List<Com> getShowList() {
        // Lowercases the search text and, when Config.showFullClassName is on, matches it against
        // getPath(); otherwise against getName(). An empty search returns the source list itself.
        String keyword = getParent().getSearchContent().toLowerCase();
        mComAdapter.setSearchContent(keyword);
        if (keyword.isEmpty()) {
            return mSrcList;
        } else {
            // Debug output of the keyword, the source size and the full-name flag.
            Dbg.print(keyword, TxtUtils.sizeof(mSrcList), Config.showFullClassName);
            List<Com> showList = new ArrayList<Com>();
            if (mSrcList != null) {
                for (Com com : mSrcList) {
                    if (Config.showFullClassName) {
                        if (com.getPath().toLowerCase().contains(keyword)) {
                            showList.add(com);
                        }
                    } else {
                        if (com.getName().toLowerCase().contains(keyword)) {
                            showList.add(com);
                        }
                    }
                }
            }
            return showList;
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /*
     * 用于搜索时调用
     */
    @Override
    public void updateSearch(String keyword) {
        // Filters again with the parent activity's search text and reports the count under
        // mPosition.
        mComList = getShowList();
        mComAdapter.setComs(mComList);
        mComAdapter.notifyDataSetChanged();
        getParent().updateTitle(mPosition, getShowCount());
    }

    public int getShowCount() {
        return mComList == null ? 0 : mComList.size();
    }

    /**
     * The display flags go to the adapter, but the filter below still reads
     * Config.showFullClassName, so that flag decides which field is matched.
     */
    public void updateParams(boolean showFull, boolean showIconAndLabel, boolean showAttr) {
        mComAdapter.setParams(showFull, showIconAndLabel, showAttr);

        mComList = getShowList();
        mComAdapter.setComs(mComList);
        mComAdapter.notifyDataSetChanged();
    }

    @Override
    public void onComponentClick(String packageName, String className) {
        // Opens the menu with no Com, so copying gives the class name and launching skips the
        // exported check.
        showMenu(null, className);
    }
}
