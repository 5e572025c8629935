/*
 * Formats an image entry and its loaded drawable as multi-line text, with Chinese labels for id,
 * name, path, drawable class and size. The entry must be non-null.
 */
package com.jalvalin.appinfo.parse;

import android.graphics.drawable.Drawable;

public class ResUtils {

    public static String makeDrawableInfo(ImageEntry entry, Drawable draw) {
        if (draw == null) {
            // A null drawable yields a one-word placeholder instead of any details.
            return "无";
        }
        StringBuilder info = new StringBuilder();
        String name = draw.getClass().getSimpleName();
        info.append("Id：");
        info.append(entry.id);
        info.append('\n');
        info.append("名称：");
        info.append(entry.name);
        info.append('\n');
        info.append("路径：");
        info.append(entry.path);
        info.append('\n');
        info.append("类型：");
        info.append(name);
        info.append('\n');
        // Drawables without an intrinsic size report -1 and omit the size line; a 48x48 icon adds
        // "48x48".
        if (draw.getIntrinsicWidth() >= 0 && draw.getIntrinsicHeight() >= 0) {
            info.append("尺寸：");
            info.append(draw.getIntrinsicWidth());
            info.append("x");
            info.append(draw.getIntrinsicHeight());
            info.append('\n');
        }
        return info.toString();
    }

}
