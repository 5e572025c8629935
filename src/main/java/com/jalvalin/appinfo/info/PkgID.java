package com.jalvalin.appinfo.info;

/**
 * A class containing the system pkg name
 */
public class PkgID {
	/**
	 * Android system framework pkg name
	 */
	public static final String ANDROID = "android";
	/**
	 * Android stock Launcher
	 */
	public static final String ANDROID_LAUNCHER = "com.android.launcher3";
	/**
	 * OPPO Launcher
	 */
	public static final String OPPO_LAUNCHER = "com.android.launcher";
	/**
	 * Huawei Launcher
	 */
	public static final String HUAWEI_LAUNCHER = "com.huawei.android.launcher";
	/**
	 * Xiaomi Launcher
	 */
	public static final String XIAOMI_LAUNCHER = "com.miui.home";
	/**
	 * Honor Launcher
	 */
	public static final String HONOR_LAUNCHER = "com.hihonor.android.launcher";
	/**
	 * Lenovo Launcher
	 */
	public static final String LENOVO_LAUNCHER = "com.tblenovo.launcher";
	/**
	 * System UI
	 */
	public static final String SYSTEM_UI = "com.android.systemui";
	/**
	 * System Settings
	 */
	public static final String SYSTEM_SETTINGS = "com.android.settings";
	/**
	 * Android stock Camera
	 */
	public static final String SYSTEM_CAMERA = "com.android.camera";
}
