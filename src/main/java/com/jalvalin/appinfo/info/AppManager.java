/*
 * Lists installed packages, sorts them into groups, launches or opens them, and gathers
 * per-package detail such as signatures, components, permissions, intent filters, storage and
 * native libraries. It works through PackageManager, AppOpsManager, storage stats and some hidden
 * framework APIs reached by reflection. Static helpers take a Context for one-off lookups, while
 * instance methods share the PackageManager, AppOpsManager and Context captured by the
 * constructor. Most lookups swallow exceptions and answer null, false, -1 or an empty result,
 * which callers must read as "unknown". Static state ties calls together in order:
 * initAllSystemApkFiles scans system partitions, getAppList subtracts the installed system paths
 * to fill mUninstallSystemApkFiles, and getAppOriginalInfo and getUninstallAppList then parse
 * those leftover APK files.
 */
package com.jalvalin.appinfo.info;

import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.jalvalin.appinfo.application.Dbg;
import com.jalvalin.appinfo.application.LogMgr;
import com.jalvalin.appinfo.device.SystemSettings;
import com.jalvalin.appinfo.file.MapReader;
import com.jalvalin.appinfo.parse.ClassParser;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.utils.IOUtils;
import com.jalvalin.appinfo.utils.ToastUtils;
import com.jalvalin.appinfo.utils.TxtUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppManager {
    /**
     * Path prefix that getAppList uses to split packages installed in the data partition from the
     * rest; any sourceDir not starting with it is treated as a system-partition APK.
     */
    public static final String SOURCE_DIR_DATA = "/data/app/";
    public static String SOURCE_DIR_PRELOAD = "";
    /**
     * Flags for package and application lookups. Besides normal packages, they also return
     * packages uninstalled for this user whose data was kept, and packages whose components are
     * disabled or disabled until used. makePMFlags ORs these bits into every more specific
     * request.
     */
    private final static int GET_ALL_PACKAGE = PackageManager.MATCH_UNINSTALLED_PACKAGES
            | PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS
            | PackageManager.MATCH_DISABLED_COMPONENTS;
    /**
     * Flags for intent resolution queries. MATCH_ALL drops the default filtering of results, and
     * the other bits let disabled components and retained uninstalled packages appear, so launcher
     * checks still see activities that are turned off.
     */
    private static final int MATCH_ALL_PACKAGE = PackageManager.MATCH_ALL
            | PackageManager.MATCH_DISABLED_COMPONENTS
            | PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS
            | PackageManager.MATCH_UNINSTALLED_PACKAGES;

    /**
     * Absolute paths of APK files found on system partitions, shared by every instance. getAppList
     * derives mUninstallSystemApkFiles from it, so initAllSystemApkFiles must run before
     * getAppList or the derived set stays empty.
     */
    private static final Set<String> mAllSystemApkFiles = new HashSet<>();

    /**
     * Rebuilds mAllSystemApkFiles from a fixed list of partition directories, each scanned one
     * level deep. A plain file ending in .apk (any case) is taken directly. For a subdirectory,
     * only the first .apk file in its listing is taken, so a folder holding a base APK and a split
     * contributes one path, chosen by listing order. Missing or unreadable directories make
     * listFiles return null and are skipped. The elapsed time is logged.
     */
    public static void initAllSystemApkFiles() {
        long s = SystemClock.elapsedRealtime();

        String[] dirs = new String[] {
                "/system/priv-app",
                "/system/app",
                "/vendor/app",
                "/version/cust/app",
                "/system/delapp", "/product/app", "/preload/app", "/system/preinstall", "/product/priv-app", "/system/vendor/operator/app",
                "/system/data-app", "/hw_product/app", "/hw_product/region_comm/china/app"
        };

        // Cleared first so a repeated scan reflects what is on disk now instead of adding to the
        // old result.
        mAllSystemApkFiles.clear();

        for (String dir : dirs) {
            File[] files = new File(dir).listFiles();
            if (files == null) continue;
            for (File file : files) {
                if (file.isDirectory()) {
                    File[] apkFiles = file.listFiles();
                    if (apkFiles == null) continue;
                    for (File apkFile : apkFiles) {
                        if (apkFile.isFile() && apkFile.getName().toLowerCase().endsWith(".apk")) {
                            mAllSystemApkFiles.add(apkFile.getAbsolutePath());
                            // Stops after the first match in this folder; further APKs in the same
                            // folder are not recorded.
                            break;
                        }
                    }
                } else {
                    if (file.getName().toLowerCase().endsWith(".apk")) {
                        mAllSystemApkFiles.add(file.getAbsolutePath());
                        continue;
                    }
                }
            }
        }

        Dbg.print("initAllSystemApkFiles: ", (SystemClock.elapsedRealtime() - s));
    }

    /**
     * Shared user id of packages that run as the system uid; isErrorSignSystemApp compares it,
     * ignoring case, against an archive's sharedUserId.
     */
    public static final String SYSTEM_UID_NAME = "android.uid.system";

    /**
     * Number of list buckets getAppList creates. It matches the four TYPE_* keys below, which run
     * from 0 to 3, so changing one means changing the other.
     */
    public static final int MAX_APP_TYPE = 4;
    /**
     * getAppList buckets. Every app goes into TYPE_ALL and into exactly one of TYPE_SYSTEM or
     * TYPE_USER; TYPE_LAUNCH also holds apps that have a launcher entry.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_LAUNCH = 3;

    /**
     * Used by permissionToOp and getOpMode, and through them by hasPermission, to map permissions
     * to app-ops and read op modes.
     */
    private AppOpsManager mAppOpsManager;

    /**
     * Taken from the constructor's context and used by nearly all instance lookups; static helpers
     * fetch a PackageManager from their own Context argument instead.
     */
    private PackageManager mPackageManager;
    private Context mContext;
    private ClassParser mClassParser;

    /**
     * Captures the context and the services the instance methods share; the ClassParser is built
     * here from the same context.
     */
    public AppManager(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mClassParser = new ClassParser(context);

        mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }

    /**
     * Because getPackageInfo uses GET_ALL_PACKAGE, a package uninstalled for this user but kept
     * with its data still returns a PackageInfo. The FLAG_INSTALLED test is what separates it, so
     * such a package yields false. A null name, an unknown package or a missing applicationInfo
     * also yield false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) return false;
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo == null) return false;
        if (packageInfo.applicationInfo == null) return false;
        return containsFlags(packageInfo.applicationInfo.flags, ApplicationInfo.FLAG_INSTALLED);
    }

    /**
     * Fingerprint of the framework package "android": the uppercase hex MD5 of its first
     * signature, or an empty string when the lookup or digest fails. isErrorSignSystemApp takes a
     * value in this form as its reference.
     */
    public static String getSystemSignMd5(final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context, "android", makePMFlags(PackageManager.GET_SIGNATURES));
        return getSignByPackageInfo(packageInfo, "MD5");
    }

    /**
     * Same fingerprint as getSystemSignMd5, but for this app's own package.
     */
    public static String getSelfSignMd5(final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context, context.getPackageName(), makePMFlags(PackageManager.GET_SIGNATURES));
        return getSignByPackageInfo(packageInfo, "MD5");
    }

    /**
     * Returns null for any lookup failure, including an unknown package, instead of throwing.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the wider GET_ALL_PACKAGE flags, so retained-but-uninstalled and disabled packages are
     * found too.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        return getPackageInfo(context, packageName, GET_ALL_PACKAGE);
    }

    /**
     * Like getPackageInfo, any failure, including an unknown package, comes back as null.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        return getApplicationInfo(context, packageName, GET_ALL_PACKAGE);
    }

    /**
     * Path of this app's own base APK, taken from the context's ApplicationInfo; null only if that
     * info is null.
     */
    public static String getSelfApkFile(final Context mContext) {
        ApplicationInfo info = mContext.getApplicationInfo();
        if (info != null) {
            return info.sourceDir;
        }
        return null;
    }

    /**
     * Opens the system installer on an APK file and reports whether the activity start was
     * accepted, not whether installation succeeded. On Android N and later a file Uri cannot be
     * handed to another app, so a FileProvider content Uri is used with read permission granted.
     * getUriForFile throws if no provider is registered under packageName + ".FileProvider" or the
     * file lies outside its configured paths, and the catch turns that into false.
     */
    public static boolean installApp(final Context context, final File apkFile) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Readable title for an ApplicationInfo category code. Before Android O, or when the platform
     * has no title for the code, null is returned.
     */
    public static String toCategory(Context context, int category) {
        CharSequence categoryTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ApplicationInfo.getCategoryTitle(context, category) : null;
        return categoryTitle == null ? null : categoryTitle.toString();
    }

    /**
     * Base APK path for an installed package, or null when the package can't be resolved with
     * GET_ALL_PACKAGE flags.
     */
    public static String getSourceApkFile(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        if (info == null) return null;
        return info.sourceDir;
    }

    /**
     * Opens the system app-details screen for the package. NEW_TASK is added so this works from a
     * non-activity context. goActivity only logs failures and nothing is returned.
     */
    public static void openAppSettings(final Context context, final String packageName) {
        Intent intent = makeAppSettingsIntentEx(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goActivity(context, intent);
    }

    private static Intent makeAppSettingsIntentEx(final String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        return intent;
    }

    /**
     * Asks the system uninstaller to remove the package named in a package: Uri. The result of
     * goActivity is dropped, so the caller can't tell whether the screen opened.
     */
    public static void uninstallApp(final Context context, final String pkgName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkgName));
        goActivity(context, intent);
    }

    /**
     * Starts the package's launch activity and returns true if startActivity returned normally. It
     * returns false if the package has no launch intent or the start threw.
     */
    public boolean launch(final String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True for a non-null, non-empty string; used to filter out home activities with a blank
     * package or class name.
     */
    private static boolean has(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Starts a specific activity. When the package's launch intent already targets className, that
     * intent is reused, so the start carries the MAIN action and LAUNCHER category like a launcher
     * tap. Otherwise a bare explicit intent naming the class is built. Both paths add NEW_TASK,
     * and any Throwable from the lookup becomes false.
     */
    public static boolean startActivityEx(final Context context, final String packageName, final String className) {
        Dbg.print("start:", packageName, className);

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(className)) {
                intent = new Intent();
                intent.setClassName(packageName, className);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return goActivity(context, intent);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return goActivity(context, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null component gives false; otherwise the call is delegated with its package and class
     * name.
     */
    public static boolean startActivityEx(final Context context, final ComponentName componentName) {
        if (componentName != null) {
            return startActivityEx(context, componentName.getPackageName(), componentName.getClassName());
        }
        return false;
    }

    /**
     * Explicit start without consulting the launch intent, so the activity receives no MAIN action
     * or LAUNCHER category.
     */
    public static boolean start(final Context context, final String packageName, final String className) {
        Dbg.print("start:", packageName, className);
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return goActivity(context, intent);
    }

    /**
     * Reads the hidden ApplicationInfo.privateFlags field by reflection. On any failure it returns
     * 0, so later private-flag tests, such as platform-key signing, hidden or privileged, all read
     * as false instead of failing.
     */
    private int getAppPrivateFlags(ApplicationInfo info) {
        int privateFlags = 0;
        try {
            Field field = info.getClass().getField("privateFlags");
            field.setAccessible(true);
            privateFlags = field.getInt(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privateFlags;
    }

    /**
     * Compares against a fixed package name, not the running context's package name; null gives
     * false.
     */
    public static boolean isSelf(final String packageName) {
        return packageName != null && packageName.equals("com.jalvalin.appinfo");
    }

    /**
     * True only for non-null names that begin with '@'.
     */
    public static boolean isSpecialPackage(String packageName) {
        return packageName != null && packageName.startsWith("@");
    }

    /**
     * Same rule as the static isAppInstalled, using this instance's PackageManager.
     */
    public boolean isAppInstalled(String packageName) {
        if (packageName == null) return false;
        PackageInfo packageInfo = getPackageInfo(packageName);
        if (packageInfo == null) return false;
        if (packageInfo.applicationInfo == null) return false;
        return containsFlags(packageInfo.applicationInfo.flags, ApplicationInfo.FLAG_INSTALLED);
    }

    /**
     * Weaker than isAppInstalled: any PackageInfo found with GET_ALL_PACKAGE flags counts,
     * including a package uninstalled for this user whose data was kept.
     */
    public boolean isExists(String packageName) {
        if (packageName == null) return false;
        return getPackageInfo(packageName) != null;
    }

    /**
     * Static form of isExists, with the same GET_ALL_PACKAGE matching.
     */
    public static boolean isAppExists(Context context, String packageName) {
        if (packageName == null) return false;
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * Tries PackageManager.getApplicationIcon first. If that throws or returns null, it loads the
     * icon from an ApplicationInfo fetched with GET_ALL_PACKAGE flags. The result is null only
     * when both attempts fail.
     */
    public Drawable getAppIcon(String packageName) {
        Drawable drawable = null;
        try {
            drawable = mPackageManager.getApplicationIcon(packageName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (drawable == null) {
            try {
                ApplicationInfo info = getApplicationInfo(packageName);
                if (info != null) {
                    drawable = info.loadIcon(mPackageManager);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return drawable;
    }

    /**
     * List of zero or one drawable: the application icon, when one could be loaded.
     */
    public List<Drawable> getMainAppIcon(String packageName) {
        List<Drawable> result = new ArrayList<>();
        Drawable mainIcon = getAppIcon(packageName);
        if (mainIcon != null) {
            result.add(mainIcon);
        }
        return result;
    }

    /**
     * Collects the application icon, then the icons of launcher activities that declare their own
     * icon resource. The stop test compares list position i, not the number of icons added, and
     * runs only for activities that have an icon. With maxCount 2 and three launcher activities,
     * the loop ends after index 1 if that one has an icon, leaving the app icon plus two activity
     * icons. A maxCount of 0 or less means no limit. A failing load is logged and the loop moves
     * on.
     */
    public List<Drawable> getAppIconList(String packageName, int maxCount) {
        List<Drawable> result = new ArrayList<>();
        Drawable mainIcon = getAppIcon(packageName);
        if (mainIcon != null) {
            result.add(mainIcon);
        }

        List<ActivityInfo> activityInfoList = getLauncherActivityInfoList(packageName);
        if (activityInfoList != null) {
            for (int i = 0; i < activityInfoList.size(); i++) {
                try {
                    ActivityInfo activityInfo = activityInfoList.get(i);
                    if (activityInfo.icon != 0) {
                        Drawable drawable = activityInfo.loadIcon(mPackageManager);
                        if (drawable != null) {
                            result.add(drawable);
                        }
                        if (maxCount > 0 && i == maxCount - 1) {
                            break;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Counts launcher activities with a non-zero icon resource id. Activities that use the
     * application icon have id 0 and are not counted, and the count doesn't check that each
     * drawable actually loads.
     */
    public int getActivityIconCount(String packageName) {
        int count = 0;
        List<ActivityInfo> activityInfoList = getLauncherActivityInfoList(packageName);
        if (activityInfoList != null) {
            for (int i = 0; i < activityInfoList.size(); i++) {
                ActivityInfo activityInfo = activityInfoList.get(i);
                if (activityInfo.icon != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Label lookup with GET_META_DATA plus the GET_ALL_PACKAGE bits. Returns null when the package
     * isn't found or the label call throws.
     */
    public String getAppLabel(String packageName) {
        int flags = makePMFlags(PackageManager.GET_META_DATA);
        ApplicationInfo applicationInfo = getApplicationInfo(packageName, flags);
        if (applicationInfo != null) {
            try {
                return mPackageManager.getApplicationLabel(applicationInfo).toString();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Unlike the instance overload, this passes only GET_META_DATA. Packages that need the wider
     * matching bits, such as ones uninstalled for this user, are not found and null is returned.
     */
    public static String getAppLabel(Context context, String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageName, PackageManager.GET_META_DATA);
        if (applicationInfo != null) {
            try {
                return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            } catch (Exception e) {
                Dbg.print(e.toString());
                return null;
            }
        }
        return null;
    }

    /**
     * Label for an ApplicationInfo already in hand, which saves makeApp and getAppBaseInfo a
     * second package lookup.
     */
    public String getAppLabel(ApplicationInfo applicationInfo) {
        if (applicationInfo != null) {
            try {
                return mPackageManager.getApplicationLabel(applicationInfo).toString();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null or empty name returns null without querying; lookup errors also yield null.
     */
    public Intent getLaunchIntent(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        try {
            return mPackageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isEnabledLaunch(String packageName) {
        Intent intent = getLaunchIntent(packageName);
        return intent != null;
    }

    /**
     * A launch intent alone is enough. Without one, the MAIN/LAUNCHER query runs with
     * MATCH_ALL_PACKAGE, which includes disabled components, so a package whose launcher activity
     * is turned off still counts as a launcher app.
     */
    public boolean isLauncherApp(String packageName) {
        if (isEnabledLaunch(packageName)) {
            return true;
        }

        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(intent, MATCH_ALL_PACKAGE);
        return (resolveInfoList != null) && (resolveInfoList.size() > 0);
    }

    /**
     * True for any of the three disabled states. A failing query, as for an unknown package, also
     * returns true, so a package that can't be resolved reads as disabled.
     */
    public boolean isPackageDisabled(String packageName) {
        try {
            int state = mPackageManager.getApplicationEnabledSetting(packageName);
            return isComponentStateDisabled(state);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Opposite failure policy to isPackageDisabled: a null component or a failing query returns
     * false.
     */
    public boolean isComponentDisabled(ComponentName componentName) {
        if (componentName == null) return false;
        try {
            int state = mPackageManager.getComponentEnabledSetting(componentName);
            return isComponentStateDisabled(state);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns one of PackageManager's COMPONENT_ENABLED_STATE_* values, or -1 for a null component
     * or a failed query.
     */
    public int getComponentState(ComponentName componentName) {
        if (componentName == null) return -1;
        try {
            return mPackageManager.getComponentEnabledSetting(componentName);
        } catch (Exception e) {
            return -1;
        }
    }

    public int getComponentState(String packageName, String className) {
        if (packageName == null || className == null) {
            return -1;
        }
        return getComponentState(new ComponentName(packageName, className));
    }

    /**
     * A manifest-style short class name starting with '.' is expanded against the package, so
     * package com.example with ".Main" becomes com.example.Main. The inner isComponentDisabled
     * already answers false when the query fails. The catch here therefore returns true only when
     * the ComponentName can't be built, as when the package or class name is null.
     */
    public boolean isComponentDisabled(String packageName, String className) {
        try {
            if (className != null && className.startsWith(".")) {
                className = packageName + className;
            }
            ComponentName componentName = new ComponentName(packageName, className);
            return isComponentDisabled(componentName);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Plain negation, so the failure cases flip too. A ComponentName that can't be built reads as
     * not enabled, while a failed state query reads as enabled.
     */
    public boolean isComponentEnabled(String packageName, String className) {
        return !isComponentDisabled(packageName, className);
    }

    /**
     * One-argument form using GET_ALL_PACKAGE flags.
     */
    public ApplicationInfo getApplicationInfo(String packageName) {
        return getApplicationInfo(packageName, GET_ALL_PACKAGE);
    }

    /**
     * Null for any failure, including an unknown package.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        try {
            return mPackageManager.getApplicationInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null for any failure, including an unknown package; the caller chooses the flags.
     */
    public PackageInfo getPackageInfo(String packageName, int flags) {
        try {
            return mPackageManager.getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts the package's launch intent. A null or empty name, no launch intent, or a failed
     * start all give false.
     */
    public static boolean start(final Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return goActivity(context, intent);
    }

    /**
     * Explicit start by component; a null component gives false.
     */
    public static boolean start(final Context context, final ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        return start(context, componentName.getPackageName(), componentName.getClassName());
    }

    public static boolean startAction(final Context context, final String packageName, final String action) {
        return startAction(context, packageName, action, false);
    }

    /**
     * Fires an implicit action limited to one package. CLEAR_TASK only takes effect together with
     * NEW_TASK, which is always set here, so clearTask clears any existing task of the target
     * before it starts.
     */
    public static boolean startAction(final Context context, final String packageName, final String action, boolean clearTask) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return goActivity(context, intent);
    }

    /**
     * Implicit action with no package restriction; the system resolves which activity handles it.
     */
    public static boolean startAction(final Context context, final String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return goActivity(context, intent);
    }

    /**
     * Same as the one-argument form, with the extra intent flags ORed in after NEW_TASK.
     */
    public static boolean startAction(final Context context, final String action, int flags) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(flags);
        return goActivity(context, intent);
    }

    /**
     * Shared exit for most launch helpers. Any Throwable from startActivity, such as a missing
     * activity or a refused start, is logged and turned into false.
     */
    private static boolean goActivity(final Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            LogMgr.e(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Starts a caller-built intent unchanged; flags such as NEW_TASK are the caller's job.
     */
    public static boolean start(final Context context, Intent intent) {
        return goActivity(context, intent);
    }

    /**
     * Resolves the best-matching activity for an action, optionally limited to one package, and
     * returns the package that owns it. With packageName null or empty, the whole system is
     * searched. Returns null when nothing resolves.
     */
    public String getRealPackageName(String packageName, String action) {
        Intent intent = new Intent(action);
        if (packageName != null && !packageName.isEmpty()) {
            intent.setPackage(packageName);
        }

        ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, MATCH_ALL_PACKAGE);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        return null;
    }

    private String getPackageByAction(String action) {
        if (action == null || action.isEmpty()) {
            return null;
        }
        Intent intent = new Intent(action);
        ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, MATCH_ALL_PACKAGE);
        return (resolveInfo != null && resolveInfo.activityInfo != null) ?
                resolveInfo.activityInfo.packageName : null;
    }

    private boolean hasSystemFlags(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private boolean hasInstalledFlags(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
    }

    private boolean isAppUninstalled(ApplicationInfo applicationInfo) {
        return !hasInstalledFlags(applicationInfo);
    }

    public boolean isSystemApp(ApplicationInfo applicationInfo, int appPrivateFlags) {
        // A package counts as system if any one test passes: the system flag, an updated system
        // app, the platform-key private flag, or a uid below 10000. Packages sharing a low uid
        // count even without FLAG_SYSTEM.
        return hasSystemFlags(applicationInfo)
                || containsFlags(applicationInfo.flags, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                || containsFlags(appPrivateFlags, ApplicationInfo.PRIVATE_FLAG_SIGNED_WITH_PLATFORM_KEY)
                || applicationInfo.uid < android.os.Process.FIRST_APPLICATION_UID;
    }

    private static String checkSourceDir(String sourceDir) {
        if (sourceDir == null) {
            return null;
        } else if (sourceDir.startsWith(SOURCE_DIR_DATA)) {
            return SOURCE_DIR_DATA;
        } else {
            return sourceDir;
        }
    }

    /**
     * Class name of the activity the package's launch intent resolves to. When there is no launch
     * intent, the static helper searches MAIN/LAUNCHER activities, disabled ones included, and
     * returns the first whose package matches.
     */
    public String getLauncherActivity(String packageName) {
        try {
            Intent launchIntent = mPackageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                // 该应用可能已禁用，但具有活动
                return getLauncherActivity(mContext, packageName);
            }
            ComponentName cn = launchIntent.resolveActivity(mPackageManager);
            if (cn != null) {
                return cn.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first matching activity in query order, so a package with several launcher
     * activities yields only one of them.
     */
    private static String getLauncherActivity(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, MATCH_ALL_PACKAGE);
        if (resolveInfoList != null) {
            for (ResolveInfo resolveInfo: resolveInfoList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo != null && activityInfo.packageName != null && activityInfo.packageName.equals(packageName)) {
                    return activityInfo.name;
                }
            }
        }
        return null;
    }

    /**
     * Launcher activities of the package, disabled ones included. Returns null only if the query
     * itself returns null; otherwise the list may be empty.
     */
    private List<ActivityInfo> getLauncherActivityInfoList(String packageName) {
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(intent, MATCH_ALL_PACKAGE);
        if (resolveInfoList != null) {
            List<ActivityInfo> activityInfoList = new ArrayList<>();
            for (ResolveInfo resolveInfo: resolveInfoList) {
                if (resolveInfo.activityInfo != null) {
                    activityInfoList.add(resolveInfo.activityInfo);
                }
            }
            return activityInfoList;
        }
        return null;
    }

    /**
     * Hashes only the first signature with the named digest and writes each byte as two uppercase
     * hex digits. Byte 0x05 comes out of toHexString as "5" and is padded to "05"; byte -1 masks
     * to 255 and becomes "FF". A null info, no signatures, or a digest error give an empty string.
     */
    private static String getSignByPackageInfo(final PackageInfo packageInfo, String encoding) {
        if (packageInfo == null) {
            return "";
        }
        MessageDigest md5;
        StringBuilder builder = new StringBuilder();
        try {
            Signature[] sigs = packageInfo.signatures;
            if (sigs != null && sigs.length > 0) {
                byte[] byteStrs = sigs[0].toByteArray();
                md5 = MessageDigest.getInstance(encoding);
                byte[] md5Bytes = md5.digest(byteStrs);
                for (byte md5Byte : md5Bytes) {
                    int v = md5Byte & 0xFF;
                    String hv = Integer.toHexString(v).toUpperCase(Locale.US);
                    if (hv.length() == 1) {
                        builder.append("0");
                    }
                    builder.append(hv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Same hex rendering as getSignByPackageInfo, applied to raw certificate bytes. encoding is
     * the MessageDigest algorithm name; an algorithm the provider doesn't know throws, the catch
     * handles it, and an empty string is returned.
     */
    private static String getSignByCertBytes(final byte[] byteStr, final String encoding) {
        if (byteStr == null) {
            return "";
        }
        MessageDigest md5;
        StringBuilder builder = new StringBuilder();
        try {
            md5 = MessageDigest.getInstance(encoding);
            byte[] md5Bytes = md5.digest(byteStr);
            for (byte md5Byte : md5Bytes) {
                int v = md5Byte & 0xFF;
                String hv = Integer.toHexString(v).toUpperCase(Locale.US);
                if (hv.length() == 1) {
                    builder.append("0");
                }
                builder.append(hv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Explicit in-app start by class. Android requires NEW_TASK when starting from a non-activity
     * context, so such callers pass newTask true.
     */
    public static boolean start(Context context, Class<?> cls, boolean newTask) {
        Intent intent = new Intent(context, cls);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return goActivity(context, intent);
    }

    /**
     * clearTask clears the target's task before starting, and takes effect only when newTask is
     * also true.
     */
    public static boolean start(Context context, Class<?> cls, boolean newTask, boolean clearTask) {
        Intent intent = new Intent(context, cls);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return goActivity(context, intent);
    }

    /**
     * Starts without NEW_TASK, which suits calls made from an activity context.
     */
    public static boolean start(Context context, Class<?> cls) {
        return start(context, cls, false);
    }

    /**
     * Finds the package's activity among all HOME/DEFAULT activities, comparing package names
     * without regard to case. The result is built with the caller's spelling of the package name.
     * Returns null when the package has no home activity.
     */
    public ComponentName getHomeActivity(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(intent, MATCH_ALL_PACKAGE);
        if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo: resolveInfoList) {
                if (resolveInfo.activityInfo != null &&
                        resolveInfo.activityInfo.packageName != null &&
                        resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                    return new ComponentName(packageName, resolveInfo.activityInfo.name);
                }
            }
        }
        return null;
    }

    /**
     * Null when the system reports no home activities at all; an empty list when there are some
     * but none belong to this package.
     */
    public List<String> getHomeActivities(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(intent, MATCH_ALL_PACKAGE);
        if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
            List<String> activityList = new ArrayList<>();
            for (ResolveInfo resolveInfo: resolveInfoList) {
                if (resolveInfo.activityInfo != null &&
                        resolveInfo.activityInfo.packageName != null &&
                        resolveInfo.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                    activityList.add(resolveInfo.activityInfo.name);
                }
            }
            return activityList;
        }
        return null;
    }

    /**
     * One-argument form using GET_ALL_PACKAGE flags; null when the package can't be found.
     */
    public PackageInfo getPackageInfo(String packageName) {
        return getPackageInfo(packageName, GET_ALL_PACKAGE);
    }

    /**
     * Activities declared by the package, disabled ones included. Null both when the lookup fails
     * and when the package declares no activities, because PackageInfo.activities is then null.
     */
    public ActivityInfo[] getActivityInfo(String packageName) {
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, makePMFlags(PackageManager.GET_ACTIVITIES));
            return packageInfo.activities;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ComponentNames for each declared activity that has a name; null carries the same two
     * meanings as in getActivityInfo.
     */
    public List<ComponentName> getActivityList(String packageName) {
        ActivityInfo[] activityInfos = getActivityInfo(packageName);
        if (activityInfos != null) {
            List<ComponentName> result = new ArrayList<>();
            for (ActivityInfo activityInfo: activityInfos) {
                if (activityInfo.name != null) {
                    result.add(new ComponentName(packageName, activityInfo.name));
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Activity class names in declaration order; null carries the same two meanings as in
     * getActivityInfo.
     */
    public List<String> getActivityNameList(String packageName) {
        ActivityInfo[] activityInfos = getActivityInfo(packageName);
        if (activityInfos != null) {
            List<String> result = new ArrayList<>();
            for (ActivityInfo activityInfo: activityInfos) {
                if (activityInfo.name != null) {
                    result.add(activityInfo.name);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Info for one activity, found with GET_ALL_PACKAGE flags. Null when it doesn't exist or the
     * lookup fails, which isActivityExists relies on.
     */
    public ActivityInfo getActivityInfo(ComponentName componentName) {
        try {
            return mPackageManager.getActivityInfo(componentName, GET_ALL_PACKAGE);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls the hidden PackageManager.getHomeActivities(List) by reflection and returns its
     * result, the preferred home activity. Returns null when no default is set or the method can't
     * be invoked. The list it fills is not used here; getHomeLauncherList reads it.
     */
    public ComponentName getSystemLauncher() {
        ComponentName preferLauncher = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            List<ComponentName> outLauncherList = new ArrayList<>();
            Method method = packageManager.getClass().getMethod("getHomeActivities", List.class);
            preferLauncher = (ComponentName) method.invoke(packageManager, outLauncherList);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return preferLauncher;
    }

    /**
     * Package of the first activity that handles image capture, skipping entries from the
     * framework package "android". Returns null when none match or the query fails.
     */
    public String getCameraAppId() {
        Intent intent = new Intent();
        intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(intent, MATCH_ALL_PACKAGE);
            if (resolveInfoList != null) {
                for (ResolveInfo resolveInfo: resolveInfoList) {
                    if (resolveInfo.activityInfo != null &&
                            resolveInfo.activityInfo.packageName != null &&
                            !resolveInfo.activityInfo.packageName.equalsIgnoreCase("android")) {
                        return resolveInfo.activityInfo.packageName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks every installed package and keeps those that are blocked from uninstall. Each check is
     * a separate reflective binder call, so this costs one call per package. Returns null only if
     * getInstalledPackagesEx returns null.
     */
    public List<String> getUninstallBlockPackageList() {
        List<PackageInfo> packageInfoList = getInstalledPackagesEx(mPackageManager);
        if (packageInfoList != null) {
            List<String> packageNameList = new ArrayList<>();
            for (PackageInfo packageInfo: packageInfoList) {
                if (isUninstallBlocked(packageInfo.packageName)) {
                    packageNameList.add(packageInfo.packageName);
                }
            }
            return packageNameList;
        }
        return null;
    }

    /**
     * True when the package owns at least one HOME/DEFAULT activity.
     */
    public boolean isHomeLauncherApp(String packageName) {
        return getHomeActivity(packageName) != null;
    }

    // 通过 ActivityThread 获取 IPackageManager
    private Object getIPackageManager() {
        // ActivityThread.getPackageManager is static, so invoke ignores the class object passed as
        // receiver. The result is the framework's package manager binder interface, or null if
        // reflection fails.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            return activityThreadClass.getDeclaredMethod("getPackageManager").invoke(activityThreadClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the hidden getBlockUninstallForUser about user 0, the device's primary user, whichever
     * user runs this app. A missing method or any other failure gives false.
     */
    public boolean isUninstallBlocked(String packageName) {
        Object iPackageManager = getIPackageManager();
        if (iPackageManager == null) {
            return false;
        }
        try {
            Method method = iPackageManager.getClass().getMethod("getBlockUninstallForUser", String.class, int.class);
            return (Boolean) method.invoke(iPackageManager, packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the four buckets from every installed package except this app, converting each
     * through makeApp. It also gathers the paths of installed APKs outside /data/app/. Subtracting
     * those from mAllSystemApkFiles leaves system-partition APKs that no installed package uses.
     * For example, {/system/app/A/A.apk, /system/app/B/B.apk} minus installed
     * {/system/app/A/A.apk} leaves {/system/app/B/B.apk}. An updated system app runs from
     * /data/app/, so its factory copy also stays in the set.
     */
    public Map<Integer, List<App>> getAppList() {
        Map<Integer, List<App>> appMap = new HashMap<>();
        // One list per TYPE_* key, created up front so that appMap.get never returns null below.
        for (int i = 0; i < MAX_APP_TYPE; i++) {
            appMap.put(i, new ArrayList<App>());
        }
        Set<String> installedSystemApkFiles = new HashSet<>();
        List<PackageInfo> packageInfoList = getInstalledPackagesEx(mContext.getPackageManager());
        String selfPackageName = mContext.getPackageName();
        if (packageInfoList != null && !packageInfoList.isEmpty()) {
            for (PackageInfo info : packageInfoList) {
                // Entries without a package name are skipped, as is this app's own package.
                if (info.packageName == null || info.packageName.equals(selfPackageName)) {
                    continue;
                }
                App app = makeApp(info);
                if (info.applicationInfo != null && info.applicationInfo.sourceDir != null
                        && !info.applicationInfo.sourceDir.startsWith(SOURCE_DIR_DATA)) {
                    installedSystemApkFiles.add(info.applicationInfo.sourceDir);
                }
                appMap.get(TYPE_ALL).add(app);
                if (app.isSystemApp) {
                    appMap.get(TYPE_SYSTEM).add(app);
                } else {
                    appMap.get(TYPE_USER).add(app);
                }
                if (app.isLaunchApp) {
                    appMap.get(TYPE_LAUNCH).add(app);
                }
            }
        }
        // 系统目录中存在但未安装的 apk
        mUninstallSystemApkFiles = new HashSet<>(mAllSystemApkFiles);
        // Copying first keeps mAllSystemApkFiles intact for later calls. The difference is
        // replaced whole, so it reflects only the latest getAppList run.
        mUninstallSystemApkFiles.removeAll(installedSystemApkFiles);
        return appMap;
    }

    /**
     * Snapshot of one package for the list screens. Besides copying fields, it runs a launcher
     * query, an icon load, a reflective private-flag read, an enabled-state query and an
     * uninstall-block check, so it is costly per package. Fields taken from ApplicationInfo keep
     * their defaults when info.applicationInfo is null. minSdk is filled only on Android N and
     * later, and size is -1 for a null sourceDir.
     */
    public App makeApp(PackageInfo info) {
        App app = new App();
        app.packageName = info.packageName;
        app.versionName = info.versionName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getLongVersionCode puts versionCodeMajor in the high 32 bits, so on P and later the
            // value can exceed the int versionCode.
            app.versionCode = info.getLongVersionCode();
        } else {
            app.versionCode = info.versionCode;
        }
        app.installTime = info.firstInstallTime;
        app.updateTime = info.lastUpdateTime;
        app.isLaunchApp = isLauncherApp(info.packageName);
        app.icon = getAppIcon(info.packageName);
        app.isCoreApp = ClassParser.readFieldBool(info, "coreApp");
        if (info.applicationInfo != null) {
            int appPrivateFlags = getAppPrivateFlags(info.applicationInfo);
            app.name = getAppLabel(info.applicationInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                app.minSdk = info.applicationInfo.minSdkVersion;
            }
            app.targetSdk = info.applicationInfo.targetSdkVersion;
            app.sourceDir = info.applicationInfo.sourceDir;
            app.size = getFileSize(info.applicationInfo.sourceDir);
            app.uid = info.applicationInfo.uid;
            app.flags = info.applicationInfo.flags;
            app.privateFlags = appPrivateFlags;
            app.isSystemApp = isSystemApp(info.applicationInfo, appPrivateFlags);
            // Disabled if the manifest enabled flag is off or the package's enabled setting is any
            // disabled state. Because isPackageDisabled answers true when its query fails, a state
            // that can't be read also marks the app disabled.
            app.isDisabled = (!info.applicationInfo.enabled || isPackageDisabled(app.packageName));
            app.isBlockUninstall = isUninstallBlocked(info.packageName);
            app.isUninstalled = isAppUninstalled(info.applicationInfo);
            app.isHidden = containsFlags(appPrivateFlags, ApplicationInfo.PRIVATE_FLAG_HIDDEN);
            app.isSuspended = containsFlags(info.applicationInfo.flags, ApplicationInfo.FLAG_SUSPENDED);
            app.isPrivilegeApp = containsFlags(appPrivateFlags, ApplicationInfo.PRIVATE_FLAG_PRIVILEGED);
        }
        return app;
    }

    /**
     * Set by getAppList to mAllSystemApkFiles minus the installed system paths. It stays null
     * until getAppList has run once, so getAppOriginalInfo and getUninstallAppInfos need that call
     * first.
     */
    private static Set<String> mUninstallSystemApkFiles;

    /**
     * Finds a leftover system APK whose manifest names packageName, such as the factory copy of an
     * updated system app. Candidates are parsed one by one until one matches, so every call parses
     * archives again. Returns null when none matches.
     */
    public static OriginalApp getAppOriginalInfo(Context context, final String packageName) {
        for (String apkFile : mUninstallSystemApkFiles) {
            PackageInfo info = AppManager.getPackageInfoFromApkFile(context, apkFile);
            if (info != null && info.packageName.equals(packageName)) {
                return new OriginalApp(apkFile, info);
            }
        }
        return null;
    }

    /**
     * Lazy cache from package name to leftover system APK. It is built from
     * mUninstallSystemApkFiles on first use and never rebuilt, so later getAppList runs don't
     * change it.
     */
    private static Map<String, UninstallAppInfo> mUninstallAppInfos;

    /**
     * Archives that fail to parse or lack a package name are left out. When two APKs share a
     * package name, only the one iterated last is kept, and HashSet order decides which.
     */
    private Map<String, UninstallAppInfo> getUninstallAppInfos() {
        if (mUninstallAppInfos == null) {
            mUninstallAppInfos = new HashMap<>();
            for (String apkFile : mUninstallSystemApkFiles) {
                PackageInfo info = AppManager.getPackageInfoFromApkFile(mContext, apkFile);
                if (info != null && info.packageName != null) {
                    UninstallAppInfo uninstallAppInfo = new UninstallAppInfo(apkFile, info);
                    mUninstallAppInfos.put(info.packageName, uninstallAppInfo);
                }
            }
        }
        return mUninstallAppInfos;
    }

    /**
     * Lists leftover system APKs whose package is not installed at all, so factory copies of
     * updated or still-installed packages drop out. Label and icon failures are logged and leave
     * those fields null, but the entry is still returned.
     */
    public List<PkgInfo> getUninstallAppList() {
        List<PkgInfo> pkgInfoList = new ArrayList<>();
        Map<String, UninstallAppInfo> uninstallAppInfoMap = getUninstallAppInfos();
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> installedPkgList = AppManager.getInstalledPackagesEx(pm);
        List<String> packageList = new ArrayList<>();
        for (PackageInfo pkg : installedPkgList) {
            packageList.add(pkg.packageName);
        }

        for (Map.Entry<String, UninstallAppInfo> entry : uninstallAppInfoMap.entrySet()) {
            // List.contains is a linear scan, so this filter costs the number of installed
            // packages times the number of leftovers.
            if (packageList.contains(entry.getKey())) continue;
            PackageInfo info = entry.getValue().info;
            ApplicationInfo applicationInfo = info.applicationInfo;
            if (applicationInfo == null) continue;
            PkgInfo pkgInfo = new PkgInfo();
            pkgInfo.apkFile = entry.getValue().path;
            pkgInfo.packageName = info.packageName;
            // Points the ApplicationInfo at the archive so loadLabel and loadIcon resolve
            // resources from that file. The write lands on the PackageInfo cached in
            // mUninstallAppInfos and sets the same path on every call.
            applicationInfo.sourceDir = pkgInfo.apkFile;

            try {
                pkgInfo.name = applicationInfo.loadLabel(pm).toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                pkgInfo.icon = applicationInfo.loadIcon(pm);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            pkgInfo.info = info;
            pkgInfoList.add(pkgInfo);
        }
        return pkgInfoList;
    }

    /**
     * Full detail for one package: the same fields as makeApp plus the launch activity,
     * Application class, JAR manifest data, signature scheme, storage stats, installer and raw
     * PackageInfo. Returns null only if the package can't be found. Each extra step fails on its
     * own into null or a fallback without stopping the rest.
     */
    public AppInfo getAppBaseInfo(String packageName) {
        // Signatures, metadata, gids, shared library files, configurations and signing
        // certificates are requested together; makePMFlags then widens the lookup to retained and
        // disabled packages.
        int matchFlags = PackageManager.GET_SIGNATURES
                | PackageManager.GET_META_DATA
                | PackageManager.GET_GIDS
                | PackageManager.GET_SHARED_LIBRARY_FILES
                | PackageManager.GET_CONFIGURATIONS
                | PackageManager.GET_SIGNING_CERTIFICATES;
        PackageInfo info = getPackageInfo(packageName, makePMFlags(matchFlags));

        if (info == null) {
            return null;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.packageName = info.packageName;
        appInfo.versionName = info.versionName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            appInfo.versionCode = info.getLongVersionCode();
        } else {
            appInfo.versionCode = info.versionCode;
        }
        appInfo.installTime = info.firstInstallTime;
        appInfo.updateTime = info.lastUpdateTime;
        appInfo.isLaunchApp = isLauncherApp(info.packageName);
        appInfo.icon = getAppIcon(info.packageName);
        appInfo.launchActivity = getLauncherActivity(info.packageName);
        appInfo.isCoreApp = ClassParser.readFieldBool(info, "coreApp");
        if (info.applicationInfo != null) {
            int appPrivateFlags = getAppPrivateFlags(info.applicationInfo);
            appInfo.name = getAppLabel(info.applicationInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appInfo.minSdk = info.applicationInfo.minSdkVersion;
            }
            appInfo.targetSdk = info.applicationInfo.targetSdkVersion;
            appInfo.sourceDir = info.applicationInfo.sourceDir;
            appInfo.size = getFileSize(info.applicationInfo.sourceDir);
            appInfo.uid = info.applicationInfo.uid;
            appInfo.flags = info.applicationInfo.flags;
            appInfo.privateFlags = appPrivateFlags;
            appInfo.isSystemApp = isSystemApp(info.applicationInfo, appPrivateFlags);
            appInfo.isDisabled = (!info.applicationInfo.enabled || isPackageDisabled(appInfo.packageName));
            appInfo.isBlockUninstall = isUninstallBlocked(info.packageName);
            appInfo.isUninstalled = isAppUninstalled(info.applicationInfo);
            appInfo.isHidden = containsFlags(appPrivateFlags, ApplicationInfo.PRIVATE_FLAG_HIDDEN);
            appInfo.isSuspended = containsFlags(info.applicationInfo.flags, ApplicationInfo.FLAG_SUSPENDED);
            appInfo.isPrivilegeApp = containsFlags(appPrivateFlags, ApplicationInfo.PRIVATE_FLAG_PRIVILEGED);

            appInfo.applicationClass = info.applicationInfo.className;
        }

        appInfo.manifestInfo = getManifestInfo(info.packageName);
        appInfo.signType = getSignTypeInfo(info.packageName);
        appInfo.storageInfo = getPackageSize(mContext, info.packageName);

        appInfo.rawInfo = info;

        // getInstallerPackageName throws for packages it doesn't know; the catch leaves
        // installerPackage null and keeps the rest of the result.
        try {
            // 解析程序包的 “安装程序” 属性
            appInfo.installerPackage = mPackageManager.getInstallerPackageName(info.packageName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return appInfo;
    }

    /**
     * Returns -1 for a null path. File.length itself gives 0 for a missing or unreadable file, so
     * 0 can also mean not found.
     */
    private static long getFileSize(String filePath) {
        if (filePath == null) {
            return -1L;
        }
        return new File(filePath).length();
    }

    /**
     * Installed packages, with two fallbacks. A list of one entry or none counts as failure. A
     * toast is then shown and the shell's pm list packages output is tried. If that also has one
     * entry or none, every uid from SYSTEM_UID to LAST_APPLICATION_UID is queried. The last
     * fallback is returned even if it is empty.
     */
    public static List<PackageInfo> getInstalledPackagesEx(PackageManager pm, int flags) {
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(flags);
        if (packageInfoList != null && packageInfoList.size() > 1) {
            return packageInfoList;
        }
        // The toast appears on every call that reaches the fallbacks, not just the first.
        ToastUtils.show("\u65e0\u6cd5\u8bfb\u53d6\u5e94\u7528\u5217\u8868\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e-\u5e94\u7528\u7ba1\u7406\u6388\u6743");
        List<PackageInfo> adbPackageInfoList = getInstalledPackagesForAdb(pm, flags);
        if (adbPackageInfoList != null && adbPackageInfoList.size() > 1) {
            return adbPackageInfoList;
        }
        // Walks many thousands of uids with one binder call each, so this stage is far slower than
        // the other two.
        return getInstalledPackagesForEnum(pm, flags);
    }

    public static List<PackageInfo> getInstalledPackagesEx(PackageManager pm) {
        return getInstalledPackagesEx(pm, GET_ALL_PACKAGE);
    }

    /**
     * Same first two stages as getInstalledPackagesEx, without the toast or the uid scan. Returns
     * null when both the API and the shell give one entry or none.
     */
    public static List<ApplicationInfo> getInstalledApplicationsEx(PackageManager pm, int flags) {
        List<ApplicationInfo> applicationInfoList = pm.getInstalledApplications(flags);
        if (applicationInfoList != null && applicationInfoList.size() > 1) {
            return applicationInfoList;
        }
        List<ApplicationInfo> adbApplicationInfoList = getInstalledApplicationsForAdb(pm, flags);
        if (adbApplicationInfoList != null && adbApplicationInfoList.size() > 1) {
            return adbApplicationInfoList;
        }
        return null;
    }

    public static List<ApplicationInfo> getInstalledApplicationsEx(PackageManager pm) {
        return getInstalledApplicationsEx(pm, GET_ALL_PACKAGE);
    }

    // 通过 "pm list packages" 读取包名列表
    private static List<String> listPackagesByShell() {
        // Runs pm list packages in a child process and reads its output line by line. Lines
        // starting with "package:" lose that 8-character prefix, so "package:com.example" becomes
        // "com.example"; other lines are kept, trimmed. On failure whatever was read so far is
        // returned, and the reader and process are released in finally.
        List<String> packageNames = new ArrayList<>();
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("pm list packages");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("package:")) {
                    packageNames.add(line.substring(8).trim());
                } else {
                    packageNames.add(line.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(reader);
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return packageNames;
    }

    /**
     * Resolves each name from the shell with the requested flags; names that fail to resolve are
     * logged and skipped.
     */
    private static List<PackageInfo> getInstalledPackagesForAdb(PackageManager pm, int flags) {
        List<String> packageNames = listPackagesByShell();
        List<PackageInfo> packageInfoList = new ArrayList<>();
        for (String packageName : packageNames) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
                if (packageInfo != null) {
                    packageInfoList.add(packageInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageInfoList;
    }

    // 按 uid 枚举已安装的包
    private static List<PackageInfo> getInstalledPackagesForEnum(PackageManager pm, int flags) {
        // Covers system and app uids in one pass. Packages sharing a uid come back together from
        // getPackagesForUid and each is resolved separately. Uids with no package return null and
        // are skipped.
        List<PackageInfo> packageInfoList = new ArrayList<>();
        for (int uid = android.os.Process.SYSTEM_UID; uid <= android.os.Process.LAST_APPLICATION_UID; uid++) {
            String[] packageNames = null;
            try {
                packageNames = pm.getPackagesForUid(uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packageNames != null) {
                for (String packageName : packageNames) {
                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
                        if (packageInfo != null) {
                            packageInfoList.add(packageInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return packageInfoList;
    }

    /**
     * ApplicationInfo counterpart of getInstalledPackagesForAdb, with the same skip-on-failure
     * rule per name.
     */
    private static List<ApplicationInfo> getInstalledApplicationsForAdb(PackageManager pm, int flags) {
        List<String> packageNames = listPackagesByShell();
        List<ApplicationInfo> applicationInfoList = new ArrayList<>();
        for (String packageName : packageNames) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, flags);
                if (applicationInfo != null) {
                    applicationInfoList.add(applicationInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationInfoList;
    }

    /**
     * Context overload; the flags are passed as given, not widened by makePMFlags.
     */
    public static List<PackageInfo> getInstalledPackagesEx(Context context, int flags) {
        return getInstalledPackagesEx(context.getPackageManager(), flags);
    }

    /**
     * Returns null when the package can't be found with GET_ALL_PACKAGE flags.
     */
    public String getAppSourcePath(String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo(packageName);
        return applicationInfo == null ? null : applicationInfo.sourceDir;
    }

    public File getAppSourceFile(String packageName) {
        String sourcePath = getAppSourcePath(packageName);
        return sourcePath == null ? null : new File(sourcePath);
    }

    /**
     * Loads the icon of an APK file that may not be installed. sourceDir and publicSourceDir are
     * set to the file before loadIcon, which reads the icon resource through those paths. Returns
     * null on a parse failure or any error.
     */
    public Drawable getIconFromApkFile(String sourceDir) {
        if (mPackageManager != null) {
            try {
                PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(sourceDir,
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    if (applicationInfo != null) {
                        applicationInfo.sourceDir = sourceDir;
                        applicationInfo.publicSourceDir = sourceDir;
                        return applicationInfo.loadIcon(mPackageManager);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Text after the last dot: "com.example.MainActivity" gives "MainActivity". A name without a
     * dot is returned whole, and null gives an empty string.
     */
    public static String getSimpleClassName(String className) {
        if (className == null) {
            return "";
        }
        int index = className.lastIndexOf(".");
        if (index != -1) {
            className = className.substring(index + 1);
        }
        return className;
    }

    /**
     * Components of one kind, each wrapped with its current enabled state from getComponentState.
     * Failures, including an unknown package, are logged and give an empty list.
     */
    public List<Com> getComponentList(String packageName, int componentFlag) {
        List<Com> comList = new ArrayList<>();
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, makePMFlags(componentFlag));
            ComponentInfo[] infos = null;
            int type = Com.TYPE_ACTIVITY;
            // The flag must be exactly one of the four single GET_* constants. A combined or
            // unknown flag leaves infos null and returns an empty list.
            if (componentFlag == PackageManager.GET_ACTIVITIES) {
                infos = packageInfo.activities;
                type = Com.TYPE_ACTIVITY;
            } else if (componentFlag == PackageManager.GET_RECEIVERS) {
                infos = packageInfo.receivers;
                type = Com.TYPE_RECEIVER;
            } else if (componentFlag == PackageManager.GET_SERVICES) {
                infos = packageInfo.services;
                type = Com.TYPE_SERVICE;
            } else if (componentFlag == PackageManager.GET_PROVIDERS) {
                infos = packageInfo.providers;
                type = Com.TYPE_PROVIDER;
            }
            if (infos != null) {
                for (ComponentInfo info : infos) {
                    comList.add(new Com(type, info, getComponentState(info.packageName, info.name)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comList;
    }

    /**
     * One line per feature, each ending in a newline. An entry with no name describes the required
     * OpenGL ES version, so it is written as its identity hash with that version and its flags in
     * hex.
     */
    public static String toFeature(FeatureInfo[] infos) {
        StringBuilder sb = new StringBuilder();

        for (FeatureInfo info: infos) {
            if (info.name != null) {
                sb.append(info.name);
            } else {
                sb.append(Integer.toHexString(System.identityHashCode(info)) + " glEsVers=" + info.getGlEsVersion() + " fl=0x" + Integer.toHexString(info.flags));
            }
            sb.append('\n');
        }

        return sb.toString();
    }

    /**
     * Long version code on Android P and later, which includes versionCodeMajor in the high bits;
     * the int versionCode on earlier releases.
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
    }

    /**
     * One CertInfo per signature with non-empty bytes, holding uppercase hex MD5 and SHA256
     * fingerprints and the parsed X.509 certificate. A parse failure leaves certificate null, but
     * the entry is still added. Returns null for a null or empty array.
     */
    public static List<CertInfo> getCertInfos(Signature[] sigs) {
        if (sigs == null || sigs.length <= 0) {
            return null;
        }
        List<CertInfo> signCerts = new ArrayList<CertInfo>();
        for (Signature sig: sigs) {
            byte[] certBytes = sig.toByteArray();
            if (certBytes == null || certBytes.length == 0) {
                continue;
            }
            CertInfo info = new CertInfo();
            info.signature = sig;
            info.certMD5 = getSignByCertBytes(certBytes, "MD5");
            info.certSHA256 = getSignByCertBytes(certBytes, "SHA256");

            ByteArrayInputStream bais = null;
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                bais = new ByteArrayInputStream(certBytes);
                info.certificate = (X509Certificate) certFactory.generateCertificate(bais);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(bais);
            }

            signCerts.add(info);
        }

        return signCerts;
    }

    /**
     * Static archive parse with GET_ALL_PACKAGE flags; every error is swallowed without logging
     * and gives null.
     */
    public static PackageInfo getPackageInfoFromApkFile(Context context, final String apkFilePath) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageArchiveInfo(apkFilePath, GET_ALL_PACKAGE);
        } catch (Throwable e) {
        }
        return null;
    }

    private static String getPackageNameFromApkFile(final Context context, String apkFilePath) {
        PackageInfo info = getPackageInfoFromApkFile(context, apkFilePath);
        return info == null ? null : info.packageName;
    }

    /**
     * Storage stats for the package on the primary volume, for the current user. Only on Android O
     * and later; earlier releases and any failure give null. For packages other than the caller's
     * own, queryStatsForPackage needs usage access, and the SecurityException it throws otherwise
     * ends in the catch.
     */
    public static StorageStats getPackageSize(Context context, String packageName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                if (storageManager != null) {
                    StorageVolume primaryVolume = storageManager.getPrimaryStorageVolume();
                    StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    // A null or empty volume uuid means internal storage, addressed by
                    // UUID_DEFAULT. A uuid string that UUID.fromString can't parse throws and ends
                    // in the catch.
                    UUID uuid = primaryVolume.getUuid() != null && !primaryVolume.getUuid().isEmpty()
                            ? UUID.fromString(primaryVolume.getUuid()) : StorageManager.UUID_DEFAULT;
                    if (statsManager != null) {
                        return statsManager.queryStatsForPackage(uuid, packageName, android.os.Process.myUserHandle());
                    }
                }
            }
        } catch (Throwable e) {
            Dbg.print("getPackageSize", e.toString());
        }
        return null;
    }

    /**
     * Parses the installed APK with the hidden PackageParser through reflection. Maps each
     * component's class name to its intent filters, separately for activities, receivers,
     * providers and services. A missing APK path or any reflection or parse error gives null. If
     * two components share a class name, only the later one is kept.
     */
    public AppIntentFilter getAppIntentFilter(String pkgName) {
        String apkFile = getSourceApkFile(mContext, pkgName);
        if (apkFile == null) {
            return null;
        }
        try {
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Object packageParser = ClassParser.newInstance(packageParserClass, null, null);
            Object packageObj = ClassParser.invokeMethod(packageParser, "parsePackage",
                            new Class[]{File.class, int.class}, new Object[] {new File(apkFile), 0});
            List<PackageParser.Component> activities = (List<PackageParser.Component>) ClassParser.readField(packageObj, "activities");
            List<PackageParser.Component> receivers = (List<PackageParser.Component>) ClassParser.readField(packageObj, "receivers");
            List<PackageParser.Component> providers = (List<PackageParser.Component>) ClassParser.readField(packageObj, "providers");
            List<PackageParser.Component> services = (List<PackageParser.Component>) ClassParser.readField(packageObj, "services");

            AppIntentFilter appIntentFilter = new AppIntentFilter();
            if (activities != null) {
                for (PackageParser.Component activity: activities) {
                    appIntentFilter.activity.put(activity.className, activity.intents);
                }
            }
            if (receivers != null) {
                for (PackageParser.Component receiver: receivers) {
                    appIntentFilter.receiver.put(receiver.className, receiver.intents);
                }
            }
            if (providers != null) {
                for (PackageParser.Component provider: providers) {
                    appIntentFilter.provider.put(provider.className, provider.intents);
                }
            }
            if (services != null) {
                for (PackageParser.Component service: services) {
                    appIntentFilter.service.put(service.className, service.intents);
                }
            }

            return appIntentFilter;
        } catch (Exception e) {
            Dbg.print(e.toString());
        }
        return null;
    }

    /**
     * Answers from checkPermission alone: true only for PERMISSION_GRANTED, and any error gives
     * false.
     */
    public boolean hasPermission(String packageName, String permission) {
        try {
            int result = mPackageManager.checkPermission(permission, packageName);
            getOpMode(packageName, permissionToOp(permission));
            return result == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * App-op name linked to a permission, from AppOpsManager.permissionToOp called by reflection.
     * Returns null when the permission has no op or the call fails.
     */
    public String permissionToOp(String permission) {
        try {
            Method method = mAppOpsManager.getClass().getMethod("permissionToOp", String.class);
            return (String) method.invoke(mAppOpsManager, permission);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mode of the op for the package's uid, or MODE_ERRORED on any failure. The uid comes from
     * getPackageUid, which gives 0 for a package it can't resolve.
     */
    public int getOpMode(String packageName, String op) {
        try {
            return mAppOpsManager.checkOpNoThrow(op, getPackageUid(packageName), packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return AppOpsManager.MODE_ERRORED;
        }
    }

    /**
     * Returns 0 when the package can't be resolved.
     */
    private int getPackageUid(String packageName) {
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                return packageInfo.applicationInfo.uid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads Manifest-Version and Created-By from the APK's META-INF/MANIFEST.MF. A fresh
     * AssetManager is created by reflection, and openNonAsset reads the file by its path inside
     * the archive, since it is not under assets/. Any failure returns null after logging the
     * exception and its cause.
     */
    public ManifestInfo getManifestInfo(String packageName) {
        MapReader reader = null;
        AssetManager assets = null;
        try {
            PackageInfo packageInfo = getPackageInfo(packageName);
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                return null;
            }
            assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            // addAssetPath adds the target APK to an AssetManager of its own, closed at the end,
            // and the returned cookie selects that APK in openNonAsset.
            int cookie = (Integer) addAssetPath.invoke(assets, packageInfo.applicationInfo.sourceDir);
            Method openNonAsset = AssetManager.class.getMethod("openNonAsset", int.class, String.class);
            openNonAsset.setAccessible(true);
            InputStream stream = (InputStream) openNonAsset.invoke(assets, cookie, "META-INF/MANIFEST.MF");
            reader = new MapReader(stream);
            reader.setFileType(MapReader.Type.Manifest);
            reader.readEntries(5);
            String createdBy = reader.getString("Created-By");
            String manifestVersion = reader.getString("Manifest-Version");
            return new ManifestInfo(manifestVersion, createdBy);
        } catch (Throwable e) {
            Dbg.print(e.toString());
            if (e.getCause() != null) {
                Dbg.print(e.getCause().toString());
            }
            return null;
        } finally {
            IOUtils.close(reader);
            IOUtils.close(assets);
        }
    }

    /**
     * Reports which APK signature schemes the package declares. It finds the package's JAR
     * signature file and reads its X-Android-APK-Signed header, which signers write to list the
     * newer schemes also present. With no header the answer is "V1", and any thrown error returns
     * a fixed fallback text. The reader and AssetManager are closed in finally.
     */
    public String getSignTypeInfo(String packageName) {
        MapReader reader = null;
        AssetManager assets = null;
        try {
            PackageInfo packageInfo = getPackageInfo(packageName);
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                return null;
            }
            assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            int cookie = (Integer) addAssetPath.invoke(assets, packageInfo.applicationInfo.sourceDir);
            Method openNonAsset = AssetManager.class.getMethod("openNonAsset", int.class, String.class);
            openNonAsset.setAccessible(true);
            // The v1 signature file is named after the signing key's alias, CERT.SF by default.
            String signFile = "META-INF/CERT.SF";
            try (ZipFile zip = new ZipFile(packageInfo.applicationInfo.sourceDir)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    // Takes the first .SF file directly under META-INF/. Index 9 is the position
                    // just after the 9-character "META-INF/", so "META-INF/ANDROID.SF" qualifies
                    // while "META-INF/sub/X.SF" does not. If none is found, the default name
                    // stays.
                    if (name.startsWith("META-INF/") && name.endsWith(".SF") && name.indexOf('/', 9) < 0) {
                        signFile = name;
                        break;
                    }
                }
            }
            InputStream stream;
            try {
                // If the signature file cannot be opened, the stream is null and the outcome
                // depends on how MapReader handles null input. Any exception after that returns
                // the fixed fallback string below.
                stream = (InputStream) openNonAsset.invoke(assets, cookie, signFile);
            } catch (Exception e) {
                e.printStackTrace();
                Dbg.print(e.getCause().toString());
                stream = null;
            }
            reader = new MapReader(stream);
            reader.setFileType(MapReader.Type.Manifest);
            reader.readEntries(6);
            String signed = reader.getString("X-Android-APK-Signed");
            // No header means only the v1 JAR signature is declared.
            if (signed == null) {
                return "V1";
            }
            String signType = "V1";
            // Each scheme number found in the header adds a label after V1: a header of "2, 3"
            // gives "V1, V2, V3", and "3" alone gives "V1, V3".
            if (signed.contains("2")) {
                signType = "V1" + ", V2";
            }
            if (signed.contains("3")) {
                signType = signType + ", V3";
            }
            if (signed.contains("4")) {
                signType = signType + ", V4";
            }
            return signType.startsWith(", ") ? signType.substring(2) : signType;
        } catch (Throwable e) {
            Dbg.print(e.toString());
            if (e.getCause() != null) {
                Dbg.print(e.getCause().toString());
            }
            return "\u672a\u77e5\u7b7e\u540d";
        } finally {
            IOUtils.close(reader);
            IOUtils.close(assets);
        }
    }

    /**
     * Collects the detail sections for one package, keyed by InfoType: four component lists,
     * requested and defined permissions, and native libraries. Sections with nothing to show
     * arrive as null and are removed. Component entries then get their intent filters from
     * getAppIntentFilter, matched by class name, and activities with a LAUNCHER-category filter
     * are marked isLauncher. If the package can't be found, the map is empty.
     */
    public Map<Integer, DetailInfo> getExtraInfoList(String packageName) {
        final Map<Integer, DetailInfo> infoMap = new HashMap<>();
        int flags = PackageManager.GET_ACTIVITIES |
                PackageManager.GET_SERVICES |
                PackageManager.GET_RECEIVERS |
                PackageManager.GET_PROVIDERS |
                PackageManager.GET_PERMISSIONS;
        PackageInfo packageInfo = getPackageInfo(packageName, makePMFlags(flags));
        if (packageInfo != null) {
            infoMap.put(InfoType.ACTIVITY, makeComInfoList(packageInfo.activities, Com.TYPE_ACTIVITY));
            infoMap.put(InfoType.SERVICE, makeComInfoList(packageInfo.services, Com.TYPE_SERVICE));
            infoMap.put(InfoType.RECEIVER, makeComInfoList(packageInfo.receivers, Com.TYPE_RECEIVER));
            infoMap.put(InfoType.PROVIDER, makeComInfoList(packageInfo.providers, Com.TYPE_PROVIDER));
            infoMap.put(InfoType.REQUEST_PERM, getRequestedPermissionList(packageName, packageInfo.requestedPermissions));
            infoMap.put(InfoType.DEFINED_PERM, getDefinedPermissionList(packageInfo.permissions));
            infoMap.put(InfoType.DEFINED_LIB, getLibsFileList(packageInfo.applicationInfo));
        }

        // Removing the null sections first lets the loop below read entry.getValue().data with no
        // null check on the value.
        Iterator<Map.Entry<Integer, DetailInfo>> iterator = infoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == null) {
                iterator.remove();
            }
        }

        // The APK is parsed even when every section is missing; a null result just leaves the
        // filters unset.
        AppIntentFilter appIntentFilter = getAppIntentFilter(packageName);
        if (appIntentFilter != null) {
            for (Map.Entry<Integer, DetailInfo> entry: infoMap.entrySet()) {
                if (!InfoType.isComType(entry.getKey())) {
                    continue;
                }
                // Sections that InfoType.isComType accepts hold Com lists built by
                // makeComInfoList, so the raw data is read as List<Com>.
                List<Com> comList = entry.getValue().data;
                if (comList == null) {
                    continue;
                }
                for (Com com: comList) {
                    switch (com.type) {
                        case Com.TYPE_ACTIVITY:
                            com.filters = appIntentFilter.activity.get(com.info.name);
                            if (com.filters != null) {
                                for (IntentFilter filter: com.filters) {
                                    if (filter.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                                        com.isLauncher = true;
                                        break;
                                    }
                                }
                            }
                            break;
                        case Com.TYPE_SERVICE:
                            com.filters = appIntentFilter.service.get(com.info.name);
                            break;
                        case Com.TYPE_RECEIVER:
                            com.filters = appIntentFilter.receiver.get(com.info.name);
                            break;
                        case Com.TYPE_PROVIDER:
                            com.filters = appIntentFilter.provider.get(com.info.name);
                            break;
                    }
                }
            }
        }

        return infoMap;
    }

    /**
     * Regular files in the native library directory, each with its name and formatted size.
     * Returns null when there is no ApplicationInfo or directory path, or when the directory is
     * missing, unreadable or holds no files.
     */
    private DetailInfo getLibsFileList(ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return null;
        }
        if (applicationInfo.nativeLibraryDir == null) {
            return null;
        }
        File libsDir = new File(applicationInfo.nativeLibraryDir);
        File[] files = libsDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isFile()) {
                    return true;
                }
                return false;
            }
        });

        if (files != null && files.length > 0) {

            DetailInfo<GeneralInfo> detailInfo = new DetailInfo<>();
            detailInfo.data = new ArrayList<>();
            for (File file: files) {
                GeneralInfo generalInfo = new GeneralInfo(file.getName(), FileUtils.makeFileSize(file.length()));
                detailInfo.data.add(generalInfo);
            }
            detailInfo.count = detailInfo.data.size();
            return detailInfo;
        }
        return null;
    }

    /**
     * Wraps each component with its type and current enabled state, -1 if that can't be read.
     * Returns null for a null or empty array, and getExtraInfoList then drops the section.
     */
    private DetailInfo<Com> makeComInfoList(ComponentInfo[] comList, int type) {
        if (comList != null && comList.length > 0) {
            DetailInfo<Com> detailInfo = new DetailInfo<>();
            detailInfo.data = new ArrayList<>();
            for (ComponentInfo com: comList) {
                detailInfo.data.add(new Com(type, com, getComponentState(com.packageName, com.name)));
            }
            detailInfo.count = detailInfo.data.size();
            return detailInfo;
        }
        return null;
    }

    /**
     * Builds the requested-permission rows. A permission the system doesn't know makes
     * getPermissionInfo throw, and the catch drops it entirely, so count can be lower than the
     * number requested. The description comes from the permission's group when one is known,
     * otherwise from the permission itself. Returns null when nothing survives.
     */
    private DetailInfo<GeneralInfo> getRequestedPermissionList(final String packageName, final String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            List<DeclarePerm> declarePermList = new ArrayList<>();
            for (String permission: permissions) {
                DeclarePerm declarePerm = new DeclarePerm(permission);
                try {
                    declarePerm.pi = mPackageManager.getPermissionInfo(permission, 0);
                    declarePerm.groupName = InfoManager.getPermissionGroupByPermissionName(permission);
                    if (declarePerm.groupName != null) {
                        declarePerm.desc = InfoManager.permGroupToDesc(declarePerm.groupName);
                    } else {
                        declarePerm.desc = InfoManager.permToDesc(declarePerm.name);
                    }

                    declarePerm.isGranted = hasPermission(packageName, permission);
                    declarePermList.add(declarePerm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (declarePermList.size() > 0) {
                DetailInfo<GeneralInfo> detailInfo = new DetailInfo<>();
                detailInfo.count = declarePermList.size();
                detailInfo.data = InfoManager.makeRequestedPermList(mContext, declarePermList);
                return detailInfo;
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty array; otherwise count is the array length.
     */
    public DetailInfo<GeneralInfo> getDefinedPermissionList(PermissionInfo[] definedPermissions) {
        if (definedPermissions != null && definedPermissions.length > 0) {
            DetailInfo<GeneralInfo> detailInfo = new DetailInfo<>();
            List<PermissionInfo> permissionInfos = new ArrayList<>(Arrays.asList(definedPermissions));
            detailInfo.data = InfoManager.makeDefinedPermList(permissionInfos);
            detailInfo.count = permissionInfos.size();
            return detailInfo;
        }
        return null;
    }

    /**
     * Uses GET_PERMISSIONS without the GET_ALL_PACKAGE bits. Returns null when the package isn't
     * found, and an empty list when it defines no permissions.
     */
    public List<DefinedPerm> getDefinedPermissionList(String packageName) {
        PackageInfo packageInfo = getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        if (packageInfo != null) {
            List<DefinedPerm> result = new ArrayList<>();
            if (packageInfo.permissions != null && packageInfo.permissions.length > 0) {
                for (PermissionInfo permissionInfo: packageInfo.permissions) {
                    result.add(new DefinedPerm(permissionInfo));
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Same steps per permission as getRequestedPermissionList, returned as a plain list. Returns
     * null when the package isn't found or requests nothing. Unknown permissions are dropped, so
     * the list may be empty.
     */
    public List<DeclarePerm> getDeclaredPermissionList(String packageName) {
        PackageInfo packageInfo = getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            List<DeclarePerm> declarePermList = new ArrayList<>();
            for (String permissionName: packageInfo.requestedPermissions) {
                DeclarePerm declarePerm = new DeclarePerm(permissionName);
                try {
                    declarePerm.pi = mPackageManager.getPermissionInfo(permissionName, 0);
                    declarePerm.groupName = InfoManager.getPermissionGroupByPermissionName(permissionName);
                    if (declarePerm.groupName != null) {
                        declarePerm.desc = InfoManager.permGroupToDesc(declarePerm.groupName);
                    } else {
                        declarePerm.desc = InfoManager.permToDesc(declarePerm.name);
                    }

                    declarePerm.isGranted = hasPermission(packageName, permissionName);
                    declarePermList.add(declarePerm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return declarePermList;
        }
        return null;
    }

    private boolean isComponentDisabled(PackageManager pm, String pkgName, String clsName) {
        int state = pm.getComponentEnabledSetting(new ComponentName(pkgName, clsName));
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    /**
     * True only when this process itself runs as the system uid.
     */
    public static boolean isSystemUid() {
        return android.os.Process.myUid() == android.os.Process.SYSTEM_UID;
    }

    /**
     * Package name declared by an APK file; null for a null path, a file that can't be parsed, or
     * any error.
     */
    public String getPackageFromApkFile(String apkFilePath) {
        if (apkFilePath == null) {
            return null;
        }
        try {
            PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(apkFilePath, GET_ALL_PACKAGE);
            return packageInfo != null ? packageInfo.packageName : null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parsed package info of an APK file with GET_ALL_PACKAGE flags; null for a null path or on
     * failure, which is logged.
     */
    public PackageInfo getPackageInfoFromApkFile(String apkFilePath) {
        if (apkFilePath == null) return null;
        try {
            return mPackageManager.getPackageArchiveInfo(apkFilePath, GET_ALL_PACKAGE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Label from an APK file's parsed ApplicationInfo; null when the path is null, parsing fails
     * or loading throws.
     */
    public String getLabelFromApkFile(String apkFilePath) {
        if (apkFilePath == null) return null;
        try {
            PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(apkFilePath, GET_ALL_PACKAGE);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                return packageInfo.applicationInfo.loadLabel(mPackageManager).toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only if the package and the component are both not disabled and the activity is enabled
     * and exported, which another app needs in order to start it. A null package or class gives
     * false.
     */
    public boolean isEnableStartupActivity(String packageName, String className) {
        if (packageName == null || className == null) {
            return false;
        }
        ComponentName componentName = new ComponentName(packageName, className);
        return isEnableStartupActivity(componentName);
    }

    /**
     * Checks run cheapest first and stop at the first failure. A missing activity makes
     * getActivityInfo throw and ends as false.
     */
    public boolean isEnableStartupActivity(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        if (isPackageDisabled(componentName.getPackageName())) return false;
        if (isComponentDisabled(componentName.getPackageName(), componentName.getClassName())) {
            return false;
        }
        try {
            ActivityInfo activityInfo = mPackageManager.getActivityInfo(componentName, GET_ALL_PACKAGE);
            return activityInfo.enabled && activityInfo.exported;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isEnabledActivity(String packageName, String className) {
        if (packageName == null || className == null) {
            return false;
        }
        ComponentName componentName = new ComponentName(packageName, className);
        return isEnabledActivity(componentName);
    }

    /**
     * Looser than isEnableStartupActivity: it checks only the manifest enabled and exported
     * attributes, not the package or component enabled settings.
     */
    public boolean isEnabledActivity(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        try {
            ActivityInfo activityInfo = mPackageManager.getActivityInfo(componentName, GET_ALL_PACKAGE);
            return activityInfo.enabled && activityInfo.exported;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * False when getActivityInfo can't find the component with GET_ALL_PACKAGE flags.
     */
    public boolean isActivityExists(ComponentName componentName) {
        ActivityInfo activityInfo = getActivityInfo(componentName);
        return activityInfo != null;
    }

    /**
     * The secure setting stores the default input method as "package/class", and the text before
     * the first slash is kept, so "com.example.ime/.Service" gives "com.example.ime". A value with
     * no slash, or one that starts with a slash, is returned unchanged. An unset setting gives
     * null.
     */
    public String getDefaultIMEAppId() {
        String IME = SystemSettings.getSecureString(mContext,
                Settings.Secure.DEFAULT_INPUT_METHOD);

        if (IME != null) {
            int end = IME.indexOf('/');
            if (end > 0) {
                IME = IME.substring(0, end);
            }
        }
        return IME;
    }

    /**
     * Calls the hidden PackageManager.getHomeActivities by reflection, which fills a list of
     * ResolveInfo for every home activity. Those with a non-empty package and class name are added
     * to resultHomeList. Returns the preferred home activity, or null when no default is set. A
     * null resultHomeList or a reflection error returns null, and on error nothing is added.
     */
    public ComponentName getHomeLauncherList(List<ComponentName> resultHomeList) {
        if (resultHomeList == null) {
            return null;
        }
        try {
            PackageManager packageManager = mContext.getPackageManager();
            Method method = packageManager.getClass().getMethod("getHomeActivities", List.class);
            List<ResolveInfo> outActivities = new ArrayList<>();
            ComponentName perferComponentName = (ComponentName) method.invoke(packageManager, outActivities);
            if (outActivities != null) {
                for (ResolveInfo resolveInfo: outActivities) {
                    if (resolveInfo.activityInfo != null &&
                            has(resolveInfo.activityInfo.packageName) &&
                            has(resolveInfo.activityInfo.name)) {
                        resultHomeList.add(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    }
                }
            }
            return perferComponentName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 返回默认启动器 Componentname
    public ComponentName getHomeLauncher() {
        // A throwaway list is passed because getHomeLauncherList returns null for a null list.
        return getHomeLauncherList(new ArrayList<ComponentName>());
    }


    private Drawable getAppRawIcon(String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                PackageInfo pkgInfo = mPackageManager.getPackageInfo(packageName, 0);
                Context ctx = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                int[] dpi = {DisplayMetrics.DENSITY_XXXHIGH, DisplayMetrics.DENSITY_XXHIGH,
                        DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
                for (int density : dpi) {
                    try {
                        Resources res = ctx.getResources();
                        Drawable icon = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            icon = res.getDrawableForDensity(pkgInfo.applicationInfo.icon, density, ctx.getTheme());
                        }
                        if (icon != null) {
                            return icon;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }



    /**
     * Package names of all installed applications; empty when both enumeration stages fail.
     */
    public List<String> getAllApplications() {
        List<String> allApkPackages = new ArrayList<>();
        List<ApplicationInfo> list = getInstalledApplicationsEx(mPackageManager);
        if (list != null) {
            for (ApplicationInfo info: list) {
                allApkPackages.add(info.packageName);
            }
        }
        return allApkPackages;
    }

    /**
     * True when FLAG_STOPPED is set, the state an app is in after install or force stop until it
     * is launched; false for unknown packages.
     */
    public boolean isPackageStopped(String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo(packageName);
        if (applicationInfo == null) {
            return false;
        }
        return (applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    // 安全自检，检测系统用户的安装程序的签名是否与系统签名一致
    public static boolean isErrorSignSystemApp(Context context, String filePath, String sysSign) {
        // Applies only to archives whose sharedUserId is the system uid name. For those, the MD5
        // of the first signature is compared with sysSign, which must be in the uppercase hex form
        // getSystemSignMd5 gives. A mismatch is reported only when both fingerprints are non-empty
        // by TxtUtils.hasValue. Any other archive or a parse error gives false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (packageInfo != null && AppManager.SYSTEM_UID_NAME.equalsIgnoreCase(packageInfo.sharedUserId)) {
                String appSign = getSignByPackageInfo(packageInfo, "MD5");
                return TxtUtils.hasValue(appSign) && TxtUtils.hasValue(sysSign) && !appSign.equals(sysSign);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * True when any bit of flag is set in value. containsFlags(0x6, 0x3) is true because bit 0x2
     * is shared, so testing that every bit of a multi-bit flag is present needs an equality test
     * instead.
     */
    public static boolean containsFlags(int value, int flag) {
        return (value & flag) != 0;
    }

    public static boolean hasAppFlags(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Counts the three disabled states. ENABLED and DEFAULT, where the manifest value applies,
     * count as enabled.
     */
    public static boolean isComponentStateDisabled(int state) {
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    /**
     * Short text for a COMPONENT_ENABLED_STATE_* value. Unknown values, including -1 from
     * getComponentState, fall back to "default".
     */
    public static String makeAppEnabledState(int state) {
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return "enabled";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return "disabled_user";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return "disabled";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return "disabled_until_used";
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return "default";
            default:
                return "default";
        }
    }

    /**
     * 获取 pm 相关查询 flags
     */
    private static int makePMFlags(int flags) {
        // Widens any specific request, so makePMFlags(GET_SIGNATURES) also finds
        // retained-uninstalled packages and ones with disabled components.
        return flags | GET_ALL_PACKAGE;
    }

    /**
     * Maps install-location constants to short names; INSTALL_LOCATION_UNSPECIFIED and any unknown
     * value give "unspecified".
     */
    public static String toInstallLocation(int installLocation) {
        switch (installLocation) {
            case PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY:
                return "internal";
            case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
                return "external";
            case PackageInfo.INSTALL_LOCATION_AUTO:
                return "auto";
            case PackageInfo.INSTALL_LOCATION_UNSPECIFIED:
            default:
                return "unspecified";
        }
    }
}
