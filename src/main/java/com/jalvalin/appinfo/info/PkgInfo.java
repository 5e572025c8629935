/*
 * Plain holder of a package's name, icon, PackageInfo and APK file path.
 */
package com.jalvalin.appinfo.info;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class PkgInfo{
	public String name;
	public String packageName;
    public Drawable icon;
    public PackageInfo info;
    public String apkFile;
}
