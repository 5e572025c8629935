/*
 * Robolectric tests of the app-detail screen, reached as a user reaches it: setUp installs one
 * user app, opens MainActivity, taps that app's row and replays the intent it starts. The app has
 * three activities, one service and two requested permissions, and it has an app icon plus a
 * separate icon for its launcher activity. The tests use only the activity's views, its menus
 * found through Device, the pager's adapter and the shared preferences. They check the tab titles,
 * the icon toggle, search, sorting, the component menu, display options, row recycling and pager
 * replacement. Each step that starts background work ends with Device.settle.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.info.InfoType;
import com.jalvalin.appinfo.ui.DetailFragmentPagerAdapter;
import com.jalvalin.appinfo.ui.fragment.BaseFragment;
import com.jalvalin.appinfo.ui.fragment.DetailFragment;
import com.jalvalin.appinfo.ui.fragment.InfoFragment;
import com.jalvalin.appinfo.ui.activity.AppDetailActivity;
import com.jalvalin.appinfo.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {
    private AppDetailActivity activity;
    private ViewPager pager;
    /**
     * The tests compare icons by identity, so every drawable shown must be these exact instances.
     */
    private final Drawable appIcon = new ColorDrawable(Color.RED);
    private final Drawable zooIcon = new ColorDrawable(Color.BLUE);

    /**
     * Builds an activity entry bound to the package's own ApplicationInfo. The exported flag
     * decides whether the component menu's launch item really starts the activity, as the menu
     * test checks.
     */
    private static ActivityInfo activity(PackageInfo info, String name, boolean exported) {
        ActivityInfo a = new ActivityInfo();
        a.packageName = info.packageName;
        a.name = name;
        a.exported = exported;
        a.applicationInfo = info.applicationInfo;
        return a;
    }

    @Before
    public void setUp() {
        PackageInfo info = Device.install("com.example.shop", "Shop", false, false);
        ActivityInfo zoo = activity(info, "com.example.shop.ZooActivity", true);
        // This is the resource id that is later resolved to zooIcon through addDrawableResolution.
        zoo.icon = 0x7f080001;
        // The order Zoo, Cart, About is the system order. The automatic sort restores it: Zoo
        // first, About last.
        ActivityInfo[] activities = {zoo,
                activity(info, "com.example.shop.CartActivity", false), activity(info, "com.example.shop.ui.AboutActivity", true)};
        ServiceInfo service = new ServiceInfo();
        service.packageName = info.packageName;
        service.name = "com.example.shop.SyncService";
        service.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[]{service};
        info.requestedPermissions = new String[]{"android.permission.INTERNET", "android.permission.CAMERA"};
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each requested permission is registered by name so that the permission tab can look it
        // up. Two names make the count "(2)".
        for (String name : info.requestedPermissions) {
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            pm.addPermissionInfo(permission);
        }
        pm.installPackage(info);
        for (ActivityInfo a : activities) {
            pm.addOrUpdateActivity(a);
        }
        // ZooActivity is a launcher activity with an icon of its own.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Because of this launcher filter, the info tab offers the other-icons button and includes
        // Zoo's icon.
        pm.addIntentFilterForActivity(new ComponentName(info.packageName, zoo.name), launcher);
        pm.setApplicationIcon(info.packageName, appIcon);
        pm.addDrawableResolution(info.packageName, zoo.icon, zooIcon);
        // Opened as the app opens it: a tap on the app's row in the main list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        // The shop is the only app installed here, so it is expected at position 0 of the first
        // tab's list.
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail screen is built from the intent the main list actually started, so it gets
        // whatever extras that click supplies.
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        Device.settle();
        pager = activity.findViewById(R.id.mViewPager);
    }

    private RecyclerView componentList(int tab) {
        // This assumes the fragment manager keeps the fragments in tab order, with index 1 being
        // the activities tab.
        return activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.mComponentView);
    }

    private String componentName(int tab, int row) {
        return ((android.widget.TextView) componentList(tab).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * There is one tab for basic info and one per kind of component. Each count comes from setUp:
     * 3 activities, 1 service and 2 requested permissions.
     */
    @Test
    public void showsATabForEachKindOfDetailWithItsCount() {
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("基本信息", pager.getAdapter().getPageTitle(0));
        assertEquals("活动(3)", pager.getAdapter().getPageTitle(1));
        assertEquals("服务(1)", pager.getAdapter().getPageTitle(2));
        assertEquals("请求权限(2)", pager.getAdapter().getPageTitle(3));
    }

    /**
     * Clicking the button flips its label and adds Zoo's launcher icon after the app icon.
     * Clicking again leaves only the app icon.
     */
    @Test
    public void otherIconsButtonShowsAndHidesTheLauncherActivitiesIcons() {
        android.view.View info = activity.getSupportFragmentManager().getFragments().get(0).getView();
        Button button = info.findViewById(R.id.mOtherIconButton);
        assertEquals(android.view.View.VISIBLE, button.getVisibility());
        assertEquals("显示其它图标", button.getText().toString());
        button.performClick();
        Device.settle();
        assertEquals("隐藏其它图标", button.getText().toString());
        assertEquals(Arrays.asList(appIcon, zooIcon), logoIcons(info));
        button.performClick();
        Device.settle();
        assertEquals("显示其它图标", button.getText().toString());
        assertEquals(Arrays.asList(appIcon), logoIcons(info));
    }

    /**
     * The first child of the logo container is a RecyclerView. The icon of every adapter position
     * is read from its view holder, so every row must be laid out.
     */
    private List<Drawable> logoIcons(android.view.View info) {
        RecyclerView icons = (RecyclerView) ((android.view.ViewGroup) info.findViewById(R.id.mAppLogoView)).getChildAt(0);
        List<Drawable> result = new ArrayList<>();
        for (int i = 0; i < icons.getAdapter().getItemCount(); i++) {
            result.add(((ImageView) icons.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_icon)).getDrawable());
        }
        return result;
    }

    /**
     * "CART" matches CartActivity, so the search ignores case. It narrows both the list and the
     * count in the tab title from 3 to 1. The row shows the short name because full class names
     * are off by default.
     */
    @Test
    public void searchNarrowsTheComponentTabAndItsCount() {
        activity.findViewById(R.id.mSearchView).performClick();
        ((EditText) activity.findViewById(R.id.mSearchEdit)).setText("CART");
        Device.settle();
        assertEquals("活动(1)", pager.getAdapter().getPageTitle(1));
        assertEquals(1, componentList(1).getAdapter().getItemCount());
        assertEquals("CartActivity", componentName(1, 0));
    }

    /**
     * Sorting by name ascending gives About, Cart, Zoo. Sorting by exported state descending is
     * expected to put Cart, the only non-exported activity, first. The automatic sort returns to
     * the order in which the activities were added.
     */
    @Test
    public void sortReordersTheComponentListAndTypeZeroRestoresTheSystemOrder() {
        sort(R.id.rb_name, R.id.bn_sort_asc);
        assertEquals("AboutActivity", componentName(1, 0));
        assertEquals("ZooActivity", componentName(1, 2));
        sort(R.id.rb_is_exported, R.id.bn_sort_desc);
        assertEquals("CartActivity", componentName(1, 0));
        sort(R.id.rb_auto, R.id.bn_sort_asc);
        assertEquals("ZooActivity", componentName(1, 0));
        assertEquals("AboutActivity", componentName(1, 2));
    }

    @Test
    public void componentMenuLaunchesAnExportedActivityAndCopiesTheComponent() {
        // Row 0 is ZooActivity, which is exported, so launching it starts an intent for that
        // class. getNextStartedActivity consumes that intent, so the null check below sees only
        // what Cart's launch started.
        componentList(1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.clickListItem("启动");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.shop.ZooActivity", started.getComponent().getClassName());

        componentList(1).findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.clickListItem("启动");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        componentList(1).findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.clickListItem("复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the start of the clip is checked, so the copied text must begin with the full class
        // name and may carry more text after it.
        assertEquals(true, clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("com.example.shop.CartActivity"));
    }

    @Test
    public void displayOptionsAreSavedAndRedrawTheComponentLists() {
        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("显示完整类名");
        assertEquals(true, Config.getPrefs().getBoolean("showFullClassName", false));
        assertEquals("com.example.shop.ZooActivity", componentName(1, 0));
        activity.findViewById(R.id.mMainMenuView).performClick();
        assertEquals(true, ((android.view.MenuItem) Device.listItem("显示完整类名")).isChecked());
        Device.clickListItem("显示完整类名");
        assertEquals("ZooActivity", componentName(1, 0));
    }

    /**
     * Row 0 first shows Zoo's icon. Then appRes is set to null so that the next bind loads it
     * again in the background. Before that load finishes, the same row is bound to Cart. After
     * settling, the info group must stay hidden, because a late result for Zoo must not land on a
     * row that now shows Cart.
     */
    @Test
    public void aComponentRowShowsOnlyTheIconOfTheComponentItShowsNow() {
        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("显示组件图标和名称");
        RecyclerView list = componentList(1);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals(zooIcon, ((ImageView) row.itemView.findViewById(R.id.iv_com_icon)).getDrawable());
        // ZooActivity's icon loads again at its next bind; before it has loaded, the row is
        // recycled for CartActivity, which has no icon.
        ((com.jalvalin.appinfo.info.Com) ((List<?>) activity.getExtraInfos().get(InfoType.ACTIVITY).data).get(0)).appRes = null;
        RecyclerView.Adapter adapter = list.getAdapter();
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        Device.settle();
        assertEquals(android.view.View.GONE, row.itemView.findViewById(R.id.vg_com_info).getVisibility());
    }

    /**
     * A one-page list replaces the four tabs. After notifyDataSetChanged the count is 1 and the
     * new page is attached to the fragment manager.
     */
    @Test
    public void pagesSetAnewReplaceTheOldOnes() {
        DetailFragmentPagerAdapter adapter = (DetailFragmentPagerAdapter) pager.getAdapter();
        Bundle base = new Bundle();
        base.putString("name", "base");
        DetailFragment page = BaseFragment.newInstance(InfoFragment.class, base);
        adapter.setFragments(new ArrayList<>(Arrays.asList(page)));
        adapter.notifyDataSetChanged();
        Device.settle();
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(page.isAdded());
    }

    /**
     * Opens the sort dialog from the main menu, clicks the field's radio button and then the
     * direction button, and waits for the lists to redraw.
     */
    private void sort(int row, int button) {
        activity.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("排序");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        dialog.findViewById(button).performClick();
        Device.settle();
    }
}
