package com.jalvalin.appinfo.info;

import android.app.usage.StorageStats;
import android.content.pm.PackageInfo;

/**
 * A class containing the detail info of the application
 */
public class AppInfo extends App{
	/**
	 * Raw package data kept next to the derived fields so detail views can read entries not copied
	 * out.
	 */
	public PackageInfo rawInfo;
	public String launchActivity;//"启动Activity"
	public String applicationClass;//"Application"
	public String signType;//证书类型
	public String installerPackage;//安装器包名
	public StorageStats storageInfo;
	public ManifestInfo manifestInfo;
}
