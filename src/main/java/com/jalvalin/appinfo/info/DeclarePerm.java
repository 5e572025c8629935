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
	 * From API 28 on, getProtection returns only the base level, without the flag bits.
	 */
	public int level(){
		if (pi != null) {
			return Build.VERSION.SDK_INT >= 28 ? pi.getProtection() : pi.protectionLevel;
		}
		return 0;
	}

	/**
	 * From API 28 on, the protection flags come from getProtectionFlags.
	 */
	public int flags() {
		if (pi != null) {
			return Build.VERSION.SDK_INT >= 28 ? pi.getProtectionFlags() : pi.flags;
		}
		return 0;
	}

	/**
	 * Signature level counts as system unless bit 64 is set in the flags.
	 */
	public boolean isSystem() {
		int level = level();
		int flags = flags();
		return (level == PermissionInfo.PROTECTION_SIGNATURE || level == PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM)
				&& !AppManager.containsFlags(flags, 64);
	}
}
