/*
 * Holds one app's summary as public fields: version, paths, uid, SDK range, times and boolean
 * states, beside the name and package name from BaseApp. The raw ApplicationInfo bits live in
 * flags, and both methods test those bits directly instead of reading the booleans.
 */
package com.jalvalin.appinfo.info;

import android.content.pm.ApplicationInfo;

import androidx.annotation.Nullable;

/**
 * 应用信息类
 */
public class App extends BaseApp {
	@Nullable
	public Object icon;
	public String versionName;
	public long versionCode;
	public String sourceDir;
	public int flags;//ApplicationInfo flags
	public int uid;//uid
	public long size;//大小

	public int minSdk;
	public int targetSdk;

	public long installTime;//安装时间
	public long updateTime;//更新时间
	public int privateFlags;//私有Flag

	public boolean isUninstalled;//已卸载
	public boolean isLaunchApp;//可启动
	/**
	 * 应用是否为系统应用（可能预装或更新系统应用）
	 */
	public boolean isSystemApp;//系统应用
	public boolean isCoreApp;//核心应用
	public boolean isDisabled;
	public boolean isSuspended;
	public boolean isHidden;//隐藏
	public boolean isPreloadApp;//预装应用
	public boolean isBlockUninstall;//禁止卸载
	public boolean isPrivilegeApp;

	/**
	 * 应用是否为系统应用安装了更新的（升级预装应用）
	 */
	public boolean isUpdateSystemApp() {
		return (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/**
	 * True if any bit of the mask is set in flags, not only when all of them are.
	 */
	public boolean hasFlags(int flag) {
		return (flags & flag) != 0;
	}


}
