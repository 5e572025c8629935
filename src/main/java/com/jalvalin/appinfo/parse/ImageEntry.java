/*
 * Describes one image resource found by ImageResParser: its id, name, value path, category and
 * checked flag, with a Chinese display label per category in sNameMap.
 */
package com.jalvalin.appinfo.parse;

import java.util.HashMap;
import java.util.Map;

public class ImageEntry {
    public static final String IMAGE_TYPE_BITMAP = "bitmap";
    public static final String IMAGE_TYPE_DRAWABLE = "drawable";
    public static final String IMAGE_TYPE_MIPMAP = "mipmap";
    public static Map<String, String> sNameMap = new HashMap<>();

    public int id;
    public String name;
    public String path;
    public String type;
    public boolean checked;

    static {
        sNameMap.put(IMAGE_TYPE_DRAWABLE, "矢量图");
        sNameMap.put(IMAGE_TYPE_BITMAP, "位图");
        sNameMap.put(IMAGE_TYPE_MIPMAP, "图标");
    }

}
