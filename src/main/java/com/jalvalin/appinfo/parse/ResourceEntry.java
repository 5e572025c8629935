/*
 * Holds one resource read from an APK's resource table: its numeric id, its type name, its entry
 * name, a value whose kind depends on the type, and optional multi-line data. The type constants
 * are the type names that ResourceParser switches on, and sNameMap gives a display label for each
 * of them. toString prints one row of name, value and data, and shows color values as hex.
 */
package com.jalvalin.appinfo.parse;

import java.util.HashMap;
import java.util.Map;

public class ResourceEntry {
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_DIMEN = "dimen";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_BOOL = "bool";
    public static final String TYPE_PLURALS = "plurals";
    public static final String TYPE_RAW = "raw";
    public static final String TYPE_INTEGER = "integer";
    public static final String TYPE_MENU = "menu";
    public static final String TYPE_FRACTION = "fraction";
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_ARRAY = "array";
    public static final String TYPE_INTERPOLATOR = "interpolator";
    public static final String TYPE_XML = "xml";
    public static final String TYPE_STYLE = "style";
    public static final String TYPE_ID = "id";
    public static final String TYPE_ATTR = "attr";
    public static final String TYPE_ANIM = "anim";
    public static final String TYPE_ANIMATOR = "animator";
    public static final String TYPE_FONT = "font";
    public static final String TYPE_MIPMAP = "mipmap";

    /**
     * Public and mutable, and keyed by the type strings above. The static block fills it once,
     * with one label for each of the 21 type constants.
     */
    public static Map<String, String> sNameMap = new HashMap<>();

    static {
        sNameMap.put(TYPE_DRAWABLE, "图片");
        sNameMap.put(TYPE_DIMEN, "尺寸");
        sNameMap.put(TYPE_COLOR, "颜色");
        sNameMap.put(TYPE_STRING, "字符串");
        sNameMap.put(TYPE_BOOL, "布尔型");
        sNameMap.put(TYPE_PLURALS, "复数");
        sNameMap.put(TYPE_RAW, "原生");
        sNameMap.put(TYPE_INTEGER, "整型");
        sNameMap.put(TYPE_MENU, "菜单");
        sNameMap.put(TYPE_FRACTION, "浮点型");
        sNameMap.put(TYPE_LAYOUT, "布局");
        sNameMap.put(TYPE_ARRAY, "数组");
        sNameMap.put(TYPE_INTERPOLATOR, "加速器");
        sNameMap.put(TYPE_XML, "XML");
        sNameMap.put(TYPE_STYLE, "样式");
        sNameMap.put(TYPE_ID, "ID");
        sNameMap.put(TYPE_ATTR, "属性");
        sNameMap.put(TYPE_ANIM, "动画");
        sNameMap.put(TYPE_ANIMATOR, "动画2");
        sNameMap.put(TYPE_FONT, "字体");
        sNameMap.put(TYPE_MIPMAP, "纹理");
    }

    public String name;
    /**
     * Set by ResourceParser.parse. It is a String for most types, the raw data number for color,
     * and the child count for style and array. It stays null when nothing could be read.
     */
    public Object value;
    /**
     * Only style and array entries fill this, with one child per line. Otherwise it stays null,
     * and toString then prints it as the text "null".
     */
    public String data;
    public String type;
    public int id;

    @Override
    public String toString() {
        // Columns are separated by two tabs, and string concatenation turns a null name or data
        // into "null".
        return name + "\t\t" + getValue() + "\t\t" + data;
    }

    /**
     * A color prints as '#' plus eight lowercase hex digits, so an Integer value of 0xFF00FF00
     * gives "#ff00ff00". A color without an Integer value gives an empty string. Other types go
     * through String.valueOf, so a null value prints as "null".
     */
    private String getValue() {
        if (TYPE_COLOR.equals(type)) {
            if (value instanceof Integer) {
                return "#" + String.format("%08x", (Integer) value);
            }
            return "";
        }
        return String.valueOf(value);
    }

}
