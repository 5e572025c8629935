/*
 * Integer codes for app sort or filter categories, numbered consecutively from 9 to 17; the class
 * is final and holds only constants.
 */
package com.jalvalin.appinfo.info;

public final class AppSortType{
    public static final int TYPE_SYSTEM = 9;
	public static final int TYPE_UPDATE = 10;
    public static final int TYPE_LAUNCHER = 11;
	public static final int TYPE_STOPPED = 12;
	public static final int TYPE_PERSISTENT = 13;//PERST
	public static final int TYPE_DISABLED = 14;
	public static final int TYPE_SUSPENDED = 15;
	public static final int TYPE_HIDDEN = 16;
	public static final int TYPE_BLOCK_UNINSTALL = 17;
}
