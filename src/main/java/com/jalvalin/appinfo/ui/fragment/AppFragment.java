/*
 * Shows one page of the installed-app list that the host MainActivity holds, filtered by the
 * activity's search text, and offers a menu of actions for each app. The "page" argument picks
 * which list to take from the activity's map. refreshApps loads that list, getShowList narrows it
 * by a case-insensitive match on name or package name, and the result goes into the AppAdapter. A
 * tap opens the detail screen, while a long press or the adapter's more button opens the action
 * menu. The app picked in the menu is kept so that a save or share can finish after storage
 * permission is granted.
 */
package com.jalvalin.appinfo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.file.FileManager;
import com.jalvalin.appinfo.info.App;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.PermissionUtils;
import com.jalvalin.appinfo.ui.GeneralMenuDialog;
import com.jalvalin.appinfo.ui.OnMoreClickListener;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemClickListener;
import com.jalvalin.appinfo.ui.OnRecyclerViewItemLongClickListener;
import com.jalvalin.appinfo.ui.activity.AppDetailActivity;
import com.jalvalin.appinfo.ui.activity.DexParserActivity;
import com.jalvalin.appinfo.ui.activity.ImageParserActivity;
import com.jalvalin.appinfo.ui.activity.MainActivity;
import com.jalvalin.appinfo.ui.activity.ResParserActivity;
import com.jalvalin.appinfo.ui.activity.StartupInfoActivity;
import com.jalvalin.appinfo.ui.activity.XmlParserActivity;
import com.jalvalin.appinfo.ui.adapter.AppAdapter;
import com.jalvalin.appinfo.utils.ShellUtils;
import com.jalvalin.appinfo.utils.ToastUtils;
import com.jalvalin.appinfo.utils.UIUtils;
import com.jalvalin.appinfo.widget.GeneralRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示软件列表
 */
public class AppFragment extends BaseFragment implements
        OnRecyclerViewItemClickListener, OnMoreClickListener, PermissionUtils.OnRequestPermissionsResultCallbacks, OnRecyclerViewItemLongClickListener {

    /**
     * Request codes passed to PermissionUtils.requestPermissions and checked again in
     * onPermissionsGranted to decide whether the pending action is a save or a share.
     */
    private static final int REQUEST_SAVE_APK = 1;
    private static final int REQUEST_SHARE_APK = 2;

    /**
     * Key into the map returned by MainActivity.getApps(). It is also given to the adapter and
     * used as the title index in updateTitle.
     */
    private int mPage;
    private GeneralRecyclerView mListView;
    private AppAdapter mAdapter;

    /**
     * The list shown on screen. Positions reported by adapter callbacks index into this list, so
     * it must be the same list the adapter was given.
     */
    private List<App> mAppList;
    /**
     * The full list for this page, exactly as the activity holds it, before any search filtering.
     */
    private List<App> mSrcList;
    /**
     * Becomes true only at the end of initData, once the list view and adapter exist.
     */
    private boolean isInitialized;

    //执行菜单时需要获取的软件
    private App mCurrentApp;

    @Override
    protected int bindView() {
        return R.layout.fragment_app;
    }

    @Override
    protected void initView(View view) {
        mListView = view.findViewById(R.id.mListView);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, or no "page" key, the page defaults to 0.
            mPage = args.getInt("page", 0);
        }

        mListView.setFastScrollEnabled();
        // Dividers are turned off when the high-contrast style is on.
        mListView.setVerticalDivider(!Config.highContrastStyle);
        // mAppList is usually still null at this point. refreshApps below supplies the real list.
        mAdapter = new AppAdapter(getActivity(), mListView, mAppList, mPage);
        mListView.setAdapter(mAdapter);

        //监听器
        mAdapter.setOnRecyclerViewItemClickListener(this);
        mAdapter.setOnRecyclerViewItemLongClickListener(this);
        mAdapter.setOnMoreClickListener(this);

        // Must run after mAdapter is created, because refreshApps writes straight into the
        // adapter.
        refreshApps();

        isInitialized = true;
    }

    /**
     * Stores the page under the "page" key, which initData reads back.
     */
    public static AppFragment newInstance(int page) {
        AppFragment fragment = new AppFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * When getApps() returns null, nothing changes and the current list stays. When the map has no
     * entry for mPage, mSrcList becomes null, and getShowList then returns null (empty search) or
     * an empty list (non-empty search).
     */
    public void refreshApps() {
        Map<Integer, List<App>> apps = getMainUI().getApps();
        if (apps != null) {
            mSrcList = apps.get(mPage);
            mAppList = getShowList();
            mAdapter.setApps(mAppList);
            mAdapter.setSortType(getMainUI().getSortType());
            mAdapter.notifyDataSetChanged();
        }
    }

    private List<App> getShowList() {
        // Both the search text and the fields are lowercased, so matching ignores case. For
        // example, "MAP" becomes "map" and matches an app named "Maps" or the package
        // "com.demo.mapview".
        String searchContent = getMainUI().getSearchContent().toLowerCase();
        mAdapter.setSearchContent(searchContent);
        if (searchContent.isEmpty()) {//普通情况
            // Returns the source list itself, not a copy, so mAppList and mSrcList are then the
            // same object.
            return mSrcList;
        }
        List<App> showList = new ArrayList<App>();
        if (mSrcList != null) {
            for (App app : mSrcList) {
                if (app.name.toLowerCase().contains(searchContent)
                        || app.packageName.toLowerCase().contains(searchContent)) {
                    showList.add(app);
                }
            }
        }
        return showList;
    }

    public MainActivity getMainUI() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        // Looks up the app by its adapter position in the displayed, possibly filtered, list.
        String packageName = mAppList.get(position).packageName;
        goViewDetail(packageName);
    }

    /**
     * Opens AppDetailActivity with the package name in the "package" extra, started through
     * AppManager.start.
     */
    private void goViewDetail(String packageName) {
        Intent intent = new Intent(getActivity(), AppDetailActivity.class);
        intent.putExtra("package", packageName);
        AppManager.start(getActivity(), intent);
    }

    @Override
    public void onMoreClick(View view, int position) {
        final App app = mAppList.get(position);
        // Kept in a field because the permission result arrives later, in onPermissionsGranted,
        // with no reference to the app.
        mCurrentApp = app;
        GeneralMenuDialog dialog = new GeneralMenuDialog(getActivity());
        GeneralMenuDialog.MenuItem[] menuItems = {
                new GeneralMenuDialog.MenuItem(R.id.app_menu_start_app, "启动应用"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_view_detail, "查看详细信息"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_view_startup, "查看启动记录"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_view_manifest, "查看AndroidManifest文件"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_view_resource, "查看应用资源"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_view_image, "查看应用图片"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_view_class, "查看应用类文件"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_app_settings, "打开应用设置"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_save_apk, "另存Apk文件"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_share_apk, "分享Apk文件"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_copy_package_name, "复制包名"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_copy_name, "复制名称"),
                new GeneralMenuDialog.MenuItem(R.id.app_menu_uninstall_app, "卸载应用")
        };

        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow
        // remove. remove(0) drops the launch entry only because that entry is first in the array.
        List<GeneralMenuDialog.MenuItem> menuItemList = new ArrayList<>(Arrays.asList(menuItems));
        if (!app.isLaunchApp) {
            menuItemList.remove(0);
        }

        dialog.setDataSource(menuItemList);
        dialog.setTextGravity(Gravity.CENTER);
        dialog.setDividerResource(R.drawable.list_divider_indent);
        // Minimum row height of 45dp, converted to pixels.
        dialog.setMinItemHeight(UIUtils.dip2px(45));
        dialog.setOnGeneralMenuItemClickListener(new GeneralMenuDialog.OnGeneralMenuItemClickListener() {
                    @Override
                    public void onGeneralMenuItemClick(GeneralMenuDialog menu, GeneralMenuDialog.MenuItem item, int position) {
                        switch (item.getId()) {
                            case R.id.app_menu_save_apk:
                                // With storage permission, the apk is copied at once as
                                // "<name>.apk". Without it, permission is requested and
                                // onPermissionsGranted performs the copy using mCurrentApp.
                                if (PermissionUtils.canStorage(getContext())) {
                                    FileManager.saveFileToSDcard(getContext(), app.sourceDir, app.name + ".apk");
                                } else {
                                    PermissionUtils.requestPermissions(AppFragment.this, REQUEST_SAVE_APK, PermissionUtils.getStoragePermissions());
                                }
                                break;
                            case R.id.app_menu_share_apk:
                                // Stops before building a File from a null path and shows a "file
                                // not exists" toast instead.
                                if (app.sourceDir == null) {
                                    showToast(R.string.file_not_exists);
                                    return;
                                }

                                if (PermissionUtils.canStorage(getContext())) {
                                    ShellUtils.shareFile(getContext(), new File(app.sourceDir));
                                } else {
                                    PermissionUtils.requestPermissions(AppFragment.this, REQUEST_SHARE_APK, PermissionUtils.getStoragePermissions());
                                }
                                break;
                            case R.id.app_menu_view_startup:
                                StartupInfoActivity.viewApp(getActivity(), app.packageName);
                                break;
                            case R.id.app_menu_app_settings:
                                AppManager.openAppSettings(getActivity(), app.packageName);
                                break;
                            case R.id.app_menu_view_resource:
                                ResParserActivity.open(getActivity(), app.sourceDir);
                                break;
                            case R.id.app_menu_view_detail:
                                goViewDetail(app.packageName);
                                break;
                            case R.id.app_menu_start_app:
                                // Hidden or disabled apps are refused with a toast. A false return
                                // from AppManager.start means the launch failed.
                                if (app.isDisabled || app.isHidden) {
                                    showToast("应用已隐藏或禁用，无法启动");
                                    return;
                                }

                                if (!AppManager.start(getActivity(), app.packageName)) {
                                    showToast("启动失败");
                                }
                                break;
                            case R.id.app_menu_view_manifest:
                                XmlParserActivity.start(getActivity(), app.sourceDir, "AndroidManifest.xml");
                                break;
                            case R.id.app_menu_uninstall_app:
                                AppManager.uninstallApp(getActivity(), app.packageName);
                                break;
                            case R.id.app_menu_view_image:
                                ImageParserActivity.openFromApp(getActivity(), app.packageName);
                                break;
                            case R.id.app_menu_view_class:
                                DexParserActivity.open(getActivity(), app.sourceDir, app.packageName);
                                break;
                            case R.id.app_menu_copy_name:
                                ShellUtils.copyToClipboard(getContext(), app.name);
                                break;
                            case R.id.app_menu_copy_package_name:
                                ShellUtils.copyToClipboard(getContext(), app.packageName);
                                break;
                        }
                    }
                });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionUtils, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Filters again from mSrcList using the activity's current search text, then reports the new
     * count to the activity's title for this page.
     */
    public void updateSearch(String keyword) {
        mAppList = getShowList();
        mAdapter.setApps(mAppList);
        mAdapter.notifyDataSetChanged();

        getMainUI().updateTitle(mPage, getShowCount());
    }

    public int getShowCount() {
        // Returns 0 before any list has been loaded.
        return mAppList == null ? 0 : mAppList.size();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // If any permission is missing, a toast is shown and this app's own settings screen opens
        // so the user can grant it. The pending save or share is dropped.
        if (!isAllGranted) {
            ToastUtils.show(getContext(), "没有权限");
            AppManager.openAppSettings(getContext(), getContext().getPackageName());
            return;
        }

        if (requestCode == REQUEST_SAVE_APK) {
            // Guards against no app having been chosen yet, and against an app with no source
            // path.
            if (mCurrentApp != null && mCurrentApp.sourceDir != null) {
                FileManager.saveFileToSDcard(getContext(), mCurrentApp.sourceDir, mCurrentApp.name + ".apk");
            }
        } else if (requestCode == REQUEST_SHARE_APK) {
            if (mCurrentApp != null && mCurrentApp.sourceDir != null) {
                ShellUtils.shareFile(getContext(), new File(mCurrentApp.sourceDir));
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {

    }

    /**
     * Redraws the current rows only. No filtering or reload takes place.
     */
    public void updateUI() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh adapter over the current mAppList so the divider style and adapter setup take
     * effect. The three listeners are set again because the old adapter held them.
     */
    public void updateListUI() {
        mListView.setVerticalDivider(!Config.highContrastStyle);
        // 刷新整个列表
        mAdapter = new AppAdapter(getActivity(), mListView, mAppList, mPage);
        mAdapter.setSortType(getMainUI().getSortType());
        mListView.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewItemClickListener(this);
        mAdapter.setOnRecyclerViewItemLongClickListener(this);
        mAdapter.setOnMoreClickListener(this);
    }

    /**
     * Produces one line per displayed app: name, two tabs, package name, newline. For example, an
     * app "Maps" in package com.demo.maps gives "Maps\t\tcom.demo.maps\n". Returns an empty string
     * when no list is loaded.
     */
    public String makeTextInfoList() {
        StringBuilder sb = new StringBuilder();
        if (mAppList != null) {
            for (App a : mAppList) {
                sb.append(a.name).append("\t\t").append(a.packageName).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Returns "" when no list is loaded, the JSON array of displayed apps on success, and null if
     * anything throws.
     */
    public String makeJsonInfoList() {
        if (mAppList == null) {
            return "";
        }
        Gson gson = new Gson();
        String jsonList;
        try {
            // 图标不参与序列化，先暂存再恢复
            Map<App, Object> icons = new HashMap<>();
            // Gson leaves out null fields by default. Clearing each icon therefore keeps it out of
            // the JSON, and the map, keyed by App, restores the icons afterwards.
            for (App a : mAppList) {
                icons.put(a, a.icon);
                a.icon = null;
            }
            jsonList = gson.toJson(mAppList);
            for (Map.Entry<App, Object> entry : icons.entrySet()) {
                entry.getKey().icon = entry.getValue();
            }
            icons.clear();
            return jsonList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View v, int position) {
        // A long press opens the same action menu as the more button.
        onMoreClick(v, position);
    }
}
