/*
 * Drives MainActivity as a user would, from a full setup through to back-press exit. It covers the
 * search bar, the main menu's sort, display, auto-refresh, save, refresh, about and
 * manifest-rewrite jobs, the dialog shown when no other apps can be read, and each row's app menu.
 * The helpers open menus through their buttons and pick entries by title through Device. They read
 * a tab's count from the pager title and read rows from that tab's laid-out RecyclerView. Config
 * holds static fields and preferences that the tests set or check directly, and tearDown removes
 * every file written under /sdcard.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.ui.activity.MainActivity;
import com.reandroid.apk.ApkModule;
import com.reandroid.arsc.chunk.xml.AndroidManifestBlock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The main screen's jobs, from the app's start as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // The fixed folder that the save-list and manifest-rewrite jobs write to; made when missing
    // and taken away again.
    private static final File SDCARD = new File("/sdcard");
    /**
     * True when /sdcard did not exist before the test, so tearDown removes only a folder the test
     * made.
     */
    private boolean madeSdcard;
    private Context context;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        madeSdcard = !SDCARD.exists();
    }

    @After
    public void tearDown() throws Exception {
        // Every file any test here may write is deleted whether or not it exists, so one test's
        // output cannot satisfy the next.
        for (String name : new String[]{"APP_LIST.txt", "APP_LIST.json", "src.apk", "dst.apk"}) {
            Files.deleteIfExists(new File(SDCARD, name).toPath());
        }
        if (madeSdcard) {
            // Runs after the files are gone, because a folder that still has entries cannot be
            // deleted this way.
            Files.deleteIfExists(SDCARD.toPath());
        }
    }

    /**
     * Notes is a user app with a launcher entry, Sync is a user app without one, and Clock Service
     * is the only system app; by name they sort Clock Service, Notes, Sync.
     */
    private void installApps() {
        Device.install("com.example.notes", "Notes", false, true);
        Device.install("com.example.sync", "Sync", false, false);
        Device.install("android.system.clock", "Clock Service", true, false);
    }

    private void start() {
        // setup takes the activity through create, start and resume before Device.settle runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Device.settle();
    }

    private String title(int tab) {
        return String.valueOf(((ViewPager) main.findViewById(R.id.mViewPager)).getAdapter().getPageTitle(tab));
    }

    private RecyclerView list(int tab) {
        // Fragments are taken in tab order, so index tab holds that tab's list.
        return main.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.mListView);
    }

    private String rows(int tab) {
        StringBuilder sb = new StringBuilder();
        RecyclerView list = list(tab);
        // Measuring and laying out at 480 by 2000 pixels makes the RecyclerView bind a holder for
        // every row; without a layout findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Package names are joined by commas in row order, for example
            // android.system.clock,com.example.notes,com.example.sync.
            sb.append(i == 0 ? "" : ",").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_package)).getText());
        }
        return sb.toString();
    }

    private void menu(String item) {
        main.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem(item);
    }

    private void appMenu(int row, String item) {
        // The vg_detail area of a row in the all tab opens that app's menu, whose entries are then
        // picked by title.
        list(0).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.vg_detail).performClick();
        Device.clickListItem(item);
    }

    private void grantStorage() {
        // Granted before the activity starts, for the tests that write files to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void searchFiltersEveryTabByNameOrPackageAndClearAndCancelDropIt() {
        installApps();
        start();
        main.findViewById(R.id.mSearchView).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mSearchLayout).getVisibility());
        EditText edit = main.findViewById(R.id.mSearchEdit);
        // Upper-case EXAMPLE still matches both com.example packages, so matching ignores case;
        // the system tab keeps none and its title then shows no count at all.
        edit.setText("EXAMPLE");
        assertEquals("全部(2)|系统|用户(2)|可执行(1)", title(0) + "|" + title(1) + "|" + title(2) + "|" + title(3));
        // clock matches Clock Service by name and android.system.clock by package, and nothing
        // else.
        edit.setText("clock");
        assertEquals("android.system.clock", rows(0));
        // Clear empties the field and brings back all three apps.
        main.findViewById(R.id.mClearButton).performClick();
        assertEquals("", edit.getText().toString());
        assertEquals("全部(3)", title(0));
        edit.setText("sync");
        // Cancel hides the bar and drops the filter even though sync is still in the field, so all
        // three rows return in name order.
        main.findViewById(R.id.mCancelButton).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.mSearchLayout).getVisibility());
        assertEquals("android.system.clock,com.example.notes,com.example.sync", rows(0));
    }

    @Test
    public void sortReordersEveryTabAndIsKeptForTheNextStart() {
        installApps();
        start();
        menu("排序");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Package order descending puts sync, then notes, then clock, and the user tab follows the
        // same rule.
        dialog.findViewById(R.id.rb_package).performClick();
        dialog.findViewById(R.id.bn_sort_desc).performClick();
        Device.settle();
        assertEquals("com.example.sync,com.example.notes,android.system.clock", rows(0));
        assertEquals("com.example.sync,com.example.notes", rows(2));

        // The static sort fields are reset before the activity is destroyed and Config.load reads
        // preferences back, so the order after restart can come only from what was saved.
        Config.sortType = 0;
        Config.sortDescending = false;
        controller.pause().stop().destroy();
        Config.load(context);
        start();
        assertEquals("com.example.sync,com.example.notes,android.system.clock", rows(0));
    }

    @Test
    public void displaySettingsFlipSaveRedrawAndShowChecked() {
        installApps();
        start();
        SharedPreferences prefs = Config.getPrefs();
        // Starts from attributes shown; the click saves showAppAttr as false and hides each row's
        // sv_state view.
        menu("显示属性");
        assertFalse(prefs.getBoolean("showAppAttr", true));
        assertEquals(View.GONE, list(0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sv_state).getVisibility());
        main.findViewById(R.id.mMainMenuView).performClick();
        // The reopened menu shows the item unchecked, and clicking it shows the attributes again.
        assertFalse(((MenuItem) Device.listItem("显示属性")).isChecked());
        Device.clickListItem("显示属性");
        assertEquals(View.VISIBLE, list(0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sv_state).getVisibility());

        // High contrast is saved as true and both items are then checked; the menu opened here
        // stays open for the click on the stopped-tag item.
        menu("高对比度样式");
        assertTrue(prefs.getBoolean("highContrastStyle", false));
        main.findViewById(R.id.mMainMenuView).performClick();
        assertTrue(((MenuItem) Device.listItem("高对比度样式")).isChecked());
        assertTrue(((MenuItem) Device.listItem("显示属性")).isChecked());
        Device.clickListItem("显示停止标签");
        assertTrue(prefs.getBoolean("showStoppedTag", false));
        // Lays the list out again so the first row is rebound with the new settings before its
        // background colour is read.
        rows(0);
        assertEquals(context.getColor(R.color.item_round_back),
                ((android.graphics.drawable.ColorDrawable) list(0).findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor());
    }

    @Test
    public void autoRefreshFollowsPackagesRemovedAndAdded() {
        installApps();
        start();
        menu("自动刷新应用");
        assertTrue(Config.getPrefs().getBoolean("autoRefreshApp", false));

        // The package leaves the package manager before the broadcast, so the reload sees only two
        // apps: all drops to 2 and user to 1.
        shadowOf(context.getPackageManager()).removePackage("com.example.sync");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.sync")));
        Device.settle();
        assertEquals("全部(2)|用户(1)", title(0) + "|" + title(2));

        // Mail is a user app with a launcher entry, so all, user and executable each gain one, and
        // in name order Mail comes before Notes.
        Device.install("com.example.mail", "Mail", false, true);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        Device.settle();
        assertEquals("全部(3)|用户(2)|可执行(2)", title(0) + "|" + title(2) + "|" + title(3));
        assertEquals("com.example.mail,com.example.notes", rows(3));
    }

    @Test
    public void saveListWritesTheVisibleTabAsTextOrJson() throws Exception {
        installApps();
        grantStorage();
        SDCARD.mkdirs();
        start();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(2);
        menu("保存列表");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("Notes\t\tcom.example.notes\nSync\t\tcom.example.sync\n", Files.readString(new File(SDCARD, "APP_LIST.txt").toPath()));
        menu("保存列表");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        String json = Files.readString(new File(SDCARD, "APP_LIST.json").toPath());
        // The JSON is an array of objects with a packageName field and, like the text file, leaves
        // out the system clock app.
        assertTrue(json.startsWith("[{") && json.contains("\"packageName\":\"com.example.sync\"") && !json.contains("clock"));
    }

    @Test
    public void refreshAboutAndBackPressedTwice() {
        installApps();
        start();
        // Mail is installed after loading and without a broadcast, so only the refresh item brings
        // the count to 4.
        Device.install("com.example.mail", "Mail", false, true);
        menu("刷新");
        assertEquals("全部(4)", title(0));

        menu("关于");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The about dialog's message begins with the version name and, in brackets, the version
        // code.
        assertTrue(message.getText().toString().startsWith("版本：1.6.1（10）"));

        // Moving the clock five seconds on keeps the first press from pairing with any earlier
        // one, so it only shows the press-again toast while the second press finishes the
        // activity.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        back();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    private void back() {
        // A full down and up pair makes one complete back press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void readAppsDialogShowsWhenOnlyThisAppIsListedAndGoesOnceAppsCanBeRead() {
        // With no packages installed the list holds nothing but this app, so the dialog asking for
        // access to the app list shows; auto refresh is on so that the broadcast below reaches the
        // activity.
        Config.autoRefreshApp = true;
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A package added while no list has loaded yet.
        Device.install("com.example.mail", "Mail", false, true);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        Device.settle();
        // Neither the broadcast for Mail nor the positive button closes the dialog; the button
        // only opens this app's details settings screen.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());

        installApps();
        // Once other apps can be read, a pause and resume reloads the list and closes the dialog;
        // the count of 4 includes Mail from earlier.
        controller.pause().resume();
        Device.settle();
        assertFalse(dialog.isShowing());
        assertEquals("全部(4)", title(0));
    }

    @Test
    public void manifestRewriteWritesDstApkOrToastsTheError() throws Exception {
        installApps();
        SDCARD.mkdirs();
        start();
        menu("测试");
        // Without src.apk in /sdcard the job only shows a toast naming that file.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("src.apk"));

        Apks.make(new File(SDCARD, "src.apk"), "com.example.src", "Src");
        // With src.apk present the job writes dst.apk, whose manifest gets a sharedUserId and, on
        // the application element, a process name.
        menu("测试");
        ApkModule dst = ApkModule.loadApkFile(new File(SDCARD, "dst.apk"));
        AndroidManifestBlock manifest = dst.getAndroidManifestBlock();
        assertEquals("shared.example", manifest.getManifestElement().searchAttributeByResourceId(android.R.attr.sharedUserId).getValueAsString());
        assertEquals("com.example.sharedhooker", manifest.getApplicationElement().searchAttributeByResourceId(android.R.attr.process).getValueAsString());
        // Releases the loaded APK module.
        dst.destroy();
    }

    @Test
    public void appMenuOpensTheAppsScreensAndActions() {
        installApps();
        start();
        // Rows by name: Clock Service, Notes, Sync; only Notes has a launcher activity.
        list(0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vg_detail).performClick();
        // Menu entries are looked up by title; Device.listItem throws AssertionError when none
        // matches, which is how the missing launch entry for Clock Service is detected.
        assertEquals("查看详细信息", String.valueOf(Device.listItem("查看详细信息")));
        boolean hasLaunch = true;
        try {
            Device.listItem("启动应用");
        } catch (AssertionError e) {
            hasLaunch = false;
        }
        assertFalse(hasLaunch);
        Device.clickListItem("查看详细信息");
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The details screen gets the package under the extra key package; the screens below use
        // other keys such as packageName, apk_path and dexPath.
        assertEquals("android.system.clock", detail.getStringExtra("package"));

        appMenu(1, "启动应用");
        assertEquals("com.example.notes", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        appMenu(1, "查看启动记录");
        assertEquals("com.example.notes", shadowOf(main).getNextStartedActivity().getStringExtra("packageName"));
        appMenu(1, "查看AndroidManifest文件");
        Intent xml = shadowOf(main).getNextStartedActivity();
        // The manifest viewer gets both the APK path that Device.install gave Notes and the entry
        // name inside that APK.
        assertEquals("/data/app/com.example.notes/base.apk|AndroidManifest.xml", xml.getStringExtra("apk_path") + "|" + xml.getStringExtra("xml_path"));
        appMenu(1, "查看应用资源");
        assertEquals("/data/app/com.example.notes/base.apk", shadowOf(main).getNextStartedActivity().getStringExtra("apk_path"));
        appMenu(1, "查看应用图片");
        assertEquals("com.example.notes", shadowOf(main).getNextStartedActivity().getStringExtra("packageName"));
        appMenu(1, "查看应用类文件");
        assertEquals("/data/app/com.example.notes/base.apk", shadowOf(main).getNextStartedActivity().getStringExtra("dexPath"));
        appMenu(1, "打开应用设置");
        Intent settings = shadowOf(main).getNextStartedActivity();
        // App settings and uninstall each carry the package as a package: URI in the intent data.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.example.notes", settings.getAction() + " " + settings.getData());
        appMenu(1, "卸载应用");
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.notes", delete.getAction() + " " + delete.getData());

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 2 is Sync; each copy item replaces the clipboard, first with the package, then with
        // the label.
        appMenu(2, "复制包名");
        assertEquals("com.example.sync", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        appMenu(2, "复制名称");
        assertEquals("Sync", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void appMenuSavesAndSharesTheApk() throws Exception {
        // Notes is pointed at a real temp APK so there are bytes to copy, and with only two apps
        // installed row 1 is Notes.
        PackageInfo info = Device.install("com.example.notes", "Notes", false, true);
        File apk = Apks.make(File.createTempFile("notes", ".apk"), "com.example.notes", "Notes");
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        Device.install("android.system.clock", "Clock Service", true, false);
        grantStorage();
        start();
        appMenu(1, "另存Apk文件");
        File saved = new File(Environment.getExternalStorageDirectory(), "Notes.apk");
        // Equal lengths show the whole APK was copied to external storage, named by the app label
        // plus .apk.
        assertEquals(apk.length(), saved.length());
        assertEquals("文件已保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        appMenu(1, "分享Apk文件");
        // Sharing starts a chooser wrapping an ACTION_SEND intent whose stream is a content URI
        // from the app's FileProvider, ending in the APK's file name.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.jalvalin.appinfo.FileProvider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(uri.getPath().endsWith(apk.getName()));
        apk.delete();
    }
}
