/*
 * Robolectric tests of the usage screen, opened through the main menu's usage item. setUp installs
 * two launcher apps and gives each one daily usage stats in the shadow UsageStatsManager. The
 * tests cover the list's order and time text, which icon a recycled row keeps, the request for
 * usage access and the reload once access is granted, and the time-length wording of
 * AppUsageHelper.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.ListView;

import com.jalvalin.appinfo.ui.activity.AppUsageActivity;
import com.jalvalin.appinfo.ui.activity.MainActivity;
import com.jalvalin.appinfo.ui.adapter.UsageInfoLvwAdapter;
import com.jalvalin.appinfo.usage.AppUsageHelper;
import com.jalvalin.appinfo.usage.UsageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUsageActivityTest {

    @Before
    public void setUp() {
        Device.install("com.example.notes", "Notes", false, true);
        Device.install("com.example.maps", "Maps", false, true);
        Context context = RuntimeEnvironment.getApplication();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Both records carry timestamps within the last minute, inside the window from midnight to
        // now.
        long now = System.currentTimeMillis();
        // Notes gets 125_000 ms, which is 125 s, shown as 2 minutes 5 seconds.
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.notes").setFirstTimeStamp(now - 60_000).setLastTimeStamp(now - 1_000)
                .setTotalTimeInForeground(125_000).build());
        // Maps gets 3_723_000 ms, which is 3723 s, shown as 1 hour plus 123 s, that is 2 minutes 3
        // seconds. Being longer, it sorts first.
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.maps").setFirstTimeStamp(now - 60_000).setLastTimeStamp(now - 1_000)
                .setTotalTimeInForeground(3_723_000).build());
    }

    /** The usage screen as the main menu's "usage info" opens it. */
    private static AppUsageActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
        main.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("使用情况");
        // The usage screen is built from the intent the menu item really started.
        AppUsageActivity activity = Robolectric.buildActivity(AppUsageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        return activity;
    }

    @Test
    public void listsTodaysForegroundTimeOfEachApp() {
        // Access is granted before opening the screen, so the list loads right away.
        Device.allowUsageAccess(true);
        ListView list = open().findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getCount());
        // The row text matches getTimeLengthName: 3_723_000 ms and 125_000 ms become "1小时2分钟3秒"
        // and "2分钟5秒".
        assertEquals("Maps 1小时2分钟3秒", Device.nameAndTime(list, 0));
        assertEquals("Notes 2分钟5秒", Device.nameAndTime(list, 1));
    }

    @Test
    public void aRecycledRowKeepsTheIconOfTheAppItShowsNow() {
        Device.allowUsageAccess(true);
        Drawable mapsIcon = new ColorDrawable(Color.BLUE);
        // Each app gets its own icon instance so that assertSame can tell which app's icon a row
        // ends up showing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.notes", new ColorDrawable(Color.RED));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.maps", mapsIcon);
        AppUsageActivity activity = open();
        ListView list = activity.findViewById(R.id.mListView);
        // A new adapter over the rows of Maps and Notes; a row is recycled for Maps while the Notes
        // icon loads.
        UsageInfoLvwAdapter adapter = new UsageInfoLvwAdapter(activity,
                Arrays.asList((UsageInfo) list.getAdapter().getItem(0), (UsageInfo) list.getAdapter().getItem(1)));
        // Row 0 (Maps) loads its icon first. Then a row starts loading Notes' icon and is rebound
        // to Maps before that load ends. The row must still end with Maps' icon.
        assertSame(mapsIcon, Device.iconOfRecycledRow(adapter, list, 0, 1));
    }

    @Test
    public void asksForUsageAccessAndLoadsOnceItIsGranted() {
        Device.allowUsageAccess(false);
        AppUsageActivity activity = open();
        ListView list = activity.findViewById(R.id.mListView);
        // Without access the list is empty, and the screen starts the system's usage-access
        // settings for a result.
        assertEquals(0, list.getAdapter().getCount());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.getAction());

        Device.allowUsageAccess(true);
        // A cancelled result still leads to a reload, so the screen checks access again itself
        // rather than relying on the result code.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        Device.settle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void lengthNamesAcrossTheUnits() {
        // Milliseconds are truncated to whole seconds: 999 gives 0 s and 59_999 gives 59 s. 60_000
        // gives "1分钟0秒". 7_205_000 ms is 7205 s, which is 2 h, 0 min and 5 s, and the zero minutes
        // are still printed because hours are present.
        assertEquals("0秒", AppUsageHelper.getTimeLengthName(999));
        assertEquals("59秒", AppUsageHelper.getTimeLengthName(59_999));
        assertEquals("1分钟0秒", AppUsageHelper.getTimeLengthName(60_000));
        assertEquals("2小时0分钟5秒", AppUsageHelper.getTimeLengthName(7_205_000));
    }
}
