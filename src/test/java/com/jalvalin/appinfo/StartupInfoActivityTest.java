/*
 * Checks StartupInfoActivity, the list of app start records, fed by events added to Robolectric's
 * shadow UsageStatsManager. Each test starts from three events from yesterday for two installed
 * apps, with usage access allowed. The screen is opened the way the app opens it, from the main
 * menu or a row's menu, by building the activity from the intent MainActivity started. Each row
 * shows the app label, a background marker for background events, and the time to the millisecond.
 * The screen for a single app also picks up foreground events that arrive while it is open.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.ui.activity.MainActivity;
import com.jalvalin.appinfo.ui.activity.StartupInfoActivity;
import com.jalvalin.appinfo.ui.adapter.StartupInfoLvwAdapter;
import com.jalvalin.appinfo.usage.StartupInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartupInfoActivityTest {
    private UsageStatsManager manager;
    private MainActivity main;

    /**
     * Yesterday at the given hour, minute and second with 250 ms, so yesterday(9, 15, 30) reads
     * back as 09:15:30.250 and every event lies before now.
     */
    private static long yesterday(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 250);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTimeInMillis();
    }

    private void addEvent(String packageName, long time, int type) {
        // Each event names a class under its package and carries a time stamp and event type.
        shadowOf(manager).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(packageName + ".MainActivity").setTimeStamp(time).setEventType(type).build());
    }

    @Before
    public void setUp() {
        Device.install("com.example.notes", "Notes", false, true);
        Device.install("com.example.maps", "Maps", false, true);
        Device.allowUsageAccess(true);
        Context context = RuntimeEnvironment.getApplication();
        manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Notes to foreground, Maps to foreground, then Notes to background, in time order, which
        // is the order the rows are expected in.
        addEvent("com.example.notes", yesterday(9, 15, 30), UsageEvents.Event.MOVE_TO_FOREGROUND);
        addEvent("com.example.maps", yesterday(9, 20, 0), UsageEvents.Event.MOVE_TO_FOREGROUND);
        addEvent("com.example.notes", yesterday(9, 21, 5), UsageEvents.Event.MOVE_TO_BACKGROUND);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle();
    }

    private StartupInfoActivity start(Intent intent) {
        StartupInfoActivity activity = Robolectric.buildActivity(StartupInfoActivity.class, intent).setup().get();
        Device.settle();
        return activity;
    }

    @Test
    public void listsTheRecordsOfAllAppsWithNamesAndTimes() {
        main.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("启动记录");
        ListView list = start(shadowOf(main).getNextStartedActivity()).findViewById(R.id.mListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Notes 09:15:30.250", Device.nameAndTime(list, 0));
        assertEquals("Maps 09:20:00.250", Device.nameAndTime(list, 1));
        // The background event is the only one with the marker after the label.
        assertEquals("Notes（后台） 09:21:05.250", Device.nameAndTime(list, 2));
    }

    @Test
    public void aRecycledRowKeepsTheIconOfTheRecordItShowsNow() {
        // Distinct drawables, so assertSame can tell which app's icon ended up in the row.
        Drawable notesIcon = new ColorDrawable(Color.RED);
        Drawable mapsIcon = new ColorDrawable(Color.BLUE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.notes", notesIcon);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.maps", mapsIcon);
        main.findViewById(R.id.mMainMenuView).performClick();
        Device.clickListItem("启动记录");
        StartupInfoActivity activity = start(shadowOf(main).getNextStartedActivity());
        ListView list = activity.findViewById(R.id.mListView);
        // A new adapter over the records of Notes and Maps; a row is recycled for Maps while the
        // Notes icon loads.
        StartupInfoLvwAdapter adapter = new StartupInfoLvwAdapter(activity,
                Arrays.asList((StartupInfo) list.getAdapter().getItem(0), (StartupInfo) list.getAdapter().getItem(1)));
        // Position 0 is Notes and position 1 is Maps; the row reused for Maps must hold the Maps
        // icon, so a late load of the Notes icon must not overwrite it.
        assertSame(mapsIcon, Device.iconOfRecycledRow(adapter, list, 1, 0));
    }

    @Test
    public void viewAppShowsOnlyTheChosenPackageAndFollowsNewForegroundEvents() throws Exception {
        RecyclerView apps = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.mListView);
        // Row 0 of the all tab is Maps, first by name, so its menu opens the records of Maps
        // alone.
        apps.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Device.clickListItem("查看启动记录");
        StartupInfoActivity activity = start(shadowOf(main).getNextStartedActivity());
        ListView list = activity.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Maps 09:20:00.250", Device.nameAndTime(list, 0));

        // New events for both apps; only the Maps one belongs on this screen, bringing it to two
        // rows.
        addEvent("com.example.notes", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        addEvent("com.example.maps", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Real time is allowed to pass before settling so the open screen can pick up the events
        // added after it started.
        Thread.sleep(1500);
        Device.settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Maps", Device.nameAndTime(list, 1).split(" ")[0]);
    }
}
