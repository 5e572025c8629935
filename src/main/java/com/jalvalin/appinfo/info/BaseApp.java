/*
 * Name and package name shared by subclasses, plus one shared placeholder string.
 */
package com.jalvalin.appinfo.info;

public class BaseApp {
	public String name;
	public String packageName;

	public static final String NONE_VALUE = "无";
}
