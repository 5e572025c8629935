/*
 * Checks that MainActivity, started after three packages are installed, sorts them into four tabs:
 * all, system, user and executable. Each page title carries its tab's count, and the app's own
 * package appears in none of the tabs.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvalin.appinfo.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Device.install("com.example.notes", "Notes", false, true);
        Device.install("com.example.sync", "Sync", false, false);
        Device.install("android.system.clock", "Clock Service", true, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called after setup and before any view is read.
        Device.settle();
    }

    @Test
    public void listsInstalledAppsInTheFourTabsWithoutItself() {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        assertEquals("全部(3)", pager.getAdapter().getPageTitle(0));
        assertEquals("系统(1)", pager.getAdapter().getPageTitle(1));
        assertEquals("用户(2)", pager.getAdapter().getPageTitle(2));
        assertEquals("可执行(1)", pager.getAdapter().getPageTitle(3));
        // The app itself is also a known package under Robolectric, so three here rather than four
        // shows it was left out.
        assertEquals(3, activity.getApps().get(0).size());
        for (int tab = 0; tab < 4; tab++) {
            for (com.jalvalin.appinfo.info.App app : activity.getApps().get(tab)) {
                assertEquals(false, app.packageName.equals(activity.getPackageName()));
            }
        }
        // Only Notes was installed with its fourth argument true, so it alone fills the executable
        // tab.
        assertEquals("com.example.notes", activity.getApps().get(3).get(0).packageName);
    }
}
