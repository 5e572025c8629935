/*
 * Drives each APK viewer the way a user would, against one temporary APK that setUp builds and
 * installs as com.example.notes. setUp points the package's source directories at that file and
 * starts MainActivity. openFromAppMenu then long-presses the first row of the main list, picks a
 * menu item by its label and builds the activity that the choice started. The tests cover the XML,
 * resource, image, class and dex viewers, checking text, tabs, sorting, menus, saved files, shared
 * intents and preferences. Some tests read or write shared state through Config preferences, the
 * clipboard and external storage.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.ui.activity.MainActivity;
import com.jalvalin.appinfo.ui.activity.ClassParserActivity;
import com.jalvalin.appinfo.ui.activity.DexParserActivity;
import com.jalvalin.appinfo.ui.activity.ImageParserActivity;
import com.jalvalin.appinfo.ui.activity.ImageViewerActivity;
import com.jalvalin.appinfo.ui.activity.ResParserActivity;
import com.jalvalin.appinfo.ui.activity.XmlParserActivity;
import com.jalvalin.appinfo.parse.ResourceEntry;
import com.jalvalin.appinfo.widget.DataGridView;
import com.jalvalin.appinfo.widget.PlusTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The APK viewers, opened from the app's menu on an APK that the test makes with aapt. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The temporary APK that every viewer reads; tearDown deletes it.
     */
    private File apk;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        apk = Apks.make(File.createTempFile("notes", ".apk"), "com.example.notes", "Notes", true);
        PackageInfo info = Device.install("com.example.notes", "Notes", false, true);
        // Both source directories name the temporary file, so whichever one a viewer reads, it
        // opens this APK.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
    }

    @After
    public void tearDown() {
        apk.delete();
    }

    /** The screen that the app's menu item opens for the one app listed. */
    private <T extends android.app.Activity> T openFromAppMenu(String item, Class<T> type) {
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        // A long press opens the row's menu. A plain click is not used here.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Device.clickListItem(item);
        // Robolectric records the started intent but does not launch it, so the test builds the
        // target activity from that intent itself.
        T activity = Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        return activity;
    }

    @Test
    public void xmlViewerShowsTheManifestAsTextAndWrapsOnRequest() {
        XmlParserActivity activity = openFromAppMenu("查看AndroidManifest文件", XmlParserActivity.class);
        PlusTextView text = activity.findViewById(R.id.mPlusTextView);
        String shown = text.getBaseTextView().getText().toString();
        // The shown text is passed as the message, so a failure prints what the viewer actually
        // displayed.
        assertTrue(shown, shown.startsWith("<manifest") && shown.contains("package=\"com.example.notes\""));

        // The value is read before toggling, so the test passes whatever the stored setting was.
        // The preference must afterwards hold the opposite value.
        boolean wrap = Config.xmlAutoWrap;
        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("自动换行");
        assertEquals(!wrap, Config.getPrefs().getBoolean("xmlAutoWrap", wrap));
    }

    @Test
    public void xmlViewerSaysSoWhenTheApkLacksTheFile() {
        // The intent is built by hand with an entry path the APK does not contain, to reach the
        // viewer's error dialog.
        Intent intent = new Intent(main, XmlParserActivity.class).putExtra("apk_path", apk.getPath()).putExtra("xml_path", "res/layout/none.xml");
        XmlParserActivity activity = Robolectric.buildActivity(XmlParserActivity.class, intent).setup().get();
        Device.settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.cannot_read_file), message.getText().toString());
    }

    /**
     * Depth-first search that returns the first RecyclerView found under view, or null if there is
     * none.
     */
    private static RecyclerView findRecycler(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String title(android.app.Activity activity) {
        return ((TextView) ((com.jalvalin.appinfo.widget.TitleView) activity.findViewById(R.id.mTitleView)).getRawTextView()).getText().toString();
    }

    @Test
    public void resourceViewerShowsATabForEachTypeWithItsEntriesAndRowMenu() throws Exception {
        ResParserActivity activity = openFromAppMenu("查看应用资源", ResParserActivity.class);
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        // containsAll lets the APK produce more resource types than these four without failing the
        // test.
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("布局", "字符串", "颜色", "图片")));
        java.util.List<ResourceEntry> strings = activity.getResEntries().get("string");
        assertEquals(2, strings.size());
        // An entry's toString starts with the name, two tabs, then the value.
        assertTrue(activity.getResEntries().get("color").get(0).toString().startsWith("accent\t\t#ffff3366"));

        // The layout tab index is taken as the position of "layout" in the entries map's key
        // order, so this relies on the pager's pages following that order.
        int layoutTab = new java.util.ArrayList<>(activity.getResEntries().keySet()).indexOf("layout");
        pager.setCurrentItem(layoutTab);
        Device.settle();
        RecyclerView rows = findRecycler(activity.getSupportFragmentManager().getFragments().get(layoutTab).getView());
        // Clicking a row opens its menu. Choosing to view the source starts the XML viewer with
        // the entry's file path in xml_path.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.clickListItem("查看源文件");
        Intent xml = shadowOf(activity).getNextStartedActivity();
        assertEquals("res/layout/main.xml", xml.getStringExtra("xml_path"));
        // The menu is opened again because the earlier choice closed it. The copied text uses the
        // same name, two tabs, value form.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.clickListItem("复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("main\t\tres/layout/main.xml"));

        // A column added to the grid's rows, and one taken away from them.
        DataGridView grid = activity.getSupportFragmentManager().getFragments().get(layoutTab).getView().findViewById(R.id.mDataGridView);
        // Each header change is followed by refresh and a settle, so the rows are rebuilt before
        // the next change.
        grid.addHeader(new DataGridView.ColumnHeader("note", "note")).refresh();
        Device.settle();
        grid.removeHeader(grid.getHeaderById("name")).refresh();
        Device.settle();
        // The header row is the first child of the grid's first child.
        android.view.ViewGroup header = (android.view.ViewGroup) ((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(0);
        android.view.ViewGroup row = (android.view.ViewGroup) rows.findViewHolderForAdapterPosition(0).itemView;
        // With the name column removed, the third child of both the header and the row now belongs
        // to the value column.
        assertEquals("value res/layout/main.xml", ((TextView) header.getChildAt(2)).getText() + " " + ((TextView) row.getChildAt(2)).getText());
        // After one column is added and one removed, the header and the row must still have the
        // same number of cells.
        assertEquals("6 6", header.getChildCount() + " " + row.getChildCount());

        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("选择模块");
        Device.clickListItem("com.example.notes");
        // Choosing a module puts "module:" and the package name into the title view.
        assertEquals("module:com.example.notes", title(activity));

        // Storage permissions are granted before saving all resources, which writes a file to
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("保存全部资源");
        // The save-all file is named after the package and sits at the root of external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "com.example.notes.txt");
        String text = Files.readString(saved.toPath());
        // Each type appears as a heading followed by a blank line, and its entries appear in name,
        // two tabs, value form.
        assertTrue(text, text.contains("string\n\n") && text.contains("hello\t\tHello"));
    }

    /**
     * Joins the name shown in each grid row with commas, in adapter order. It needs every position
     * to have a laid-out view holder.
     */
    private String imageNames(RecyclerView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText());
        }
        return sb.toString();
    }

    @Test
    public void imageViewerShowsTheImagesSortsThemAndPreviewsOne() {
        ImageParserActivity activity = openFromAppMenu("查看应用图片", ImageParserActivity.class);
        assertEquals("Notes", title(activity));
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        assertEquals(1, pager.getAdapter().getCount());
        RecyclerView grid = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mImageResView);
        Device.settle();
        assertEquals(2, grid.getAdapter().getItemCount());

        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("排序");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sorting by size in descending order puts icon_blue first, and its info text gives its
        // dimensions as 16x8.
        dialog.findViewById(R.id.rb_size).performClick();
        dialog.findViewById(R.id.bn_sort_desc).performClick();
        Device.settle();
        assertEquals("icon_blue,icon_red", imageNames(grid));
        assertEquals("16x8", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_info)).getText().toString());
        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("排序");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_size).performClick();
        // Ascending order reverses the two images.
        dialog.findViewById(R.id.bn_sort_asc).performClick();
        Device.settle();
        assertEquals("icon_red,icon_blue", imageNames(grid));

        // After the ascending sort, position 1 is icon_blue, so the viewer opens on page 2 of 2.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.clickListItem("预览");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Device.settle();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.mPageTextView)).getText().toString());
        assertEquals("icon_blue", ((TextView) viewer.findViewById(R.id.mPathView)).getText().toString());
        ((ViewPager) viewer.findViewById(R.id.mViewPager)).setCurrentItem(0);
        // Moving the pager updates the page counter to match.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.mPageTextView)).getText().toString());
    }

    @Test
    public void imageRowMenuSavesAndSharesAndTheScaleModeApplies() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageParserActivity activity = openFromAppMenu("查看应用图片", ImageParserActivity.class);
        RecyclerView grid = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mImageResView);
        Device.settle();
        // The name is read from the grid rather than fixed, so the expected saved path follows
        // whatever image is first.
        String name = ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.clickListItem("保存图片");
        File saved = new File(Environment.getExternalStorageDirectory(), "com.jalvalin.appinfo/res/drawable/" + name + ".png");
        // The toast must report the full absolute path of the saved PNG under the app's
        // res/drawable folder in external storage.
        assertEquals("图片已保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
        // The saved image's bitmap stays in use.
        int id = activity.getResEntries().values().iterator().next().get(0).id;
        // Saving must not recycle the bitmap the parser still holds for this entry.
        assertFalse(((BitmapDrawable) activity.getImageResParser().getImageById(id)).getBitmap().isRecycled());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.clickListItem("分享图片");
        // The started intent carries the send intent under EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());

        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("缩放模式");
        Device.clickListItem("居中");
        // The choice is stored as an int preference, and the test expects 4 for this choice.
        assertEquals(4, Config.getPrefs().getInt("imageScaleMode", 0));
        Device.settle();
        // After the settle, the grid's rebound rows use the new scale type.
        assertEquals(android.widget.ImageView.ScaleType.CENTER,
                ((android.widget.ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_icon)).getScaleType());
    }

    @Test
    public void longPressStartsSelectionModeAndBackLeavesIt() {
        ImageParserActivity activity = openFromAppMenu("查看应用图片", ImageParserActivity.class);
        RecyclerView grid = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mImageResView);
        Device.settle();
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Device.settle();
        assertTrue(activity.isSelectionMode());
        // In selection mode, every row shows its selection mark, not only the row that was
        // long-pressed.
        assertEquals(android.view.View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_selected).getVisibility());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.settle();
        assertTrue(activity.getResEntries().values().iterator().next().get(1).checked);
        // Back while selecting must end selection mode and hide the marks.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Device.settle();
        assertEquals(false, activity.isSelectionMode());
        assertEquals(android.view.View.GONE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_selected).getVisibility());
    }

    @Test
    public void classViewerShowsFieldsMethodsAndSuperClassesOfAClassOnTheClassPath() {
        // The class is one of the app's own, so the viewer can load it from the test's class path.
        ClassParserActivity.openClass(main, main.getPackageName(), "com.jalvalin.appinfo.ui.activity.MainActivity");
        ClassParserActivity activity = Robolectric.buildActivity(ClassParserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        String text = ((PlusTextView) activity.findViewById(R.id.mTextViewer)).getBaseTextView().getText().toString();
        assertTrue(text, text.contains("BaseActivity") && text.contains("mFragments") && text.contains("refreshApp"));
    }

    @Test
    public void classTreeOfAnApkWithoutDexSaysSoAndCloses() {
        DexParserActivity activity = openFromAppMenu("查看应用类文件", DexParserActivity.class);
        // The test APK contains no dex file, so the dex viewer shows a toast and finishes instead
        // of showing a tree.
        assertEquals("没有可用的dex文件", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
