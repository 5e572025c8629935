/*
 * Lists the installed apps in four tabbed lists, one AppFragment per category. refreshApp loads
 * the category table on a worker thread while holding a lock on the class, sorts every list using
 * this activity as the Comparator, then posts the fragment refresh and tab-title update to the
 * main-thread handler. The table mAppTable is shared state: fragments are refreshed from it, and
 * package broadcasts edit it in place before the same refresh and title steps run again. Text
 * typed in the search bar is trimmed and passed to every fragment that has been initialized, and
 * the popup menu saves sort and display settings to Config.
 */
package com.jalvalin.appinfo.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.tabs.TabLayout;
import com.reandroid.apk.ApkModule;
import com.reandroid.arsc.chunk.xml.AndroidManifestBlock;
import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.application.Dbg;
import com.jalvalin.appinfo.application.MainApp;
import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.common.PackageStateManager;
import com.jalvalin.appinfo.info.App;
import com.jalvalin.appinfo.info.AppManager;
import com.jalvalin.appinfo.info.AppSortType;
import com.jalvalin.appinfo.info.PermissionUtils;
import com.jalvalin.appinfo.ui.AppSortDialog;
import com.jalvalin.appinfo.ui.MainFragmentPagerAdapter;
import com.jalvalin.appinfo.ui.fragment.AppFragment;
import com.jalvalin.appinfo.utils.ArrayUtils;
import com.jalvalin.appinfo.utils.DialogUtils;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.utils.MathUtils;
import com.jalvalin.appinfo.utils.UIUtils;
import com.jalvalin.appinfo.widget.CustomViewPager;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseActivity implements Comparator<App>, TextWatcher, PermissionUtils.OnRequestPermissionsResultCallbacks,
        PackageStateManager.OnPackageChangedListener {
    /**
     * Request code passed to the storage permission request; onPermissionsGranted compares against
     * it so that saving the list resumes once access is granted.
     */
    private static final int REQUEST_STORAGE = 1000;

    private CustomViewPager mViewPager;
    private TabLayout mTabLayout;
    private ViewGroup mMainMenuView;
    private ViewGroup mSearchView;
    private ViewGroup mSearchLayout;
    private EditText mSearchEdit;
    private ImageButton mClearButton;
    private Button mCancelButton;

    /**
     * Position in this list is the category number: the fragment at index i shows
     * mAppTable.get(i), and the titles for tab i are written at the same index.
     */
    private List<AppFragment> mFragments = new ArrayList<>();
    private MainFragmentPagerAdapter mPagerAdapter;
    private Handler mHandler = MainApp.getHandler();
    private boolean mSearchMode;
    /**
     * Elapsed-realtime timestamp of the last Back press that only showed the exit hint; onKeyDown
     * compares new presses against it.
     */
    private long mLastBackTime;
    /**
     * Set only when the user is sent to the system settings from the permission dialog, so that
     * onResume checks the permission again on that return and not on every resume.
     */
    private boolean isOpenReadAppsPerms;
    /**
     * The read-apps permission dialog is kept here so that onResume can dismiss it once the
     * permission turns up.
     */
    private AlertDialog mDialog;

    /**
     * Base tab titles, in category order; item counts are appended to them without changing this
     * list.
     */
    private List<String> mTabTitles = ArrayUtils.newArrayList(new String[]{"全部", "系统", "用户", "可执行"});
    private Map<App, Object> mIconMap = new HashMap<>();
    /**
     * Category number mapped to that category's app list. It stays null until the first load
     * finishes, and the code that reads it checks for this.
     */
    private Map<Integer, List<App>> mAppTable;
    /**
     * Watches package install, remove and change events and reports them through onPackageChanged;
     * it is started and stopped with the autoRefreshApp setting.
     */
    private PackageStateManager mPackageStateManager;


    /**
     * Builds the package watcher early so that initData can attach the listener and start it.
     */
    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        mPackageStateManager = new PackageStateManager(this);
        mPackageStateManager.setAllowPackageChanged(true);
    }

    @Override
    protected void initView() {
        mTabLayout = $(R.id.mTabLayout);
        mViewPager = $(R.id.mViewPager);
        mMainMenuView = $(R.id.mMainMenuView);
        mSearchView = $(R.id.mSearchView);
        mSearchLayout = $(R.id.mSearchLayout);
        mSearchEdit = $(R.id.mSearchEdit);
        mClearButton = $(R.id.mClearButton);
        mCancelButton = $(R.id.mCancelButton);
    }

    @Override
    protected void initData(Context context) {
        // There is one fragment per tab, in the same order as mTabTitles and the mAppTable keys.
        for (int i = 0; i < AppManager.MAX_APP_TYPE; i++) {
            // Each fragment receives its category index, which ties it to one key of mAppTable.
            mFragments.add(AppFragment.newInstance(i));
        }
        // Setting the offscreen limit to the full count keeps every tab's fragment alive, so
        // search and refresh calls reach all tabs and not only the nearby ones.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), mFragments, mTabTitles);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mMainMenuView.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mSearchEdit.addTextChangedListener(this);

        // The load starts at once only when the app list can be read; otherwise the user must
        // first pick an option in the dialog.
        if(PermissionUtils.canReadApps(this)){
            refreshApp();
        }else{
            // Positive is given a null listener here because its real handler is attached after
            // show(), which also stops that button from closing the dialog.
            mDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("开启【权限】-【读取应用列表】权限，才能获取应用")
                    .setPositiveButton("去开启", null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing cancel still loads the list without the permission, so the
                            // result may be shorter than with it.
                            refreshApp();
                        }
                    }).create();
            // The dialog can only be closed through its buttons or by onResume, so the user cannot
            // skip the choice.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();
            // AlertDialog creates its buttons when it is shown, so getButton has to be called
            // after show(). Replacing the click listener here keeps the dialog open while the user
            // is in settings.
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOpenReadAppsPerms = true;
                    PermissionUtils.goAppSettings(getThis(), getPackageName());
                }
            });
        }
        // The listener is attached before start(), so no event is delivered before it is in place.
        mPackageStateManager.setOnPackageChangedListener(this);
        if(Config.autoRefreshApp){
            mPackageStateManager.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPackageStateManager.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the check, so a resume with the permission still missing does
        // nothing and leaves the dialog up.
        if(isOpenReadAppsPerms){
            isOpenReadAppsPerms = false;
            if(PermissionUtils.canReadApps(this)){
                if(mDialog != null){
                    mDialog.dismiss();
                }
                refreshApp();
            }
        }
    }

    /**
     * The loading indicator stays up until the posted runnable calls progressEnd. Several
     * refreshes (start-up, menu refresh) can overlap, and the class lock makes their loads run one
     * after another.
     */
    private void refreshApp() {
        progressStart(this, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Scanning, assigning and sorting all happen under the lock, so a second refresh
                // cannot sort a table that is only half built.
                synchronized (MainActivity.class) {
                    AppManager.initAllSystemApkFiles();
                    mAppTable = mAppManager.getAppList();
                    sortApps();
                }
                // Fragment and adapter updates must run on the main thread; the handler comes from
                // MainApp and is used here for posting UI work.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                        updateAllTitle();
                        progressEnd();
                    }
                });
            }
        }.start();
    }

    /**
     * Fragments that have not been created yet are skipped; this relies on them reading the
     * current table once they initialize.
     */
    private void updateUI() {
        for (AppFragment fragment : mFragments) {
            if (fragment.isInitialized()){
                fragment.refreshApps();
            }
        }
    }

    /**
     * Rebuilds every tab title from the current table. For example, a category at index 2 holding
     * 12 apps gets its base title followed by "(12)", and an empty category gets only the base
     * title.
     */
    private void updateAllTitle() {
        String[] titles = new String[AppManager.MAX_APP_TYPE];
        for (int i = 0; i < AppManager.MAX_APP_TYPE; i++) {
            // Before the first load the null table makes every size 0, so the plain base titles
            // are shown.
            int size = mAppTable != null ? mAppTable.get(i).size() : 0;
            String item;
            if (size > 0) {
                item = mTabTitles.get(i) + "(" + size + ")";
            } else {
                item = mTabTitles.get(i);
            }
            titles[i] = item;
        }
        mPagerAdapter.setTitles(titles);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the title of one tab in place in the adapter's title list, using the same "(count)"
     * format as updateAllTitle; state is used as the tab index.
     */
    public void updateTitle(int state, int size) {
        if (size > 0) {
            mPagerAdapter.getTitles().set(state, mTabTitles.get(state) + "(" + size + ")");
        } else {
            mPagerAdapter.getTitles().set(state, mTabTitles.get(state));
        }
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void viewClick(View v) {
        switch (v.getId()) {
            case R.id.mMainMenuView:
                PopupMenu menu = UIUtils.makePopupMenu(this, R.menu.main, v, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.mi_view_uninstall_apps:
                                go(UninstallAppActivity.class);
                                break;
                            case R.id.mi_usage_info:
                                go(AppUsageActivity.class);
                                break;
                            case R.id.mi_startup_info:
                                go(StartupInfoActivity.class);
                                break;
                            case R.id.mi_sort:
                                // The dialog starts from the saved sort type, and its callback
                                // saves the new choice before the lists are sorted again.
                                AppSortDialog dialog = new AppSortDialog(getThis(), Config.sortType);
                                dialog.setOnAppSortListener(new AppSortDialog.OnAppSortListener() {
                                    @Override
                                    public void onSort(int sortType, boolean sortDescending) {
                                        Config.sortType = sortType;
                                        Config.sortDescending = sortDescending;
                                        Config.save("sortType", Config.sortType);
                                        Config.save("sortDescending", Config.sortDescending);
                                        // The comparator reads Config at each call, so Config has
                                        // to be updated before sortApps for the new order to take
                                        // effect.
                                        sortApps();
                                        updateUI();
                                    }
                                });
                                dialog.show();
                                break;
                            case R.id.mi_show_attr:
                                // Attribute and stopped-tag toggles call fragment.updateUI, while
                                // the contrast toggle below calls updateListUI; each flag is saved
                                // before the fragments redraw, because they read Config.
                                Config.showAppAttr = !Config.showAppAttr;
                                Config.save("showAppAttr", Config.showAppAttr);
                                for (AppFragment fragment : mFragments) {
                                    fragment.updateUI();
                                }
                                break;
                            case R.id.mi_show_stopped_tag:
                                Config.showStoppedTag = !Config.showStoppedTag;
                                Config.save("showStoppedTag", Config.showStoppedTag);
                                for (AppFragment fragment : mFragments) {
                                    fragment.updateUI();
                                }
                                break;
                            case R.id.mi_high_contrast_style:
                                Config.highContrastStyle = !Config.highContrastStyle;
                                Config.save("highContrastStyle", Config.highContrastStyle);
                                for (AppFragment fragment : mFragments) {
                                    fragment.updateListUI();
                                }
                                break;
                            case R.id.mi_save:
                                // Without storage access, the request is made first, and
                                // onPermissionsGranted calls saveList once it is granted.
                                if (PermissionUtils.canStorage(getThis())) {
                                    saveList();
                                } else {
                                    PermissionUtils.requestStorage(getThis(), REQUEST_STORAGE);
                                }
                                break;
                            case R.id.mi_refresh:
                                refreshApp();
                                break;
                            case R.id.mi_auto_refresh_app:
                                // The saved flag also decides whether initData starts the watcher
                                // on the next launch.
                                Config.autoRefreshApp = !Config.autoRefreshApp;
                                Config.save("autoRefreshApp", Config.autoRefreshApp);
                                if(Config.autoRefreshApp){
                                    mPackageStateManager.start();
                                }else{
                                    mPackageStateManager.stop();
                                }
                                break;
                            case R.id.mi_about:
                                DialogUtils.showOnly(getThis(), "版本：1.6.1（10）"
                                        + "\nhttp://author.example/profile");
                                break;
                            case R.id.mi_test:
                                // Rewrites the manifest of a test APK and saves it as a new file
                                try {
                                    // Loads a fixed APK, adds a sharedUserId attribute to its
                                    // manifest element and a process attribute to its application
                                    // element, writes the result to a second fixed path and
                                    // releases the module; any failure is logged and shown as a
                                    // toast.
                                    ApkModule apkModule = ApkModule.loadApkFile(new File("/sdcard/src.apk"));
                                    AndroidManifestBlock manifest = apkModule.getAndroidManifestBlock();
                                    manifest.getManifestElement()
                                            .createAndroidAttribute("sharedUserId", android.R.attr.sharedUserId)
                                            .setValueAsString("shared.example");
                                    manifest.getApplicationElement()
                                            .createAndroidAttribute("process", android.R.attr.process)
                                            .setValueAsString("com.example.sharedhooker");
                                    apkModule.writeApk(new File("/sdcard/dst.apk"));
                                    apkModule.destroy();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showToast(e.toString());
                                    Dbg.print(e.toString());
                                }
                                break;
                        }
                        return true;
                    }
                });
                // Items are made checkable and checked only when their flag is on. When the flag
                // is off they keep whatever the menu resource declares, because this menu is built
                // again each time it is opened.
                MenuItem miShowAttr = menu.getMenu().findItem(R.id.mi_show_attr);
                if (Config.showAppAttr) {
                    miShowAttr.setCheckable(true);
                    miShowAttr.setChecked(true);
                }
                MenuItem miShowStoppedTag = menu.getMenu().findItem(R.id.mi_show_stopped_tag);
                if (Config.showStoppedTag) {
                    miShowStoppedTag.setCheckable(true);
                    miShowStoppedTag.setChecked(true);
                }
                MenuItem miHighConStyle = menu.getMenu().findItem(R.id.mi_high_contrast_style);
                if (Config.highContrastStyle) {
                    miHighConStyle.setCheckable(true);
                    miHighConStyle.setChecked(true);
                }
                MenuItem miAutoRefreshApp = menu.getMenu().findItem(R.id.mi_auto_refresh_app);
                if (Config.autoRefreshApp) {
                    miAutoRefreshApp.setCheckable(true);
                    miAutoRefreshApp.setChecked(true);
                }
                menu.show();
                break;
            case R.id.mSearchView:
                // The text field gets focus before the keyboard is requested, so the keyboard is
                // attached to the search field.
                mSearchMode = true;
                mSearchLayout.setVisibility(View.VISIBLE);
                mSearchEdit.requestFocus();
                UIUtils.showInputKeyboard(getThis(), mSearchEdit);
                break;
            case R.id.mClearButton:
                // Clearing the text triggers afterTextChanged, which passes an empty filter to the
                // fragments.
                mSearchEdit.setText(null);
                break;
            case R.id.mCancelButton:
                cancelSearch();
                break;
        }
    }

    /**
     * Exports only the tab shown at the moment, as plain text or as JSON, to fixed paths that are
     * overwritten each time; the toast reports whether FileUtils.save succeeded.
     */
    private void saveList() {
        new AlertDialog.Builder(getThis()).setTitle(R.string.dialog_title).setMessage("选择保存格式")
                .setPositiveButton("基础（TEXT）", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pager position is used as the index into mFragments, which holds
                        // because the adapter was built from this list in the same order.
                        AppFragment fragment = mFragments.get(mViewPager.getCurrentItem());
                        File save = new File("/sdcard/APP_LIST.txt");
                        if (FileUtils.save(fragment.makeTextInfoList(), save)) {
                            showToast("已保存到" + save.getAbsolutePath());
                        } else {
                            showToast("保存失败");
                        }
                    }
                })
                .setNegativeButton("详细（Json）", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppFragment fragment = mFragments.get(mViewPager.getCurrentItem());
                        File save = new File("/sdcard/APP_LIST.json");
                        if (FileUtils.save(fragment.makeJsonInfoList(), save)) {
                            showToast("已保存到" + save.getAbsolutePath());
                        } else {
                            showToast("保存失败");
                        }
                    }
                })
                .create().show();
    }

    /**
     * Hides the bar and empties the field, which resets the fragments' filter through the text
     * watcher.
     */
    private void cancelSearch() {
        mSearchLayout.setVisibility(View.GONE);
        mSearchEdit.setText(null);
        mSearchMode = false;
        UIUtils.closeKeyboard(mSearchEdit);
    }

    /**
     * Sorts each category list in place, using compare below. Collections.sort is stable, so apps
     * that compare equal keep their previous relative order.
     */
    private void sortApps() {
        if (mAppTable == null) return;
        for(Map.Entry<Integer, List<App>> entry : mAppTable.entrySet()){
            Collections.sort(entry.getValue(), this);
        }
    }

    /**
     * Returns the live table and not a copy: it is null before the first load, and edits made by
     * onPackageChanged show through it.
     */
    public Map<Integer, List<App>> getApps() {
        return mAppTable;
    }

    @Override
    public int compare(App o1, App o2) {
        // A sort type with no matching case leaves 0, so every pair compares equal and the stable
        // sort keeps the current order.
        int diff = 0;
        // Names are compared with a Collator for Chinese, while package names and source paths use
        // plain String ordering after lower-casing.
        Collator collator = Collator.getInstance(Locale.CHINESE);
        switch (Config.sortType) {
            case 0:
                // A null app name would throw here; the code assumes every App has a name, a
                // package name and a source path.
                diff = MathUtils.sign(collator.compare(o1.name.toLowerCase(), o2.name.toLowerCase()));
                break;
            case 1:
                diff = MathUtils.sign(o1.packageName.toLowerCase().compareTo(o2.packageName.toLowerCase()));
                break;
            case 2:
                // For example, sizes 100 and 250 give sign(-150) = -1, so the smaller app comes
                // first; with sortDescending set, the result becomes 1 and the larger app comes
                // first.
                diff = MathUtils.sign(o1.size - o2.size);
                break;
            case 3:
                diff = MathUtils.sign(o1.sourceDir.toLowerCase().compareTo(o2.sourceDir.toLowerCase()));
                break;
            case 4:
                diff = MathUtils.sign(o1.installTime - o2.installTime);
                break;
            case 5:
                diff = MathUtils.sign(o1.updateTime - o2.updateTime);
                break;
            case 6:
                diff = MathUtils.sign(o1.uid - o2.uid);
                break;
            case 7:
                diff = MathUtils.sign(o1.minSdk - o2.minSdk);
                break;
            case 8:
                diff = MathUtils.sign(o1.targetSdk - o2.targetSdk);
                break;
            case AppSortType.TYPE_SYSTEM:
                // Flag-based sort types pass both booleans to a two-argument overload of
                // MathUtils.sign, and the order they produce depends on that method.
                diff = MathUtils.sign(o1.isSystemApp, o2.isSystemApp);
                break;
            case AppSortType.TYPE_UPDATE:
                diff = MathUtils.sign(o1.isUpdateSystemApp(), o2.isUpdateSystemApp());
                break;
            case AppSortType.TYPE_LAUNCHER:
                diff = MathUtils.sign(o1.isLaunchApp, o2.isLaunchApp);
                break;
            case AppSortType.TYPE_STOPPED:
                diff = MathUtils.sign(o1.hasFlags(ApplicationInfo.FLAG_STOPPED), o2.hasFlags(ApplicationInfo.FLAG_STOPPED));
                break;
            case AppSortType.TYPE_PERSISTENT:
                diff = MathUtils.sign(o1.hasFlags(ApplicationInfo.FLAG_PERSISTENT), o2.hasFlags(ApplicationInfo.FLAG_PERSISTENT));
                break;
            case AppSortType.TYPE_DISABLED:
                diff = MathUtils.sign(o1.isDisabled, o2.isDisabled);
                break;
            case AppSortType.TYPE_SUSPENDED:
                diff = MathUtils.sign(o1.isSuspended, o2.isSuspended);
                break;
            case AppSortType.TYPE_HIDDEN:
                diff = MathUtils.sign(o1.isHidden, o2.isHidden);
                break;
            case AppSortType.TYPE_BLOCK_UNINSTALL:
                diff = MathUtils.sign(o1.isBlockUninstall, o2.isBlockUninstall);
                break;
        }
        // Negating after the switch applies the descending setting the same way to every sort
        // type.
        if (Config.sortDescending) diff = -diff;
        return diff;
    }

    public int getSortType() {
        return Config.sortType;
    }

    // Back has to be pressed twice within one second to leave
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back key-down events go through the exit check; every other key goes straight to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long now = SystemClock.elapsedRealtime();
            // For example, a first press at 5000 ms shows the hint and returns true, so the
            // activity stays open. A second press at 5600 ms is only 600 ms later, which is not
            // more than 1000, so it reaches super and the normal Back handling runs.
            if (now - mLastBackTime > 1000) {
                showToast("再按一次退出");
                mLastBackTime = now;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtering runs after each edit, including the text being cleared by cancelSearch or the
        // clear button.
        updateSearch();
    }

    /**
     * Every initialized fragment gets the same query, so the filter applies across all tabs and
     * not only the one on screen.
     */
    private void updateSearch() {
        String text = getSearchContent();
        for (AppFragment fragment : mFragments) {
            if(fragment.isInitialized()){
                fragment.updateSearch(text);
            }
        }
    }

    public String getSearchContent() {
        // Surrounding spaces are removed, so "  maps " filters the same as "maps" and a query of
        // only spaces acts as an empty filter.
        return mSearchEdit.getText().toString().trim();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils receives the raw result and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // Saving resumes only when all the requested permissions were granted; a partial grant
        // sends the user to the app settings instead.
        if (isAllGranted) {
            if (requestCode == REQUEST_STORAGE) {
                saveList();
            }
        } else {
            PermissionUtils.goAppSettings(this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllGranted) {
        // Any refusal opens the app's settings page so that the user can grant the permission by
        // hand.
        PermissionUtils.goAppSettings(this);
    }

    @Override
    public void onPackageChanged(String action, String packageName, Intent data) {
        // Logs every extra in the broadcast for debugging; this happens before the table check, so
        // it also runs before the first load.
        Bundle bundle = data.getExtras();
        if(bundle != null){
            Set<String> keys = bundle.keySet();
            if (keys != null) {
                for(String key : keys){
                    Dbg.print(key, bundle.get(key));
                }
            }
        }

        // Before the first load there is no list to change; that load reads the package as it is.
        if (mAppTable == null) {
            return;
        }
        // Events with any other action fall through both branches and change nothing.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            for(Map.Entry<Integer, List<App>> entry : mAppTable.entrySet()){
                List<App> appList = entry.getValue();
                if(appList == null) continue;
                for(App app : appList){
                    if(app.packageName.equals(packageName)){
                        // Calling break right after remove leaves the loop before the iterator
                        // advances again, which avoids a ConcurrentModificationException; only the
                        // first entry with that package name is removed from each list.
                        appList.remove(app);
                        break;
                    }
                }
            }
            updateUI();
            updateAllTitle();
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED) || action.equals(Intent.ACTION_PACKAGE_REPLACED) ||
                action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
            // A null PackageInfo, for example when the package is gone again by the time the event
            // is handled, causes the event to be skipped with no UI update.
            PackageInfo pi = mAppManager.getPackageInfo(packageName);
            if (pi != null) {
                App app = mAppManager.makeApp(pi);
                // Category membership is rebuilt from the new App: always TYPE_ALL, then either
                // system or user, plus launcher when it can be launched. Lists for categories the
                // app no longer belongs to are not touched.
                List<Integer> categories = new ArrayList<>();
                categories.add(AppManager.TYPE_ALL);
                if (app.isSystemApp) {
                    categories.add(AppManager.TYPE_SYSTEM);
                } else {
                    categories.add(AppManager.TYPE_USER);
                }
                if (app.isLaunchApp) {
                    categories.add(AppManager.TYPE_LAUNCH);
                }
                // A category with no list in the table is skipped instead of being created.
                for (int category : categories) {
                    List<App> appList = mAppTable.get(category);
                    if(appList != null){
                        int index = -1;
                        for (int i = 0; i < appList.size(); i++) {
                            if (appList.get(i).packageName.equals(packageName)) {
                                index = i;
                                break;
                            }
                        }
                        // The search matches by package name, so a replace event swaps the
                        // existing entry in place instead of adding a second one.
                        if (index == -1) {
                            appList.add(app);
                        } else {
                            appList.set(index, app);
                        }
                    }
                }
                // The changed entry may now be out of order, so every list is sorted again before
                // the fragments and titles refresh.
                sortApps();
                updateUI();
                updateAllTitle();
            }
        }
    }
}
