/*
 * Generic holder of a typed data list, an untyped sources list and a count that is set separately
 * rather than derived from data.
 */
package com.jalvalin.appinfo.info;

import java.util.List;

/**
给每个应用详细信息
 */
public class DetailInfo<T> {
	public List<T> data;
	public List sources;
	public int count;
}
