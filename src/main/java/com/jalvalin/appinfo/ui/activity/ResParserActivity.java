/*
 * Shows the resources of an APK, given by file path, as one tab per resource type. The path
 * arrives as the "apk_path" extra that open sets, and initData hands it to a ResourceParser. A
 * worker thread then lists the resource modules, and the first one is parsed. Each parse runs off
 * the UI thread and stores its type-to-entries map in mResEntries, then posts updateUI, which
 * rebuilds the fragments and tabs. The title menu can reparse, switch module, or write every entry
 * to a text file once storage permission is held.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.tabs.TabLayout;
import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.file.FileManager;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.PermissionUtils;
import com.jalvalin.appinfo.parse.ResModule;
import com.jalvalin.appinfo.parse.ResourceEntry;
import com.jalvalin.appinfo.parse.ResourceParser;
import com.jalvalin.appinfo.ui.GeneralMenuDialog;
import com.jalvalin.appinfo.ui.MainFragmentPagerAdapter;
import com.jalvalin.appinfo.ui.fragment.BaseFragment;
import com.jalvalin.appinfo.ui.fragment.ResFragment;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.utils.ToastUtils;
import com.jalvalin.appinfo.utils.UIUtils;
import com.jalvalin.appinfo.widget.CustomViewPager;
import com.jalvalin.appinfo.widget.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：资源信息界面
 */
public class ResParserActivity extends BaseActivity implements PermissionUtils.OnRequestPermissionsResultCallbacks {
    private String mApkPath;
    /**
     * Maps a resource type name to its entries for mCurrentModule. It is written by the parse
     * thread and read by updateUI, saveAllResources and getResEntries, and it stays null until the
     * first parse finishes.
     */
    private Map<String, List<ResourceEntry>> mResEntries;
    /**
     * Main-thread handler that the worker threads use to post their results back for UI work.
     */
    private Handler mHandler = MainApp.getHandler();
    private TitleView mTitleView;
    private CustomViewPager mViewPager;
    private MainFragmentPagerAdapter mPagerAdapter;
    private List<ResFragment> mFragments;
    private TabLayout mTabLayout;
    private ViewGroup mMainMenuView;
    /**
     * Module whose entries mResEntries holds; only refresh assigns it, and goSelectModule uses it
     * to preselect a row.
     */
    private ResModule mCurrentModule = null;
    private List<ResModule> mResModules;
    private ResourceParser mResourceParser;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_res_parser);
        // The parser is created here because initData, which runs later, calls setApkPath on it.
        mResourceParser = new ResourceParser(this);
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
        // The extra is read inside the condition, so a missing intent or a missing path closes the
        // activity and skips all setup below.
        if (intent == null || (mApkPath = intent.getStringExtra("apk_path")) == null) {
            finish();
            return;
        }
        mResourceParser.setApkPath(mApkPath);
        mTitleView.setText(mAppManager.getLabelFromApkFile(mApkPath));

        mTitleView.addRightView(R.layout.title_menu_bar);
        mMainMenuView = mTitleView.findViewById(R.id.mMainMenuView);
        // The first adapter is made before any module is parsed; updateUI replaces it with one
        // built from real fragments and titles.
        mPagerAdapter = new MainFragmentPagerAdapter<>(getSupportFragmentManager(), mFragments, null);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setupWithViewPager(mViewPager);

        mMainMenuView.setOnClickListener(this);

        mTitleView.findViewById(R.id.mSearchView).setVisibility(View.GONE);

        initPackages();
    }

    private void initPackages() {
        progressStart(this, "初始化资源...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Module listing runs on this worker thread; a null or empty list ends the
                // activity with a toast instead of parsing.
                mResModules = mResourceParser.getPackageList();
                if (mResModules == null || mResModules.isEmpty()) {
                    showToast("没有找到资源信息");
                    finish();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressEnd();
                        // The first listed module is parsed by default.
                        refresh(mResModules.get(0));
                    }
                });
            }
        }.start();
    }

    private void refresh(ResModule module) {
        mCurrentModule = module;
        // The title switches from the app label to the module name while its resources load.
        mTitleView.setText("module:" + mCurrentModule.name);
        progressStart(this, "刷新资源...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Locking on the activity makes parses from overlapping refresh calls run one at a
                // time, with each result replacing the last.
                synchronized (ResParserActivity.this) {
                    // Parsing is keyed by the module's packageId, so each module yields its own
                    // type map.
                    mResEntries = mResourceParser.parse(mCurrentModule.packageId);
                }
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

    private void updateUI() {
        // Unlinking the tabs first means they are rebuilt only from the new adapter set up further
        // down.
        mTabLayout.setupWithViewPager(null);
        mFragments = new ArrayList<>();
        List<String> tabs = new ArrayList<>();
        if (mResEntries != null) {
            for (Map.Entry<String, List<ResourceEntry>> entry : mResEntries.entrySet()) {
                String name = entry.getKey();
                // Position is the fragment's index in the map order; for example, the second type
                // key gets position 1 and its key as "resType".
                mFragments.add(BaseFragment.newInstance(ResFragment.class,
                        makeArgs(mFragments.size(), name)));

                // 修改标题
                String tabName = ResourceEntry.sNameMap.get(name);
                // The tab shows the display name from sNameMap when the key has one, otherwise the
                // raw type key.
                tabs.add(tabName != null ? tabName : name);
            }
        }
        // 刷新fragment
        mPagerAdapter.destroy();
        mPagerAdapter = new MainFragmentPagerAdapter<>(getSupportFragmentManager(), mFragments, tabs);
        mViewPager.setAdapter(mPagerAdapter);
        // Setting the limit to the tab count keeps every type's fragment alive; for example, five
        // types give a limit of 5.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private Bundle makeArgs(int position, String name) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("resType", name);
        return bundle;
    }

    @Override
    public void viewClick(View v) {
        int id = v.getId();
        // Only the title menu button is handled here; other clicks are ignored.
        if (id == R.id.mMainMenuView) {
            UIUtils.showPopupMenu(this, R.menu.res_parser, v, new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.mi_refresh) {
                        // Refresh reloads the module shown now, as chosen through the module dialog.
                        refresh(mCurrentModule);
                    } else if (itemId == R.id.mi_select_module) {
                        goSelectModule();
                    } else if (itemId == R.id.mi_save_all_resource) {
                        // Saving needs storage permission. Without it a request is sent with code
                        // 1, and the result returns through onPermissionsGranted or
                        // onPermissionsDenied.
                        if (PermissionUtils.canStorage(getThis())) {
                            saveAllResources();
                        } else {
                            PermissionUtils.requestPermissions(getThis(), 1,
                                    PermissionUtils.getStoragePermissions());
                        }
                    }
                    // False is returned for every item, handled or not.
                    return false;
                }
            });
        }
    }

    private void saveAllResources() {
        progressStart(getThis(), "正在保存...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                StringBuilder sb = new StringBuilder();
                // The map is copied into a local, so a refresh that reassigns mResEntries during
                // the loop does not change what is written.
                Map<String, List<ResourceEntry>> entries = mResEntries;
                if (entries != null) {
                    for (Map.Entry<String, List<ResourceEntry>> entry : entries.entrySet()) {
                        // Output format: the type name and a blank line, then one toString line
                        // per entry, then one more blank line after each group.
                        sb.append(entry.getKey()).append("\n\n");
                        List<ResourceEntry> list = entry.getValue();
                        if (list != null) {
                            for (ResourceEntry item : list) {
                                sb.append(item.toString()).append('\n');
                            }
                        }
                        sb.append('\n');
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressEnd();
                        // The file is named packageName plus ".txt" when the package info can be
                        // read, otherwise it takes the APK's own file name.
                        PackageInfo info = mAppManager.getPackageInfoFromApkFile(mApkPath);
                        FileManager.saveTextToSDcard(ResParserActivity.this.getApplicationContext(), sb.toString(),
                                info == null ? FileUtils.getFileName(mApkPath) : info.packageName + ".txt");
                    }
                });
            }
        }.start();
    }

    private void goSelectModule() {
        final GeneralMenuDialog<ResModule> dialog = new GeneralMenuDialog<>(this);
        dialog.setDataSource(mResModules);
        // The current module is preselected; indexOf returns -1 when it is not in the list.
        dialog.setSelection(mResModules.indexOf(mCurrentModule));
        dialog.setOnMenuItemClickListener(new GeneralMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(GeneralMenuDialog dialog, Object o, int position) {
                // The position indexes mResModules, the same list given as the data source, so it
                // maps straight to the chosen module.
                ResModule module = mResModules.get(position);
                refresh(module);
            }
        });
        dialog.show();
    }

    /**
     * Returns the latest parsed map, or null before the first parse has finished.
     */
    public Map<String, List<ResourceEntry>> getResEntries() {
        return mResEntries;
    }

    /**
     * Starting point for this screen: it puts the path under the "apk_path" key that initData
     * reads.
     */
    public static void open(Context context, String path) {
        Intent intent = new Intent(context, ResParserActivity.class);
        intent.putExtra("apk_path", path);
        context.startActivity(intent);
    }

    public String getApkPath() {
        return mApkPath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to PermissionUtils, which reports back through the two callbacks
        // below.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // A partial grant shows a toast and opens the app's settings page; only a full grant
        // starts the save.
        if (!isAllGranted) {
            ToastUtils.show(this, "没有权限");
            AppManager.openAppSettings(this, getPackageName());
        } else {
            saveAllResources();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllNeverAsk) {
        // A denial only shows a toast, and nothing is saved.
        ToastUtils.show(this, "没有权限");
    }
}
