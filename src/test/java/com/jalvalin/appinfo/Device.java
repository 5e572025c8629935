package com.jalvalin.appinfo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

/**
 * The device's part for tests and the start: apps installed in Robolectric's package manager as
 * a device holds them, and the waiting for the app's worker threads.
 */
public class Device {
    private static int sNextUid = 10100;

    /** A user app (uid from 10000) or a system app, with a launcher activity when asked. */
    public static PackageInfo install(String packageName, String label, boolean system, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.firstInstallTime = 1700000000000L;
        info.lastUpdateTime = 1700000000000L;
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.uid = system ? 1000 : sNextUid++;
        app.sourceDir = (system ? "/system/app/" : "/data/app/") + packageName + "/base.apk";
        app.targetSdkVersion = 34;
        app.enabled = true;
        info.applicationInfo = app;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        if (launcher) {
            ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
            shadowOf(pm).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(component, filter);
        }
        return info;
    }

    /** Runs the main looper until the app's worker threads have posted all their results. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
