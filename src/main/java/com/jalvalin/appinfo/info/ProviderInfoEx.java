/*
 * Integer flag constants for content providers; each value has exactly one bit set.
 */
package com.jalvalin.appinfo.info;

public class ProviderInfoEx {

    public static final int FLAG_VISIBLE_TO_INSTANT_APP = 1048576;

	/**
	 * Same value as {@link android.content.pm.ProviderInfo#FLAG_SINGLE_USER}
	 */
	public static final int FLAG_SINGLE_USER = 1073741824;

}
