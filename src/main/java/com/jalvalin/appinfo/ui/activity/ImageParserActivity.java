/*
 * Lists the image resources of an APK file or an installed app in tabs, with one ImageFragment per
 * resource type. initData builds an ImageResParser from the "apk_path" or "packageName" extra.
 * refresh then parses on a worker thread and posts updateUI, which rebuilds the fragments and the
 * pager. The parsed map, the parser and the selection mode are exposed through public methods. The
 * menu changes the sort order and the scale mode, both stored in Config. The activity is also the
 * Comparator used for sorting, and it reads those settings at compare time.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.tabs.TabLayout;
import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.parse.ImageEntry;
import com.jalvalin.appinfo.parse.ImageResParser;
import com.jalvalin.appinfo.ui.GeneralMenuDialog;
import com.jalvalin.appinfo.ui.ImageSortDialog;
import com.jalvalin.appinfo.ui.MainFragmentPagerAdapter;
import com.jalvalin.appinfo.ui.OnSortListener;
import com.jalvalin.appinfo.ui.fragment.BaseFragment;
import com.jalvalin.appinfo.ui.fragment.ImageFragment;
import com.jalvalin.appinfo.utils.MathUtils;
import com.jalvalin.appinfo.utils.UIUtils;
import com.jalvalin.appinfo.widget.CustomViewPager;
import com.jalvalin.appinfo.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ImageParserActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, Comparator<ImageEntry> {
    private TabLayout mTabLayout;
    private CustomViewPager mViewPager;
    private MainFragmentPagerAdapter mPagerAdapter;
    private ViewGroup mMainMenuView;
    private TitleView mTitleView;
    private Map<String, List<ImageEntry>> mResEntries;
    private ImageResParser mImageResParser;
    private String mApkPath;
    /**
     * Declares a field of the same name as BaseActivity's handler, holding the same app handler;
     * code in this class uses this one.
     */
    private Handler mHandler = MainApp.getHandler();
    private List<ImageFragment> mFragments;
    private String mPackageName;

    private boolean mSelectionMode;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_parser);
    }

    @Override
    protected void initView() {
        mTitleView = $(R.id.mTitleView);
        mTabLayout = $(R.id.mTabLayout);
        mViewPager = $(R.id.mViewPager);
    }

    @Override
    protected void initData(Context context) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mApkPath = intent.getStringExtra("apk_path");
        mPackageName = intent.getStringExtra("packageName");

        // When neither extra is present the activity returns without finishing and loads nothing.
        if (mApkPath == null && mPackageName == null)
            return;

        // The APK path takes priority when both extras are given.
        if (mApkPath != null)
            mImageResParser = new ImageResParser(mApkPath);
        else
            mImageResParser = new ImageResParser(this, mPackageName);

        // A null Resources means the parser could not load the target, so the activity closes with
        // a toast.
        if (mImageResParser.getResources() == null) {
            showToast("资源解析失败");
            finish();
            return;
        }
        // Label comes from the APK file, or from the installed app when opened by package name.
        mTitleView.setText(mApkPath != null ? mAppManager.getLabelFromApkFile(mApkPath) : mAppManager.getAppLabel(mPackageName));
        mTitleView.setOnMenuClickListener(this);
        mTitleView.addRightView(R.layout.title_menu_bar);
        refresh();
    }

    private void refresh() {
        // Passing the activity as the tag gives a cancelable dialog with the given message.
        progressStart(this, "初始化资源...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The parse is done while holding the activity's monitor, so the map is assigned
                // inside that lock.
                synchronized (ImageParserActivity.this) {
                    mResEntries = mImageResParser.parse();
                }
                // The finished map is handed to UI code through the app handler, which ends the
                // dialog and builds the tabs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressEnd();
                        updateUI();
                    }
                });
            }
        }.start();
    }

    /**
     * A null list is ignored; otherwise the list is sorted in place with compare below.
     */
    private void sortImages(List<ImageEntry> entries) {
        if (entries != null)
            Collections.sort(entries, this);
    }

    private void updateUI() {
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Detaches the tabs from the old pager before its adapter is replaced.
        mTabLayout.setupWithViewPager(null);

        mFragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (mResEntries != null) {
            for (Map.Entry<String, List<ImageEntry>> entry : mResEntries.entrySet()) {
                // Each fragment's position argument is its index in mFragments, so the tab order
                // follows the map's iteration order.
                mFragments.add(BaseFragment.newInstance(
                        ImageFragment.class, makeArgs(mFragments.size(), entry.getKey())));
                // A readable title is used when sNameMap has one for this type key; otherwise the
                // raw key is shown.
                String cn = ImageEntry.sNameMap.get(entry.getKey());
                titles.add(cn != null ? cn : entry.getKey());
            }
        }
        // The previous adapter is destroyed before a new one replaces it on a refresh.
        if (mPagerAdapter != null)
            mPagerAdapter.destroy();
        mPagerAdapter = new MainFragmentPagerAdapter<>(getSupportFragmentManager(), mFragments, titles);

        mViewPager.setAdapter(mPagerAdapter);
        // The limit equals the page count, so every tab's fragment is kept alive instead of being
        // recreated when it scrolls out of view.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private Bundle makeArgs(int position, String resType) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("res_type", resType);
        return bundle;
    }

    @Override
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.mMainMenuView:
                UIUtils.showPopupMenu(this, R.menu.image_parser, v, this);
                break;
        }
    }

    public Map<String, List<ImageEntry>> getResEntries() {
        return mResEntries;
    }

    public ImageResParser getImageResParser() {
        return mImageResParser;
    }

    public static void openFromDex(Context context, String apkPath) {
        Intent intent = new Intent(context, ImageParserActivity.class);
        intent.putExtra("apk_path", apkPath);
        context.startActivity(intent);
    }

    public static void openFromApp(Context context, String packageName) {
        Intent intent = new Intent(context, ImageParserActivity.class);
        intent.putExtra("packageName", packageName);
        context.startActivity(intent);
    }

    public String getAppPackageName() {
        return mPackageName;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_sort:
                // The dialog opens with the current sort type selected.
                ImageSortDialog sortDialog = new ImageSortDialog(this, Config.imageSortType);
                sortDialog.setOnSortListener(new OnSortListener() {
                    @Override
                    public void onSorted(final int sortType, final boolean descending) {
                        // Config is updated before sorting because compare reads imageSortType and
                        // imageSortDescending while the sort runs.
                        Config.imageSortType = sortType;
                        Config.imageSortDescending = descending;
                        if (mResEntries != null) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // Each type's list is sorted in place on a worker thread; only
                                    // the fragment refresh goes back to the UI thread.
                                    for (Map.Entry<String, List<ImageEntry>> entry : mResEntries.entrySet())
                                        Collections.sort(entry.getValue(), ImageParserActivity.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (ImageFragment fragment : mFragments)
                                                fragment.updateUI();
                                        }
                                    });
                                }
                            }.start();
                        }
                    }
                });
                sortDialog.show();
                break;
            case R.id.mi_scale_mode:
                GeneralMenuDialog<String> dialog = new GeneralMenuDialog<>(this);
                // The stored value is an index into the five labels below, so reordering that
                // array changes what saved settings mean.
                dialog.setSelection(Config.imageScaleMode);
                dialog.setTitle("图片缩放模式");
                dialog.setRadioMode(true);
                dialog.setDataSource(new String[]{"自动", "完全适应", "缩小并适应", "裁剪并适应", "居中"});
                dialog.setOnMenuItemClickListener(new GeneralMenuDialog.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(GeneralMenuDialog dialog, Object itemData, int position) {
                        // The chosen index is kept in Config and also persisted through
                        // Config.save before every fragment redraws.
                        Config.imageScaleMode = position;
                        Config.save("imageScaleMode", Config.imageScaleMode);
                        for (ImageFragment fragment : mFragments)
                            fragment.updateUI();
                    }
                });
                dialog.show();
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While selection mode is on, back leaves selection mode in every fragment instead of
        // closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && mSelectionMode) {
            for (ImageFragment fragment : mFragments)
                fragment.cancelSelectionMode();
            mSelectionMode = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Iterates mFragments, so it needs updateUI to have run first.
     */
    public void setSelectionMode(boolean selectionMode) {
        mSelectionMode = selectionMode;
        for (ImageFragment fragment : mFragments)
            fragment.setSelectionMode(selectionMode);
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Type 1 compares names, with a null name on either side counting as equal. Type 2 uses the
     * sign of the pixel-count difference, so an image of 100 pixels against one of 400 gives a
     * negative result, which descending order flips so the larger comes first. Any other type
     * returns 0, so the sort leaves the order unchanged.
     */
    @Override
    public int compare(ImageEntry lhs, ImageEntry rhs) {
        int result = 0;
        switch (Config.imageSortType) {
            case 1://名称
                if (lhs.name != null && rhs.name != null)
                    result = lhs.name.compareTo(rhs.name);
                break;
            case 2://大小
                result = MathUtils.sign(mImageResParser.getImagePixel(lhs.id)
                        - mImageResParser.getImagePixel(rhs.id));
                break;
        }
        return Config.imageSortDescending ? -result : result;
    }
}
