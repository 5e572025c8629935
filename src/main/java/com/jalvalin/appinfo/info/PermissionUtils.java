/*
 * Helpers for runtime permissions, the usage-stats app op and system settings screens. Request
 * methods go through getDeniedPermissions, which returns null when nothing is missing: they return
 * true without asking, or false once the system dialog is launched. The answer arrives later, so
 * the host's onRequestPermissionsResult must pass its arrays to onRequestPermissionsResult here,
 * which splits them into granted and denied callbacks. Settings screens give no permission result,
 * so those methods start an activity and retry with a plainer intent if the first start throws.
 */
package com.jalvalin.appinfo.info;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public interface OnRequestPermissionsResultCallbacks {
        /**
         * 权限申请成功回调
         */
        void onPermissionsGranted(int requestCode, List<String> granted, boolean isAllGranted);

        /**
         * 权限申请失败回调
         */
        void onPermissionsDenied(int requestCode, List<String> denied, boolean isAllDenied);
    }

    /**
     * Runtime permissions exist from API 23; below that level the permission methods report
     * everything as granted.
     */
    public static boolean needPermission() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * 判断是否有对应的权限
	 */
	public static boolean hasPermissions(Context context, @NonNull String... perms) {
		//6.0以下默认为有权限,不需要动态权限申请
		if (!needPermission()) {
			return true;
		}
		// Stops at the first missing permission; an empty perms array returns true.
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}


	/**
	 * 动态申请权限
	 */
	public static boolean requestPermissions(Activity activity, int requestCode, @NonNull String... perms) {
		if (!needPermission()) {
			return true;
		}
		// Null means every requested permission is already held, so no dialog is shown and true is
		// returned.
		List<String> notGranted = getDeniedPermissions(activity, perms);
		if (notGranted == null) {
			return true;
		}
		// Only the missing permissions are asked for; false tells the caller to wait for the
		// asynchronous result under requestCode.
		ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[notGranted.size()]), requestCode);
		return false;
	}

	public static boolean requestPermissions(Fragment fragment, int requestCode, @NonNull String... perms) {
		if (!needPermission()) {
			return true;
		}
		// getContext() is null while the fragment is detached, so call this only once it is
		// attached.
		List<String> notGranted = getDeniedPermissions(fragment.getContext(), perms);
		if (notGranted == null) {
			return true;
		}
		fragment.requestPermissions(notGranted.toArray(new String[notGranted.size()]), requestCode);
		return false;
	}

	@Nullable
	private static List<String> getDeniedPermissions(Context context, @NonNull String... perms) {
		if (!needPermission()) {
			return null;
		}
		List<String> notGranted = new ArrayList<>();
		for (String perm : perms) {
			if (!hasPermissions(context, perm)) {
				notGranted.add(perm);
			}
		}
		// An empty list becomes null, the single signal for nothing missing.
		if (notGranted.isEmpty()) {
			return null;
		}
		return notGranted;
	}

	/**
	 * 在Activity的onRequestPermissionsResult()方法中使用，返回权限申请结果
	 */
	public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, OnRequestPermissionsResultCallbacks callbacks) {
		// grantResults must be at least as long as permissions. If both arrays are empty, as after
		// an interrupted request, neither callback runs.
		List<String> grantedList = new ArrayList<>();
		List<String> deniedList = new ArrayList<>();
		int i = 0;
		for (String permission : permissions) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				grantedList.add(permission);
			} else {
				deniedList.add(permission);
			}
			i++;
		}
		if (callbacks != null) {
			// Each callback fires only for a non-empty list, and its boolean says whether the
			// other list is empty. Example: 2 granted and 1 denied gives
			// onPermissionsGranted(false) then onPermissionsDenied(false); all granted gives only
			// onPermissionsGranted(true).
			if (!grantedList.isEmpty()) {
				callbacks.onPermissionsGranted(requestCode, grantedList, deniedList.isEmpty());
			}
			if (!deniedList.isEmpty()) {
				callbacks.onPermissionsDenied(requestCode, deniedList, grantedList.isEmpty());
			}
		}
	}

	/**
	 * 动态申请存储权
	 */
	public static void requestStorage(@NonNull Fragment fragment, int requestCode) {
		requestPermissions(fragment, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * 动态申请存储权
	 */
	public static void requestStorage(@NonNull Activity activity, int requestCode) {
		requestPermissions(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static boolean canReadApps(@NonNull Context context) {
		// A list of 0 or 1 packages counts as being unable to read other apps.
		final List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		return packageInfoList != null && packageInfoList.size() > 1;//仅列出自身应用
	}

	public static boolean canUsageStats(@NonNull Context context) {
		// Any mode other than MODE_ALLOWED, including the MODE_ERRORED fallback, goes on to the
		// event query below.
		int ret = getSelfOpMode(context, AppOpsManager.OPSTR_GET_USAGE_STATS);
		if (ret == AppOpsManager.MODE_ALLOWED) {
			return true;
		}
		//再通过查询UsageEvents验证一次
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				@SuppressWarnings("WrongConstant")
				UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
				if (manager == null) {
					return false;
				}
				// Any event between time 0 and now counts as access, so a granted app with an
				// empty usage history still returns false.
				UsageEvents events = manager.queryEvents(0, System.currentTimeMillis());
				return events != null && events.hasNextEvent();
			}
		} catch (Throwable e) {
			// Any throwable from the query counts as no access.
			e.printStackTrace();
		}
		return false;
	}

	public static int getSelfOpMode(Context context, String op) {
		@SuppressWarnings("WrongConstant")
		AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		if (manager != null) {
			try {
				// API 29 and up use unsafeCheckOpNoThrow; both calls check this process's uid and
				// package name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					return manager.unsafeCheckOpNoThrow(op, Process.myUid(), context.getPackageName());
				} else {
					return manager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// A missing service and a thrown check both end here, so callers get a mode instead of an
		// exception.
		return AppOpsManager.MODE_ERRORED;
	}

	/**
	 * 启动使用情况访问权限的设置界面
	 */
	public static boolean requestUsageStats(@NonNull Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
		// The package: URI targets this app's entry; if no activity handles it the start throws,
		// and the retry without data opens the general usage-access screen.
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		boolean ret = goActivity(activity, intent, requestCode);
		if (!ret) {
			intent.setData(null);
			ret = goActivity(activity, intent, requestCode);
		}
		return ret;
	}

	private static boolean goActivity(Activity activity, Intent intent, int requestCode) {
		// Turns a failed start into false so callers can try another intent.
		try {
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean goActivity(Fragment fragment, Intent intent, int requestCode) {
		try {
			fragment.startActivityForResult(intent, requestCode);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean requestUsageStats(@NonNull Fragment fragment, int requestCode) {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
		// Same two-step fallback, with the package name fixed to com.jalvalin.appinfo.
		intent.setData(Uri.parse("package:" + "com.jalvalin.appinfo"));
		boolean ret = goActivity(fragment, intent, requestCode);
		if (!ret) {
			intent.setData(null);
			ret = goActivity(fragment, intent, requestCode);
		}
		return ret;
	}


	/**
	 * 判断存储权限
	 */
	public static boolean canStorage(@NonNull Context context) {
		return hasPermissions(context, getStoragePermissions());
	}

	public static String[] getStoragePermissions(){
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }


	/**
	 * 前往系统的APP详细设置界面
	 *
	 * @return 是否启动成功
	 */
	public static boolean goAppSettings(Activity activity, String packageName) {
		// The package: URI intent is tried first and the intent carrying a package extra second;
		// both use request code 0.
		boolean ret = goActivity(activity, makeAppSettingsIntentEx(packageName), 0);
		if (!ret) {
			ret = goActivity(activity, makeAppSettingsIntent(packageName), 0);
		}
		return ret;
	}

	public static boolean goAppSettings(Activity activity) {
		return goAppSettings(activity, activity.getPackageName());
	}

	private static Intent makeAppSettingsIntent(String packageName) {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.putExtra("package", packageName);
		return intent;
	}

	private static Intent makeAppSettingsIntentEx(String packageName) {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", packageName, null));
		return intent;
	}

}
