/*
 * Checks MainActivity.compare for sort types 0 to 17, each with two apps that are built alike and
 * differ in one field only. compare takes the sort type and direction from the static Config
 * fields, which assertOrder sets before each call. Exact results of -1, 0 and 1 are expected, so
 * compare must return unit signs, not raw differences. Descending mode must turn the sign around.
 */
package com.jalvalin.appinfo;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;

import com.jalvalin.appinfo.common.Config;
import com.jalvalin.appinfo.info.App;
import com.jalvalin.appinfo.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/** The rules of MainActivity.compare, which the main list's sort rests on. */
@RunWith(RobolectricTestRunner.class)
public class SortRulesTest {

    /**
     * Name, package and source path all come from one word, so two apps made from the same word
     * tie on every field until a consumer changes one.
     */
    private static App app(String name) {
        App app = new App();
        app.name = name;
        app.packageName = "com.example." + name;
        app.sourceDir = "/data/app/" + name;
        return app;
    }

    /**
     * Two apps that differ in one field only; the first comes first ascending, the second first
     * descending, and an app equals itself.
     */
    private static void assertOrder(MainActivity main, int sortType, Consumer<App> makeFirst, Consumer<App> makeSecond) {
        App first = app("same");
        App second = app("same");
        makeFirst.accept(first);
        makeSecond.accept(second);
        Config.sortType = sortType;
        Config.sortDescending = false;
        // Exactly -1 is required, not just any negative value.
        assertEquals("sort type " + sortType, -1, main.compare(first, second));
        assertEquals("sort type " + sortType, 0, main.compare(first, first));
        Config.sortDescending = true;
        assertEquals("sort type " + sortType, 1, main.compare(first, second));
    }

    @Test
    public void eachSortTypeComparesItsOwnFieldAndDescendingFlipsIt() {
        // Built but not set up, so onCreate never runs; compare needs no views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        assertOrder(main, 0, a -> a.name = "Apple", b -> b.name = "banana");
        // a.b must come before B.a, which holds only when case is ignored, since B comes before a
        // by code point.
        assertOrder(main, 1, a -> a.packageName = "a.b", b -> b.packageName = "B.a");
        // 3_000_000_000 lies beyond int range; the difference 10 minus 3_000_000_000 cast to int
        // would turn positive, so sizes must be compared as longs.
        assertOrder(main, 2, a -> a.size = 10, b -> b.size = 3_000_000_000L);
        // /data before /system: source paths compare as strings.
        assertOrder(main, 3, a -> a.sourceDir = "/data/a", b -> b.sourceDir = "/system/a");
        assertOrder(main, 4, a -> a.installTime = 1, b -> b.installTime = 2);
        assertOrder(main, 5, a -> a.updateTime = 1, b -> b.updateTime = 2);
        assertOrder(main, 6, a -> a.uid = 1000, b -> b.uid = 10100);
        assertOrder(main, 7, a -> a.minSdk = 21, b -> b.minSdk = 30);
        assertOrder(main, 8, a -> a.targetSdk = 30, b -> b.targetSdk = 34);
        // The flags sort the apps that have them first.
        assertOrder(main, 9, a -> a.isSystemApp = true, b -> { });
        // For flag types the bit is set in flags, and the app that has it comes first ascending.
        assertOrder(main, 10, a -> a.flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, b -> { });
        assertOrder(main, 11, a -> a.isLaunchApp = true, b -> { });
        assertOrder(main, 12, a -> a.flags = ApplicationInfo.FLAG_STOPPED, b -> { });
        assertOrder(main, 13, a -> a.flags = ApplicationInfo.FLAG_PERSISTENT, b -> { });
        assertOrder(main, 14, a -> a.isDisabled = true, b -> { });
        assertOrder(main, 15, a -> a.isSuspended = true, b -> { });
        assertOrder(main, 16, a -> a.isHidden = true, b -> { });
        assertOrder(main, 17, a -> a.isBlockUninstall = true, b -> { });
    }
}
