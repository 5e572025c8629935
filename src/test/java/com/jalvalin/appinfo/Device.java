package com.jalvalin.appinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.os.Process;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's part for tests and the start: apps installed in Robolectric's package manager as
 * a device holds them, and the waiting for the app's worker threads.
 */
public class Device {
    /**
     * Each user app takes the next uid, so no two installed here share one.
     */
    private static int sNextUid = 10100;

    /** A user app (uid from 10000) or a system app, with a launcher activity when asked. */
    public static PackageInfo install(String packageName, String label, boolean system, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        // Fixed install and update times, so the dates shown never depend on the clock.
        info.firstInstallTime = 1700000000000L;
        info.lastUpdateTime = 1700000000000L;
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // System apps share uid 1000.
        app.uid = system ? 1000 : sNextUid++;
        // The APK path follows where a device keeps system and user apps.
        app.sourceDir = (system ? "/system/app/" : "/data/app/") + packageName + "/base.apk";
        app.targetSdkVersion = 34;
        app.enabled = true;
        info.applicationInfo = app;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        if (launcher) {
            // The launcher activity is always named package plus ".MainActivity".
            ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
            shadowOf(pm).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(component, filter);
        }
        return info;
    }

    /**
     * Clicks the item whose text is the given one in the newest popup menu or menu dialog that
     * shows it, as a finger would: the lists are found among the windows.
     */
    public static void clickListItem(String title) {
        Object[] found = findListItem(title);
        ListView list = (ListView) found[0];
        int position = (Integer) found[1];
        // No row view is passed; the item id is the position.
        list.performItemClick(null, position, position);
        settle();
    }

    /** The item whose text is the given one in the newest list window that shows it. */
    public static Object listItem(String title) {
        Object[] found = findListItem(title);
        return ((ListView) found[0]).getAdapter().getItem((Integer) found[1]);
    }

    private static Object[] findListItem(String title) {
        settle();
        List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Newest window first, so the latest menu wins when older ones show the same title.
        Collections.reverse(windows);
        for (View root : windows) {
            ListView list = findList(root);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Menu adapters hold MenuItems and are matched by title; other items by
                // String.valueOf.
                if (title.equals(String.valueOf(item instanceof MenuItem ? ((MenuItem) item).getTitle() : item))) {
                    return new Object[]{list, i};
                }
            }
        }
        // Fails the test naming the title that no window shows.
        throw new AssertionError("no list item " + title);
    }

    private static ListView findList(View view) {
        // Depth first; only the first ListView found in a window is searched.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Gives this app usage access (the app op), or takes it away. */
    public static void allowUsageAccess(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        // MODE_IGNORED for this app's uid and package is how access is taken away.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** A list row's name and time, as the usage and startup screens show them. */
    public static String nameAndTime(ListView list, int position) {
        // A fresh row, not one on screen, so the result does not depend on layout.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_time)).getText();
    }

    /**
     * Binds rows as a scrolling list binds them: the row at cached loads its icon; then a row
     * starts loading the icon at other and is recycled for cached first. The icon it shows last.
     */
    public static Drawable iconOfRecycledRow(BaseAdapter adapter, ListView list, int cached, int other) {
        adapter.getView(cached, null, list);
        settle();
        View row = adapter.getView(other, null, list);
        // The row made for other is rebound for cached before other's icon has loaded.
        adapter.getView(cached, row, list);
        settle();
        return ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable();
    }

    /** Runs the main looper until the app's worker threads have posted all their results. */
    public static void settle() {
        // Fifty rounds of idling and 20 ms sleeps, about a second, let worker threads post; work
        // longer than that is missed.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so callers still see it.
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever was posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }
}
