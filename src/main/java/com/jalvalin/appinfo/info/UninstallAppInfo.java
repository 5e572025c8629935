package com.jalvalin.appinfo.info;

import android.content.pm.PackageInfo;

/**
 * An class representing uninstall app. The class only contains path
 * and {@link PackageInfo}
 */
public class UninstallAppInfo {
    public PackageInfo info;
	public String path;
    /**
     * Keeps the package file path together with its package data.
     */
    public UninstallAppInfo(String path, PackageInfo info){
		this.path=path;
        this.info=info;
    }
}
