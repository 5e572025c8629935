/*
 * Holds a list of image entries plus an index into it; the index is not checked against the list
 * size.
 */
package com.jalvalin.appinfo.info;

import com.jalvalin.appinfo.parse.ImageEntry;

import java.util.List;

public class PreviewInfo {
	public List<ImageEntry> images;
	public int index;

	public PreviewInfo(List<ImageEntry> images, int index){
		this.images = images;
		this.index = index;
	}
}
