package com.jalvalin.appinfo.info;

import android.content.pm.PermissionInfo;
import android.os.Build;

import androidx.annotation.Nullable;

/**
 * usesPermissions
 */
public class DeclarePerm {
	public String name;
	@Nullable
	public PermissionInfo pi;
	public String desc;
	public String groupName;
	public boolean isGranted;

	/**
	 * pi stays null until set, and while it is null level and flags both return 0.
	 */
	public DeclarePerm(String name) {
		this.name = name;
	}

	/**
	 * The base level, without the flag bits: getProtection from API 28 on, the masked
	 * protectionLevel before.
	 */
	public static int level(PermissionInfo pi) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getProtection() : pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
	}

	/**
	 * The protection flags: getProtectionFlags from API 28 on, the flag bits of protectionLevel
	 * before.
	 */
	public static int flags(PermissionInfo pi) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getProtectionFlags() : pi.protectionLevel & PermissionInfo.PROTECTION_MASK_FLAGS;
	}

	public int level(){
		return pi != null ? level(pi) : 0;
	}

	public int flags() {
		return pi != null ? flags(pi) : 0;
	}

	/**
	 * Signature level counts as system unless the appop flag is set.
	 */
	public boolean isSystem() {
		int level = level();
		int flags = flags();
		return (level == PermissionInfo.PROTECTION_SIGNATURE || level == PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM)
				&& !AppManager.containsFlags(flags, PermissionInfo.PROTECTION_FLAG_APPOP);
	}
}
