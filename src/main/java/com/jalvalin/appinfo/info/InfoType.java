/*
 * Integer codes for the kinds of detail info, numbered 0 to 7.
 */
package com.jalvalin.appinfo.info;

/**
 * 详细信息的类型
 */
public class InfoType {
	public static final int BASE = 0;
	public static final int ACTIVITY = 1;
	public static final int SERVICE = 2;
	public static final int RECEIVER = 3;
	public static final int PROVIDER = 4;
	public static final int REQUEST_PERM = 5;
	public static final int DEFINED_PERM = 6;
	public static final int DEFINED_LIB = 7;

	/**
	 * True only for the four component codes, ACTIVITY through PROVIDER (1 to 4); BASE, the
	 * permission codes and DEFINED_LIB return false.
	 */
	public static boolean isComType(int type){
		switch (type){
			case ACTIVITY:
			case SERVICE:
			case RECEIVER:
			case PROVIDER:
				return true;
			default: return false;
		}
	}
}
