/*
 * Turns package-manager records into display data for an app inspector: component detail rows,
 * intent-filter rows, permission rows, flag names, storage sizes and usage-event records.
 * getComInfoList is the main entry point. It builds a set of common rows, then a clickable
 * superclass chain from ClassParser, then one branch per component type. Each branch decodes bit
 * fields through the *ToStr helpers, which all go through addFlags and containsFlags to produce
 * names joined by '|'. Values pass through checkNull or checkEmpty so that blanks become "无" or
 * null. Every member is static and no mutable state is kept, so calls can come in any order.
 */
package com.jalvalin.appinfo.info;

import android.app.usage.StorageStats;
import android.app.usage.UsageEvents;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.PathPermission;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.jalvalin.appinfo.parse.ClassParser;
import com.jalvalin.appinfo.ui.ClassClickableSpan;
import com.jalvalin.appinfo.ui.OnComponentClickListener;
import com.jalvalin.appinfo.usage.StartupInfo;
import com.jalvalin.appinfo.utils.FileUtils;
import com.jalvalin.appinfo.utils.StringUtils;
import com.jalvalin.appinfo.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless helper. The three constants are the placeholder texts that this class and its callers
 * show in place of real values.
 */
public class InfoManager {
    public static final String GET_FAILURE = "获取失败";
    /**
     * ASCII placeholder, shown here for a foreground-service type of 0.
     */
    public static final String NONE_INFO = "none";
    /**
     * '无' (none) is what checkNull puts in place of a blank value and what makeAppStorageInfo
     * returns for null stats.
     */
    public static final String EMPTY_INFO = "无";

    /**
     * Builds the detail rows for one component. com.type, one of the Com.TYPE_ constants, picks the
     * branch. The cast in each branch assumes com.info has the matching runtime
     * type, so a type code that disagrees with the record throws ClassCastException. Any other
     * type value gets only the common rows.
     */
    public static List<GeneralInfo> getComInfoList(Context context, Com com, OnComponentClickListener listener) {
        List<GeneralInfo> infoList = new ArrayList<>();

        ComponentInfo ci = com.info;

        // Null when the component has no label resource of its own or the label failed to load;
        // the label row is then left out rather than shown empty.
        String label = getComLabelReal(context, ci);
        if (label != null) {
            infoList.add(new GeneralInfo("标签", label));
        }
        // The enabled and exported rows always appear, as yes/no text from getSwitchState.
        infoList.add(new GeneralInfo("默认启用", getSwitchState(ci.enabled)));
        infoList.add(new GeneralInfo("外部调用", getSwitchState(ci.exported)));
        infoList.add(new GeneralInfo("状态", comStateToStr(com.state)));
        // Only the entry count of the metadata bundle is shown, so a bundle with three keys reads
        // 'dataSize=3'.
        if (ci.metaData != null) {
            infoList.add(new GeneralInfo("metaData", "dataSize=" + ci.metaData.size()));
        }

        // A null result from ClassParser skips the superclass row entirely.
        List<Class> superClassList = ClassParser.getSuperClassList(context, com.info.packageName, com.info.name);
        if (superClassList != null) {
            SpannableStringBuilder superType = new SpannableStringBuilder();
            for (Class cla : superClassList) {
                // The '>' goes only between entries, so a chain of A, B, C renders as 'A>B>C',
                // with each name a separate clickable span.
                if (superType.length() > 0) {
                    superType.append('>');
                }
                superType.append(makeClassSpan(com.info.packageName, cla, listener));
            }
            // An empty class list leaves the builder empty, and then the row is omitted.
            if (superType.length() > 0) {
                infoList.add(new GeneralInfo("超类", superType).setSpanClickable(true));
            }
        }

        // The branches are exclusive. Each one adds its type-specific rows after the common ones,
        // so the list order is common rows, then superclass, then these.
        if (com.type == Com.TYPE_ACTIVITY) {
            final ActivityInfo cai = (ActivityInfo) ci;
            if (TxtUtils.has(cai.permission)) {
                infoList.add(new GeneralInfo("权限", checkNull(cai.permission)));
            }
            // Shows the raw number and its name, so a launchMode of 2 gives '2-singleTask'.
            infoList.add(new GeneralInfo("模式", cai.launchMode + "-" + launchModeToStr(cai.launchMode)));
            // maxRecents is read only on Lollipop (API 21) and later; older devices get no row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                infoList.add(new GeneralInfo("最大任务", cai.maxRecents));
            }
            if (cai.targetActivity != null) {
                infoList.add(new GeneralInfo("目标组件", cai.targetActivity));
            }
            if (TxtUtils.has(cai.parentActivityName)) {
                infoList.add(new GeneralInfo("父组件", checkNull(cai.parentActivityName)));
            }
            // The orientation row is always added, whatever the value.
            infoList.add(new GeneralInfo("屏幕方向", orientationToStr(cai.screenOrientation)));
            // A zero value drops the row here and in the following flag rows.
            if (cai.configChanges != 0) {
                // The hex value goes on one line and the decoded names on the next, so
                // configChanges 0x3 gives '0x3' followed by 'mcc|mnc'. Bits without an entry in
                // configToStr appear only in the hex.
                String configStr = "0x" + Integer.toHexString(cai.configChanges) + "\n" + configToStr(cai.configChanges);
                infoList.add(new GeneralInfo("配置", configStr));
            }
            if (cai.flags != 0) {
                // Activity flags use the same hex-plus-names layout as configChanges.
                String flagsStr = "0x" + Integer.toHexString(cai.flags) + "\n" + activityInfoFlagsToStr(cai.flags);
                infoList.add(new GeneralInfo("标志", flagsStr));
            }
        } else if (com.type == Com.TYPE_SERVICE) {
            ServiceInfo csi = (ServiceInfo) ci;
            if (TxtUtils.has(csi.permission)) {
                infoList.add(new GeneralInfo("权限", checkNull(csi.permission)));
            }
            // getForegroundServiceType exists only from API 29 (Q). A type of 0 is shown as 'none'
            // instead of the empty string that serviceTypeToStr would return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int type = csi.getForegroundServiceType();
                String typeStr = type == 0 ? NONE_INFO : serviceTypeToStr(type);
                infoList.add(new GeneralInfo("类型", typeStr));
            }
            // This row appears even when flags is 0, unlike the flags row below it.
            infoList.add(new GeneralInfo("独立进程", getSwitchState(containsFlags(csi.flags, ServiceInfo.FLAG_ISOLATED_PROCESS))));
            if (csi.flags != 0) {
                String flagsStr = "0x" + Integer.toHexString(csi.flags) + "\n" + serviceInfoFlagsToStr(csi.flags);
                infoList.add(new GeneralInfo("标志", flagsStr));
            }
        } else if (com.type == Com.TYPE_RECEIVER) {
            // Receivers come as ActivityInfo, so their flags are decoded with the activity flag
            // table.
            ActivityInfo cri = (ActivityInfo) ci;
            // Unlike the activity and service branches, this permission row is always added.
            // checkNull gives null for an absent permission and '无' for a blank one.
            infoList.add(new GeneralInfo("权限", checkNull(cri.permission)));

            if (cri.flags != 0) {
                String flagsStr = "0x" + Integer.toHexString(cri.flags) + "\n" + activityInfoFlagsToStr(cri.flags);
                infoList.add(new GeneralInfo("标志", flagsStr));
            }
        } else if (com.type == Com.TYPE_PROVIDER) {
            ProviderInfo cpi = (ProviderInfo) ci;
            infoList.add(new GeneralInfo("授权ID", cpi.authority));
            infoList.add(new GeneralInfo("读权限", checkNull(cpi.readPermission)));
            infoList.add(new GeneralInfo("写权限", checkNull(cpi.writePermission)));
            infoList.add(new GeneralInfo("URI权限验证", getSwitchState(cpi.grantUriPermissions)));
            // forceUriPermissions is read only from API 29 (Q).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                infoList.add(new GeneralInfo("强制URI权限", getSwitchState(cpi.forceUriPermissions)));
            }
            // pathPermToStr returns null when there are no path permissions, and checkNull keeps
            // that null. An array whose entries hold no read or write permission gives an empty
            // string, which is shown as '无'.
            infoList.add(new GeneralInfo("路径权限", checkNull(pathPermToStr(cpi.pathPermissions))));
            // Both multiprocess and grantUriPermissions are shown as yes/no text.
            infoList.add(new GeneralInfo("多进程", getSwitchState(cpi.multiprocess)));
            if (cpi.flags != 0) {
                String flagsStr = "0x" + Integer.toHexString(cpi.flags) + "\n" + providerInfoFlagsToStr(cpi.flags);
                infoList.add(new GeneralInfo("标志", flagsStr));
            }
        }
        return infoList;
    }

    /**
     * Returns a label only when the component declares its own label resource (labelRes != 0), so
     * components that inherit the application label get null. Any Throwable is logged and yields
     * null, including a failed cast when the loaded label is not a plain String.
     */
    private static String getComLabelReal(Context context, ComponentInfo componentInfo) {
        try {
            if (componentInfo.labelRes != 0) {
                return (String) componentInfo.loadLabel(context.getPackageManager());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the class's simple name in a ClassClickableSpan that covers the whole text. A tap
     * reports the package and the fully qualified class name to the listener, and does nothing
     * when the listener is null. The span length comes from getSimpleName, the same text the
     * SpannableString holds, so the range always fits.
     */
    private static CharSequence makeClassSpan(String pkgName, final Class cls, final OnComponentClickListener listener) {
        SpannableString ss = new SpannableString(cls.getSimpleName());
        ClassClickableSpan classLinkSpan = new ClassClickableSpan(cls.getName()) {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onComponentClick(pkgName, cls.getName());
                }
            }
        };
        ss.setSpan(classLinkSpan, 0, cls.getSimpleName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private static String orientationToStr(int screenOrientation) {
        return ActivityInfoEx.screenOrientationToString(screenOrientation);
    }

    /**
     * Lists each entry's read permission and then its write permission, each followed by a
     * newline; entries with neither add nothing. Read A and write B, then read C alone, give
     * 'A\nB\nC\n', trailing newline included.
     */
    private static String pathPermToStr(PathPermission[] pp) {
        if (pp != null) {
            StringBuilder sb = new StringBuilder();
            for (PathPermission p : pp) {
                if (p.getReadPermission() != null) {
                    sb.append(p.getReadPermission());
                    sb.append('\n');
                }
                if (p.getWritePermission() != null) {
                    sb.append(p.getWritePermission());
                    sb.append('\n');
                }
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Maps the four launch modes to their manifest names; any other value gives '无' (none).
     */
    private static String launchModeToStr(int launchMode) {
        switch (launchMode) {
            case ActivityInfo.LAUNCH_MULTIPLE:
                return "standard";
            case ActivityInfo.LAUNCH_SINGLE_TOP:
                return "singleTop";
            case ActivityInfo.LAUNCH_SINGLE_TASK:
                return "singleTask";
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                return "singleInstance";
            default:
                return "无";
        }
    }

    /**
     * Decodes activity and receiver flags. Names appear in the order of these calls, not in bit
     * order. The calls inside the guards run only on Lollipop (21) or Nougat (24) and later
     * respectively; the other calls run on every level.
     */
    private static String activityInfoFlagsToStr(int flags) {
        StringBuilder sb = new StringBuilder();
        addFlags(sb, flags, ActivityInfo.FLAG_MULTIPROCESS, "multiprocess");
        addFlags(sb, flags, ActivityInfo.FLAG_FINISH_ON_TASK_LAUNCH, "finishOnTaskLaunch");
        addFlags(sb, flags, ActivityInfo.FLAG_CLEAR_TASK_ON_LAUNCH, "clearTaskOnLaunch");
        addFlags(sb, flags, ActivityInfo.FLAG_ALWAYS_RETAIN_TASK_STATE, "alwaysRetainTaskState");
        addFlags(sb, flags, ActivityInfo.FLAG_STATE_NOT_NEEDED, "stateNotNeeded");
        addFlags(sb, flags, ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS, "excludeFromRecents");
        addFlags(sb, flags, ActivityInfo.FLAG_ALLOW_TASK_REPARENTING, "allowTaskReparenting");
        addFlags(sb, flags, ActivityInfo.FLAG_NO_HISTORY, "noHistory");
        addFlags(sb, flags, ActivityInfo.FLAG_FINISH_ON_CLOSE_SYSTEM_DIALOGS, "finishOnCloseSystemDialogs");
        addFlags(sb, flags, ActivityInfo.FLAG_HARDWARE_ACCELERATED, "hardwareAccelerated");
        addFlags(sb, flags, ActivityInfo.FLAG_SHOW_FOR_ALL_USERS, "showForAllUsers");
        addFlags(sb, flags, ActivityInfo.FLAG_IMMERSIVE, "setImmersive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addFlags(sb, flags, ActivityInfo.FLAG_RELINQUISH_TASK_IDENTITY, "relinquishTaskIdentity");
            addFlags(sb, flags, ActivityInfo.FLAG_AUTO_REMOVE_FROM_RECENTS, "autoRemoveFromRecents");
            addFlags(sb, flags, ActivityInfo.FLAG_RESUME_WHILE_PAUSING, "resumeWhilePausing");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            addFlags(sb, flags, ActivityInfo.FLAG_ENABLE_VR_MODE, "enableVrMode");
        }
        addFlags(sb, flags, ActivityInfo.FLAG_ALWAYS_FOCUSABLE, "alwaysFocusable");
        addFlags(sb, flags, ActivityInfo.FLAG_VISIBLE_TO_INSTANT_APP, "visibleToInstantApp");
        addFlags(sb, flags, ActivityInfo.FLAG_IMPLICITLY_VISIBLE_TO_INSTANT_APP, "implicitlyVisibleToInstantApp");
        addFlags(sb, flags, ActivityInfo.FLAG_SUPPORTS_PICTURE_IN_PICTURE, "supportsPictureInPicture");
        addFlags(sb, flags, ActivityInfo.FLAG_SHOW_WHEN_LOCKED, "showWhenLocked");
        addFlags(sb, flags, ActivityInfo.FLAG_TURN_SCREEN_ON, "turnScreenOn");
        addFlags(sb, flags, ActivityInfo.FLAG_SYSTEM_USER_ONLY, "systemUserOnly");
        addFlags(sb, flags, ActivityInfo.FLAG_SINGLE_USER, "singleUser");
        addFlags(sb, flags, ActivityInfo.FLAG_ALLOW_EMBEDDED, "allowEmbedded");
        return sb.toString();
    }

    /**
     * Same pattern for service flags. isolatedProcess is named here and also gets its own yes/no
     * row in getComInfoList.
     */
    private static String serviceInfoFlagsToStr(int flags) {
        StringBuilder sb = new StringBuilder();
        addFlags(sb, flags, ServiceInfo.FLAG_STOP_WITH_TASK, "stopWithTask");
        addFlags(sb, flags, ServiceInfo.FLAG_ISOLATED_PROCESS, "isolatedProcess");
        addFlags(sb, flags, ServiceInfo.FLAG_EXTERNAL_SERVICE, "externalService");
        addFlags(sb, flags, ServiceInfo.FLAG_USE_APP_ZYGOTE, "useAppZygote");
        addFlags(sb, flags, ServiceInfo.FLAG_VISIBLE_TO_INSTANT_APP, "visibleToInstantApp");
        addFlags(sb, flags, ServiceInfo.FLAG_SINGLE_USER, "singleUser");
        return sb.toString();
    }

    /**
     * Decodes the foreground-service type bit set; getComInfoList calls it only for a nonzero
     * type. A type with the dataSync and location bits gives 'dataSync|location'.
     */
    private static String serviceTypeToStr(int flags) {
        StringBuilder sb = new StringBuilder();
        addFlags(sb, flags, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                , "dataSync");
        addFlags(sb, flags, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                , "mediaPlayback");
        addFlags(sb, flags, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
                , "phoneCall");
        addFlags(sb, flags, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                , "location");
        addFlags(sb, flags, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
                , "connectedDevice");
        addFlags(sb, flags, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                , "mediaProjection");
        addFlags(sb, flags, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
                , "manifest");
        return sb.toString();
    }

    private static String providerInfoFlagsToStr(int flags) {
        StringBuilder sb = new StringBuilder();
        addFlags(sb, flags, ProviderInfo.FLAG_VISIBLE_TO_INSTANT_APP, "visibleToInstantApp");
        addFlags(sb, flags, ProviderInfo.FLAG_SINGLE_USER, "singleUser");
        return sb.toString();
    }

    /**
     * Decodes an activity's configChanges in the listed order. colorMode is checked only on Oreo
     * (26) and later.
     */
    private static String configToStr(int configChanges) {
        StringBuilder sb = new StringBuilder();
        addFlags(sb, configChanges, ActivityInfo.CONFIG_MCC, "mcc");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_MNC, "mnc");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_LOCALE, "locale");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_TOUCHSCREEN, "touchScreen");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_KEYBOARD, "keyboard");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_KEYBOARD_HIDDEN, "keyboardHidden");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_NAVIGATION, "navigation");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_ORIENTATION, "orientation");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_SCREEN_LAYOUT, "screenLayout");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_UI_MODE, "uiMode");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_SCREEN_SIZE, "screenSize");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE, "smallestScreenSize");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_DENSITY, "density");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_LAYOUT_DIRECTION, "layoutDirection");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addFlags(sb, configChanges, ActivityInfo.CONFIG_COLOR_MODE, "colorMode");
        }
        addFlags(sb, configChanges, ActivityInfo.CONFIG_ASSETS_PATHS, "assetsPaths");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_FONT_SCALE, "fontScale");
        addFlags(sb, configChanges, ActivityInfo.CONFIG_WINDOW_CONFIGURATION, "windowConfiguration");
        return sb.toString();
    }

    /**
     * Appends the name when any bit of target is set in flags. A '|' goes before every name except
     * the first, so successive calls build a list such as 'mcc|locale'. The separator test uses
     * the builder's length, so each decoded value needs a fresh builder.
     */
    private static void addFlags(StringBuilder sb, int flags, int target, String flagsName) {
        if (containsFlags(flags, target)) {
            if (sb.length() != 0) {
                sb.append('|');
            }
            sb.append(flagsName);
        }
    }

    /**
     * Looks up the ApplicationInfo and asks PackageManager for its label. An unknown package or
     * any other exception is logged and null is returned.
     */
    public static String getAppLabelReal(Context context, String pkgName) {
        try {
            ApplicationInfo a = context.getPackageManager().
                    getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return context.getPackageManager().getApplicationLabel(a).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tests each ApplicationInfo FLAG_ bit in a fixed order and adds a name for each one that is
     * set. A flags value of 0 gives an empty list, never null. Bits without a check here are
     * ignored.
     */
    public static List<String> getAppFlagsList(int flags) {
        List<String> flagsList = new ArrayList<>();
        if (containsFlags(flags, ApplicationInfo.FLAG_SYSTEM)) {
            flagsList.add("system");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_DEBUGGABLE)) {
            flagsList.add("debuggable");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_HAS_CODE)) {
            flagsList.add("hasCode");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_PERSISTENT)) {
            flagsList.add("persistent");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_FACTORY_TEST)) {
            flagsList.add("factoryTest");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_ALLOW_TASK_REPARENTING)) {
            flagsList.add("allowTaskReparenting");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA)) {
            flagsList.add("allowClearUserData");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) {
            flagsList.add("updateSystemApp");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_TEST_ONLY)) {
            flagsList.add("testOnly");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS)) {
            flagsList.add("supportsSmallScreens");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS)) {
            flagsList.add("supportsNormalScreens");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS)) {
            flagsList.add("supportsLargeScreens");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_RESIZEABLE_FOR_SCREENS)) {
            flagsList.add("resizeableForScreens");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES)) {
            flagsList.add("supportsScreenDensities");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_VM_SAFE_MODE)) {
            flagsList.add("vmSafeMode");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_ALLOW_BACKUP)) {
            flagsList.add("allowBackup");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_KILL_AFTER_RESTORE)) {
            flagsList.add("killAfterRestore");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_RESTORE_ANY_VERSION)) {
            flagsList.add("restoreAnyVersion");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_EXTERNAL_STORAGE)) {
            flagsList.add("externalStorage");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_SUPPORTS_XLARGE_SCREENS)) {
            flagsList.add("supportsXlargesScreens");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_LARGE_HEAP)) {
            flagsList.add("largeHeap");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_STOPPED)) {
            flagsList.add("stopped");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_SUPPORTS_RTL)) {
            flagsList.add("supportsRtl");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_INSTALLED)) {
            flagsList.add("installed");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_IS_DATA_ONLY)) {
            flagsList.add("isDataOnly");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_IS_GAME)) {
            flagsList.add("isGame");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_FULL_BACKUP_ONLY)) {
            flagsList.add("fullBackupOnly");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC)) {
            flagsList.add("usesCleartextTraffic");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS)) {
            flagsList.add("extractNativeLibs");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_HARDWARE_ACCELERATED)) {
            flagsList.add("harewareAccelerated");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_SUSPENDED)) {
            flagsList.add("suapended");
        }
        if (containsFlags(flags, ApplicationInfo.FLAG_MULTIARCH)) {
            flagsList.add("multiarch");
        }
        return flagsList;
    }

    /**
     * Same approach for ApplicationInfo.privateFlags: a fixed test order, one name per matching
     * constant, and an empty list for 0.
     */
    public static List<String> getAppPrivateFlagsList(int privateFlags) {
        List<String> flagsList = new ArrayList<>();
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_HIDDEN)) {
            flagsList.add("hidden");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_CANT_SAVE_STATE)) {
            flagsList.add("cantSaveState");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_PRIVILEGED)) {
            flagsList.add("privileged");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_HAS_DOMAIN_URLS)) {
            flagsList.add("hasDomainUrls");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_DEFAULT_TO_DEVICE_PROTECTED_STORAGE)) {
            flagsList.add("defaultToDeviceProtectedStorage");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_DIRECT_BOOT_AWARE)) {
            flagsList.add("directBootAware");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_INSTANT)) {
            flagsList.add("instant");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_PARTIALLY_DIRECT_BOOT_AWARE)) {
            flagsList.add("partiallyDirectBootAware");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_REQUIRED_FOR_SYSTEM_USER)) {
            flagsList.add("requiredForSystemUser");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_ACTIVITIES_RESIZE_MODE_RESIZEABLE)) {
            flagsList.add("activitiesResizeModeResizeable");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_ACTIVITIES_RESIZE_MODE_UNRESIZEABLE)) {
            flagsList.add("activitiesResizeModeUnresizeable");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_ACTIVITIES_RESIZE_MODE_RESIZEABLE_VIA_SDK_VERSION)) {
            flagsList.add("activitiesResizeModeResizeableViaSdkVersion");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_BACKUP_IN_FOREGROUND)) {
            flagsList.add("backupInForeground");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_STATIC_SHARED_LIBRARY)) {
            flagsList.add("staticSharedLibrary");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_ISOLATED_SPLIT_LOADING)) {
            flagsList.add("isolatedSplitLoading");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_VIRTUAL_PRELOAD)) {
            flagsList.add("virtualPreload");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_OEM)) {
            flagsList.add("oem");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_VENDOR)) {
            flagsList.add("vendor");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_PRODUCT)) {
            flagsList.add("product");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_SIGNED_WITH_PLATFORM_KEY)) {
            flagsList.add("signedWithPlatformKey");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_SYSTEM_EXT)) {
            flagsList.add("productServices");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_USES_NON_SDK_API)) {
            flagsList.add("usesNonSdkApi");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_PROFILEABLE_BY_SHELL)) {
            flagsList.add("profileableByShell");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_HAS_FRAGILE_USER_DATA)) {
            flagsList.add("hasFragileUserData");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_USE_EMBEDDED_DEX)) {
            flagsList.add("useEmbeddedDex");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_ALLOW_CLEAR_USER_DATA_ON_FAILED_RESTORE)) {
            flagsList.add("allowClearUserDataOnFailedRestore");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_ALLOW_AUDIO_PLAYBACK_CAPTURE)) {
            flagsList.add("allowAudioPlaybackCapture");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_IS_RESOURCE_OVERLAY)) {
            flagsList.add("isResourceOverlay");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_REQUEST_LEGACY_EXTERNAL_STORAGE)) {
            flagsList.add("requestLegacyExternalStorage");
        }
        if (containsFlags(privateFlags, ApplicationInfo.PRIVATE_FLAG_ODM)) {
            flagsList.add("odm");
        }
        return flagsList;
    }

    /**
     * True when flags and query share at least one bit, not only when all of query is present.
     * flags 0b0101 with query 0b0110 gives 0b0100, so the result is true. A query of 0 always
     * gives false.
     */
    public static boolean containsFlags(int flags, int query) {
        return (flags & query) != 0;
    }

    /**
     * '是' (yes) for true, '否' (no) for false.
     */
    public static String getSwitchState(boolean state) {
        return state ? "是" : "否";
    }


    /**
     * Returns null, not an empty list, for null or empty input. Otherwise the first row is a
     * header with empty detail. One row follows per filter, holding its multi-line text in this
     * order: actions, categories, scheme/authority/path URIs, data types, then priority.
     */
    public static List<GeneralInfo> getIntentFilterList(List<IntentFilter> intentFilterList) {
        if (intentFilterList == null || intentFilterList.isEmpty()) {
            return null;
        }
        List<GeneralInfo> intentList = new ArrayList<>();

        intentList.add(new GeneralInfo("Intent过滤器", ""));
        for (int i = 0; i < intentFilterList.size(); i++) {
            IntentFilter intent = intentFilterList.get(i);
            // Each filter gets a fresh builder, so one row's text cannot carry into the next.
            SpannableStringBuilder fstr = new SpannableStringBuilder();


            if (intent.countActions() > 0) {
                for (int j = 0; j < intent.countActions(); j++) {
                    // The bold span starts at the last '.', so 'android.intent.action.MAIN' shows
                    // '.MAIN' in bold (the dot is at index 21). A name without a dot comes back
                    // unstyled, because lastIndexOf gives -1.
                    fstr.append(makeBoldSpan(intent.getAction(j), intent.getAction(j).lastIndexOf("."))).append('\n');
                }
            }

            if (intent.countCategories() > 0) {
                for (int j = 0; j < intent.countCategories(); j++) {
                    fstr.append(makeBoldSpan(intent.getCategory(j), intent.getCategory(j).lastIndexOf("."))).append('\n');
                }
            }

            final int schemes = intent.countDataSchemes();
            final int paths = intent.countDataPaths();
            // Schemes and authorities are paired by index, so this block runs only when there is
            // at least one authority per scheme. Paths are paired the same way but may run out:
            // with 2 schemes, 2 authorities and 1 path, the second URI has no path. A filter with
            // fewer authorities than schemes shows no URIs at all.
            if (schemes > 0 && intent.countDataAuthorities() >= schemes) {
                for (int j = 0; j < schemes; j++) {
                    StringBuilder data = new StringBuilder();
                    int port = intent.getDataAuthority(j).getPort();
                    data.append(intent.getDataScheme(j))
                            .append("://")
                            .append(intent.getDataAuthority(j).getHost())
                            .append(port >= 0 ? (":" + port) : "");
                    if (j < paths) {
                        data.append(intent.getDataPath(j).getPath());
                    }
                    fstr.append(data.toString());
                    fstr.append('\n');
                }
            }

            // Each MIME type gets its own 'dataType=' line.
            for (int j = 0; j < intent.countDataTypes(); j++) {
                fstr.append("dataType=").append(intent.getDataType(j)).append('\n');
            }

            // A priority of 0 is omitted. When present, the priority line has no trailing newline,
            // while every other line does.
            if (intent.getPriority() != 0) {
                fstr.append("priority=").append(String.valueOf(intent.getPriority()));
            }

            // The filter text becomes the row name, with an empty detail.
            intentList.add(new GeneralInfo(fstr, ""));
        }
        return intentList;
    }

    private static SpannableString makeBoldSpan(String txt) {
        SpannableString ss = new SpannableString(txt);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ss.setSpan(boldSpan, 0, txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Bolds from index from to the end. A from of -1 returns the plain string, so callers can pass
     * lastIndexOf results directly.
     */
    private static CharSequence makeBoldSpan(String str, int from) {
        if (from == -1) {
            return str;
        } else {
            SpannableString ss = new SpannableString(str);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ss.setSpan(boldSpan, from, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return ss;
        }
    }

    /**
     * Bolds the end-exclusive range from..to.
     */
    private static SpannableString makeBoldSpan(String str, int from, int to) {
        SpannableString ss = new SpannableString(str);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        ss.setSpan(boldSpan, from, to, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Builds one row per declared permission, skipping null or empty names; null input gives an
     * empty list. The detail lists the group if there is one, then the protection level, then the
     * protection flags if any were decoded.
     */
    public static List<GeneralInfo> makeDefinedPermList(List<PermissionInfo> pid) {
        List<GeneralInfo> defList = new ArrayList<>();
        if (pid != null) {
            for (PermissionInfo p : pid) {
                if (p.name == null || p.name.isEmpty()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                String flags = protectFlagsToStr(p);

                // lastIndexOf('.') + 1 starts the bold just after the dot. In
                // 'android.permission.CAMERA' the dot is at 18, so 'CAMERA' (19 to 25) is bold. A
                // name without a dot gets -1 + 1 = 0 and is bold throughout.
                GeneralInfo info = new GeneralInfo(makeBoldSpan(p.name, p.name.lastIndexOf('.') + 1, p.name.length()), "");
                if (TxtUtils.has(p.group)) {
                    sb.append("权限组: ").append(p.group).append("\n");
                }
                // The level line is always present and ends with a newline, even when no flags
                // line follows.
                sb.append("级别: ").append(protectLevelToStr(p)).append("\n");
                if (TxtUtils.has(flags)) {
                    // The flags line has no trailing newline, so the detail ends either with it or
                    // with the level line's newline.
                    sb.append("标志: ").append(flags);
                }
                info.detail = sb.toString();
                defList.add(info);
            }
        }
        return defList;
    }

    /**
     * Same row shape as makeDefinedPermList, used for permissions the app requests, with the
     * granted state and a description added. The gray color is parsed once, before the loop.
     */
    public static List<GeneralInfo> makeRequestedPermList(Context context, List<DeclarePerm> pid) {
        List<GeneralInfo> defList = new ArrayList<>();
        if (pid != null) {
            int grayColor = Color.parseColor("#808080");
            for (DeclarePerm p : pid) {
                if (p.name == null || p.name.isEmpty()) {
                    continue;
                }
                GeneralInfo info = new GeneralInfo(makeBoldSpan(p.name, p.name.lastIndexOf(".") + 1, p.name.length()), "");
                // The row is added before its detail is filled in. This works because the list
                // holds the same object that is updated below.
                defList.add(info);

                StringBuilder sb = new StringBuilder();
                if (TxtUtils.has(p.groupName)) {
                    sb.append("权限组: ").append(p.groupName).append("\n");
                }
                sb.append("级别: ").append(protectLevelToStr(p.pi)).append("\n");
                String flags = protectFlagsToStr(p.pi);
                if (TxtUtils.has(flags)) {
                    sb.append("标志: ").append(flags).append("\n");
                }
                // Granted state is always shown as yes/no text. The description line comes last
                // and has no trailing newline.
                sb.append("已授权: ").append(InfoManager.getSwitchState(p.isGranted)).append("\n");
                if (TxtUtils.has(p.desc)) {
                    sb.append("描述: ").append(checkNull(p.desc));
                }
                info.detail = sb.toString();

                // Permissions that DeclarePerm reports as system ones get a gray, italic name; the
                // others keep the default styling.
                if (p.isSystem()) {
                    info.nameTextColor = grayColor;
                    info.nameTextItalic = true;
                }
            }
        }
        return defList;
    }

    /**
     * The flag bits are masked off before the switch, as DeclarePerm.level does it.
     */
    private static String protectLevelToStr(PermissionInfo pi) {
        switch (DeclarePerm.level(pi)) {
            case PermissionInfo.PROTECTION_NORMAL:
                return "normal";
            case PermissionInfo.PROTECTION_DANGEROUS:
                return "dangerous";
            case PermissionInfo.PROTECTION_SIGNATURE:
                return "signature";
            case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
                return "signatureOrSystem";
            // Any other base level value reads 'none'.
            default:
                return "none";
        }
    }

    /**
     * Before API 28 the protection flags are the flag bits of protectionLevel (DeclarePerm.flags).
     */
    private static String protectFlagsToStr(PermissionInfo pi) {
        int prot = DeclarePerm.flags(pi);
        // Each known PROTECTION_FLAG_ bit is named in this fixed order. An empty result makes both
        // permission-list builders leave out the flags line.
        StringBuilder sb = new StringBuilder();
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_PRIVILEGED, "privileged");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_DEVELOPMENT, "development");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_APPOP, "appop");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_PRE23, "pre23");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_INSTALLER, "installer");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_VERIFIER, "verifier");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_PREINSTALLED, "preinstalled");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_SETUP, "setup");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_INSTANT, "instant");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_RUNTIME_ONLY, "runtime");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_OEM, "oem");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_VENDOR_PRIVILEGED, "verdorPrivileged");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_SYSTEM_TEXT_CLASSIFIER, "systemTextClassifier");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_WELLBEING, "wellbeing");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_DOCUMENTER, "documenter");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_CONFIGURATOR, "configurator");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_INCIDENT_REPORT_APPROVER, "approver");
        addFlags(sb, prot, PermissionInfo.PROTECTION_FLAG_APP_PREDICTOR, "appPredictor");
        return sb.toString();
    }

    /**
     * Gives a Chinese display name for nine platform permission groups, so the CAMERA group gives
     * '相机'. Null input and any other group give null.
     */
    public static String permGroupToDesc(String permissionGroup) {
        if (permissionGroup == null) return null;
        switch (permissionGroup) {
            case "android.permission-group.STORAGE":
                return "存储";
            case "android.permission-group.CAMERA":
                return "相机";
            case "android.permission-group.CONTACTS":
                return "通讯录";
            case "android.permission-group.LOCATION":
                return "位置";
            case "android.permission-group.PHONE":
                return "电话";
            case "android.permission-group.MICROPHONE":
                return "麦克风";
            case "android.permission-group.CALENDAR":
                return "日历";
            case "android.permission-group.SMS":
                return "短信";
            case "android.permission-group.SENSORS":
                return "传感器";
            default:
                return null;
        }
    }

    /**
     * Maps a fixed set of runtime permission names to their platform group. Each of the nine
     * groups it can return has a name in permGroupToDesc, so chaining the two gives a display
     * name: READ_SMS leads to the SMS group and then to '短信'. Unlisted names give null.
     */
    public static String getPermissionGroupByPermissionName(String permissionName) {
        switch (permissionName) {
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                return "android.permission-group.CALENDAR";
            case "android.permission.CAMERA":
                return "android.permission-group.CAMERA";
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.GET_ACCOUNTS":
                return "android.permission-group.CONTACTS";
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                return "android.permission-group.LOCATION";
            case "android.permission.RECORD_AUDIO":
                return "android.permission-group.MICROPHONE";
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
            case "android.permission.PROCESS_OUTGOING_CALLS":
                return "android.permission-group.PHONE";
            case "android.permission.BODY_SENSORS":
                return "android.permission-group.SENSORS";
            case "android.permission.SEND_SMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.READ_SMS":
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.RECEIVE_MMS":
                return "android.permission-group.SMS";
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "android.permission-group.STORAGE";
            default:
                return null;
        }
    }

    /**
     * Short Chinese descriptions for eight special permissions, such as INTERNET giving '联网'. Null
     * and any other name give null.
     */
    public static String permToDesc(String permissionName) {
        if (permissionName == null) return null;
        switch (permissionName) {
            case "android.permission.WRITE_SETTINGS":
                return "修改系统设置";
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return "悬浮窗";
            case "android.permission.BIND_DEVICE_ADMIN":
                return "绑定设备管理器";
            case "android.permission.BIND_ACCESSIBILITY_SERVICE":
                return "绑定无障碍服务";
            case "android.permission.PACKAGE_USAGE_STATS":
                return "应用统计";
            case "android.permission.REQUEST_INSTALL_PACKAGES":
                return "请求安装应用";
            case "android.permission.REQUEST_DELETE_PACKAGES":
                return "请求卸载应用";
            case "android.permission.INTERNET":
                return "联网";
            default:
                return null;
        }
    }

    /**
     * Joins two renderings of the same byte count, one from FileUtils and one from StringUtils, as
     * 'first (second)'.
     */
    public static String makeSizeInfo(long bytes) {
        return FileUtils.makeFileSize(bytes) + " (" + StringUtils.formatSize(bytes) + ")";
    }

    /**
     * Reduces a value to a non-blank string or null. Null and whitespace-only values both give
     * null. Non-strings go through String.valueOf, so an Integer 5 gives '5'.
     */
    public static String checkEmpty(Object val) {
        if (val == null) {
            return null;
        }
        String value = null;
        if (val instanceof String) {
            value = (String) val;
        } else {
            value = String.valueOf(val);
        }
        if (value.trim().isEmpty()) {
            return null;
        }
        return value;
    }

    /**
     * Like checkEmpty, but a whitespace-only value becomes '无' instead of null; null still returns
     * null. So '  ' gives '无' here and null from checkEmpty.
     */
    public static String checkNull(Object val) {
        if (val == null) {
            return null;
        }
        String value = null;
        if (val instanceof String) {
            value = (String) val;
        } else {
            value = String.valueOf(val);
        }
        if (value.trim().isEmpty()) {
            value = EMPTY_INFO;
        }
        return value;
    }

    /**
     * Produces three lines, for app, data and cache bytes, each formatted by makeSizeInfo and
     * ending with a newline. Null stats give '无'.
     */
    public static String makeAppStorageInfo(StorageStats stats) {
        if (stats != null) {
            return "应用大小: " + makeSizeInfo(stats.getAppBytes())
                    + "\n数据大小: " + makeSizeInfo(stats.getDataBytes())
                    + "\n缓存大小: " + makeSizeInfo(stats.getCacheBytes())
                    + '\n';
        }
        return EMPTY_INFO;
    }

    /**
     * Colors the whole line. Input that TxtUtils treats as empty is returned as it is, without a
     * span.
     */
    public static CharSequence makeSpanText(String line, int color) {
        if (TxtUtils.isEmpty(line)) {
            return line;
        }
        SpannableString sourceSS = new SpannableString(line);
        sourceSS.setSpan(new ForegroundColorSpan(color), 0, line.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sourceSS;
    }

    /**
     * Copies type, package, class and timestamp from the usage event, then sets enableLaunch from
     * whether the named activity is exported. If the lookup throws, for example because the class
     * is not an activity of that package, the exception is logged and enableLaunch keeps whatever
     * StartupInfo starts it with.
     */
    public static StartupInfo makeMonInfo(Context context, UsageEvents.Event event) {
        StartupInfo startupInfo = new StartupInfo();
        startupInfo.type = event.getEventType();
        startupInfo.packageName = event.getPackageName();
        startupInfo.className = event.getClassName();
        startupInfo.startupTime = event.getTimeStamp();
        try {
            startupInfo.enableLaunch = context.getPackageManager().getActivityInfo(
                    new ComponentName(startupInfo.packageName, startupInfo.className), 0).exported;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startupInfo;
    }

    public static String getSimpleName(String name) {
        return AppManager.getSimpleClassName(name);
    }

    /**
     * Names each PackageManager enabled state in Chinese; values outside the five cases read '未知'
     * (unknown).
     */
    private static String comStateToStr(int state) {
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return "默认";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return "禁用";
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return "启用";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return "用户禁用";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return "禁用直到使用";
            default:
                return "未知";
        }
    }
}
