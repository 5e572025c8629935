package com.jalvalin.appinfo.info;

import android.content.pm.PackageInfo;

/**
 * An class representing original app. The class only contains path
 * and {@link PackageInfo}
 */
public class OriginalApp {
    public PackageInfo info;
	public String path;
    /**
     * Holds a package file path with its parsed package data.
     */
    public OriginalApp(String path, PackageInfo info){
		this.path=path;
        this.info=info;
    }
}
