/*
 * Shows one installed package's details as tabs in a view pager: the first tab holds the base
 * info, then each detail type that the app manager returns gets a tab, using ComFragment for
 * component types and ExtraFragment for the rest. The detail map is loaded on a worker thread;
 * then, on mHandler, the component lists are copied as a sort baseline and the pages are built.
 * Search text, the sort choice and the display toggles are pushed to each fragment that is ready.
 * getAppPackage, getExtraInfos and getSearchContent expose this state to callers.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.tabs.TabLayout;
import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.info.Com;
import com.jalvalin.appinfo.info.DetailInfo;
import com.jalvalin.appinfo.info.InfoType;
import com.jalvalin.appinfo.ui.ComSortDialog;
import com.jalvalin.appinfo.ui.DetailFragmentPagerAdapter;
import com.jalvalin.appinfo.ui.OnSortListener;
import com.jalvalin.appinfo.ui.fragment.BaseFragment;
import com.jalvalin.appinfo.ui.fragment.ComFragment;
import com.jalvalin.appinfo.ui.fragment.DetailFragment;
import com.jalvalin.appinfo.ui.fragment.ExtraFragment;
import com.jalvalin.appinfo.ui.fragment.InfoFragment;
import com.jalvalin.appinfo.utils.MathUtils;
import com.jalvalin.appinfo.utils.UIUtils;
import com.jalvalin.appinfo.widget.CustomViewPager;
import com.jalvalin.appinfo.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用详情：基本信息、四类组件、请求与定义的权限、本地库，每类一个标签页
 */
public class AppDetailActivity extends BaseActivity implements TextWatcher, Comparator<Com> {
    /**
     * Indexed by info type, so every type that initPages uses must be a valid index here and match
     * its title's position.
     */
    private static final String[] TYPE_TITLES = {"基本信息", "活动", "服务", "广播接收器", "内容提供器", "请求权限", "定义权限", "本地库"};

    private TitleView mTitleView;
    private TabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private ViewGroup mSearchLayout;
    private EditText mSearchEdit;

    private String mPackageName;
    /**
     * Replaced as a whole by the loaded map; sortComs then reorders the component lists inside it
     * in place.
     */
    private Map<Integer, DetailInfo> mExtraInfos = new HashMap<>();
    // The system's order of each component list, which sort type 0 brings back.
    private Map<Integer, List<Com>> mSystemOrder = new HashMap<>();
    private List<DetailFragment> mFragments = new ArrayList<>();
    private List<String> mBaseTitles = new ArrayList<>();
    private DetailFragmentPagerAdapter mPagerAdapter;
    /**
     * 0 means the system order, because compare returns 0 for every pair; 1 to 5 pick the keys in
     * compare.
     */
    private int mComSortType;
    private boolean mComSortDescending;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_detail);
    }

    @Override
    protected void initView() {
        mTitleView = $(R.id.mTitleView);
        mTabLayout = $(R.id.mTabLayout);
        mViewPager = $(R.id.mViewPager);
        mSearchLayout = $(R.id.mSearchLayout);
        mSearchEdit = $(R.id.mSearchEdit);
    }

    @Override
    protected void initData(Context context) {
        // Without a package there is nothing to show, so the screen closes before any view is
        // wired.
        mPackageName = getIntent().getStringExtra("package");
        if (mPackageName == null) {
            finish();
            return;
        }
        mTitleView.setText(mAppManager.getAppLabel(mPackageName));
        mTitleView.setOnMenuClickListener(this);
        mTitleView.addRightView(R.layout.title_menu_bar);
        $(R.id.mClearButton).setOnClickListener(this);
        $(R.id.mCancelButton).setOnClickListener(this);
        mSearchEdit.addTextChangedListener(this);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Loading the detail map can be slow, so it runs on a new thread and only the finished map
        // is posted back to mHandler, where the views are changed.
        progressStart(this, false);
        new Thread() {
            @Override
            public void run() {
                final Map<Integer, DetailInfo> infos = mAppManager.getExtraInfoList(mPackageName);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mExtraInfos = infos;
                        for (Map.Entry<Integer, DetailInfo> entry : infos.entrySet()) {
                            // Only component types that have a list get a baseline copy. sortComs
                            // restores from this copy, not from the live list, so the live list
                            // can be cleared and refilled without losing the original order.
                            if (InfoType.isComType(entry.getKey()) && entry.getValue().data != null) {
                                mSystemOrder.put(entry.getKey(), new ArrayList<Com>(entry.getValue().data));
                            }
                        }
                        initPages();
                        progressEnd();
                    }
                });
            }
        }.start();
    }

    private void initPages() {
        // The pager's titles start empty; addPage appends one per fragment so titles and fragments
        // keep the same indices.
        mPagerAdapter = new DetailFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mPagerAdapter.setTitles(new ArrayList<String>());
        Bundle base = new Bundle();
        base.putString("name", "base");
        // The base page always sits at index 0 and shows no count, since 0 is passed.
        addPage(BaseFragment.newInstance(InfoFragment.class, base), TYPE_TITLES[InfoType.BASE], 0);
        for (int type = InfoType.ACTIVITY; type <= InfoType.DEFINED_LIB; type++) {
            DetailInfo info = mExtraInfos.get(type);
            // Types missing from the map get no tab, so a tab's index need not equal its type.
            if (info == null) continue;
            Bundle args = new Bundle();
            // This is the index the page will get, because mFragments has not grown yet; e.g. with
            // the base page and one activity page already added, the next page gets 2.
            args.putInt("position", mFragments.size());
            args.putInt("type", type);
            Class<? extends DetailFragment> page = InfoType.isComType(type) ? ComFragment.class : ExtraFragment.class;
            addPage(BaseFragment.newInstance(page, args), TYPE_TITLES[type], info.count);
        }
        // A limit as large as the page count keeps every page within reach of the current one, so
        // no page is destroyed when the user swipes away from it.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void addPage(DetailFragment fragment, String title, int count) {
        mFragments.add(fragment);
        mBaseTitles.add(title);
        mPagerAdapter.getTitles().add(title);
        // Must run after both title lists have grown, because updateTitle reads and sets its title
        // by this index.
        updateTitle(mFragments.size() - 1, count);
    }

    public String getAppPackage() {
        return mPackageName;
    }

    public Map<Integer, DetailInfo> getExtraInfos() {
        return mExtraInfos;
    }

    public String getSearchContent() {
        // Trimmed, so a search of only spaces counts as empty.
        return mSearchEdit.getText().toString().trim();
    }

    /**
     * A tab's title with its count, as a search leaves it; a count of 0 or less shows no count.
     */
    public void updateTitle(int position, int count) {
        String title = mBaseTitles.get(position);
        // E.g. base title T with count 12 becomes T(12); a count of 0 gives back the plain T.
        mPagerAdapter.getTitles().set(position, count > 0 ? title + "(" + count + ")" : title);
        // The adapter is told of the change so the tab layout shows the new title.
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.mSearchView:
                mSearchLayout.setVisibility(View.VISIBLE);
                mSearchEdit.requestFocus();
                UIUtils.showInputKeyboard(this, mSearchEdit);
                break;
            case R.id.mClearButton:
                // Setting the text fires afterTextChanged, so every ready page drops its filter.
                mSearchEdit.setText(null);
                break;
            case R.id.mCancelButton:
                mSearchLayout.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so no page stays filtered by a search the
                // user can no longer see.
                mSearchEdit.setText(null);
                UIUtils.closeKeyboard(mSearchEdit);
                break;
            case R.id.mMainMenuView:
                PopupMenu menu = UIUtils.makePopupMenu(this, R.menu.app_detail, v, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onMenuItem(item.getItemId());
                        return true;
                    }
                });
                // The check marks are read from Config every time, because the popup menu is built
                // anew on each click.
                menu.getMenu().findItem(R.id.mi_show_full_class_name).setCheckable(true).setChecked(Config.showFullClassName);
                menu.getMenu().findItem(R.id.mi_show_com_icon).setCheckable(true).setChecked(Config.showComIconAndLabel);
                menu.getMenu().findItem(R.id.mi_show_com_attr).setCheckable(true).setChecked(Config.showComAttr);
                menu.show();
                break;
        }
    }

    private void onMenuItem(int id) {
        switch (id) {
            case R.id.mi_sort:
                // The dialog opens on the current type; its listener keeps the choice for compare
                // and then sorts again.
                ComSortDialog dialog = new ComSortDialog(this, mComSortType);
                dialog.setOnSortListener(new OnSortListener() {
                    @Override
                    public void onSorted(int sortType, boolean descending) {
                        mComSortType = sortType;
                        mComSortDescending = descending;
                        sortComs();
                    }
                });
                dialog.show();
                // Returns early, because sorting happens later in the listener and no display
                // setting has changed.
                return;
            case R.id.mi_show_full_class_name:
                Config.showFullClassName = !Config.showFullClassName;
                Config.save("showFullClassName", Config.showFullClassName);
                break;
            case R.id.mi_show_com_icon:
                Config.showComIconAndLabel = !Config.showComIconAndLabel;
                Config.save("showComIconAndLabel", Config.showComIconAndLabel);
                break;
            case R.id.mi_show_com_attr:
                Config.showComAttr = !Config.showComAttr;
                Config.save("showComAttr", Config.showComAttr);
                break;
        }
        // Reached by each toggle and by any id not matched above; ComFragments not yet initialized
        // and ExtraFragments without a view are skipped.
        for (DetailFragment fragment : mFragments) {
            if (fragment instanceof ComFragment && ((ComFragment) fragment).isInitialized()) {
                ((ComFragment) fragment).updateParams(Config.showFullClassName, Config.showComIconAndLabel, Config.showComAttr);
            } else if (fragment instanceof ExtraFragment && fragment.getView() != null) {
                ((ExtraFragment) fragment).updateParams();
            }
        }
    }

    /**
     * Each component list is put back in the system's order, then sorted stably by the chosen
     * type, so equal components keep that order.
     */
    @SuppressWarnings("unchecked")
    private void sortComs() {
        // Each list is restored from its baseline before sorting, so sort type 0 brings back the
        // system order and a new key never starts from the last sort's order.
        for (Map.Entry<Integer, List<Com>> entry : mSystemOrder.entrySet()) {
            List<Com> list = mExtraInfos.get(entry.getKey()).data;
            list.clear();
            list.addAll(entry.getValue());
            // E.g. with type 3, launcher components end up apart from the others, while each group
            // keeps the system order.
            Collections.sort(list, this);
        }
        for (DetailFragment fragment : mFragments) {
            // Only initialized component pages are refreshed.
            if (fragment instanceof ComFragment && ((ComFragment) fragment).isInitialized()) {
                fragment.refresh();
            }
        }
    }

    @Override
    public int compare(Com o1, Com o2) {
        // Any sort type outside 1 to 5, including 0, leaves diff at 0, so every pair ties.
        int diff = 0;
        switch (mComSortType) {
            case 1:
                // Names are compared without regard to case, so a and B sort as a before B.
                diff = MathUtils.sign(o1.getName().compareToIgnoreCase(o2.getName()));
                break;
            case 2:
                diff = MathUtils.sign(o1.getPath().compareToIgnoreCase(o2.getPath()));
                break;
            case 3:
                diff = MathUtils.sign(o1.isLauncher, o2.isLauncher);
                break;
            case 4:
                diff = MathUtils.sign(o1.isExported(), o2.isExported());
                break;
            case 5:
                diff = MathUtils.sign(o1.isDisabled(), o2.isDisabled());
                break;
        }
        // Descending flips the result, so ties stay ties and the stable sort keeps the system
        // order among them.
        return mComSortDescending ? -diff : diff;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is read from the field rather than from s, so the pages get the trimmed form.
        String text = getSearchContent();
        for (DetailFragment fragment : mFragments) {
            // Pages whose view has not been created yet are skipped.
            if (fragment.getView() != null) {
                fragment.updateSearch(text);
            }
        }
    }
}
