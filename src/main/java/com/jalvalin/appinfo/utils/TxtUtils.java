/*
 * Null-tolerant checks, comparisons and small formatting helpers for strings, arrays, collections
 * and maps. The string checks come in two kinds: has treats "  " as present, while hasValue trims
 * it and treats it as absent. The isEmpty, equalsValue, notEqualsValue and similar methods build
 * on one kind or the other. Each comparison fixes its own rule for null and empty input, so choose
 * a method by that rule.
 */
package com.jalvalin.appinfo.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class TxtUtils {
    
    public static String getTime() {
        // Uses the default locale and time zone with a 24-hour clock, for example "14:05:09".
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    public static boolean has(CharSequence str) {
        return str != null && str.length() != 0;
    }
    public static boolean hasValue(String str) {
        return str != null && str.trim().length() != 0;
    }
    public static boolean hasValue(Map map){
        return map!=null && map.size()>0;
    }
    public static boolean has(Object[] strArr) {
        return strArr != null && strArr.length != 0;
    }
    public static boolean has(Collection c) {
        return c != null && !c.isEmpty();
    }
    public static boolean has(Map map){
        return map != null && !map.isEmpty();
    }
    public static boolean isEmpty(Collection c) {
        return !has(c);
    }
    
    public static <T> boolean isEmpty(T[] arr) {
        return !has(arr);
    }
    
    public static boolean isEmpty(String str) {
        return !has(str);
    }
    public static boolean isEmptyValue(String str) {
        return !hasValue(str);
    }

    /**
     * 比较2个字符串数值是否相等，过滤空和null的情况
     *
     * @param a 字符串1
     * @param b 字符串2
     * @return 是否相等（两个值一致且均为非空才返回true）
     */
    public static boolean equalsValue(String a, String b) {
        return has(a) && has(b) && a.equals(b);
    }
    
    public static boolean equals(String a, String b) {
        // Two nulls are unequal here, whereas equalsFull treats them as equal.
        return a != null && b != null && a.equals(b);
    }

    public static boolean equalsFull(String a, String b){
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    public static boolean equalsValueFull(String a, String b) {
        if(a==null && b==null){
            return true;
        }else if((a==null && b.isEmpty()) || (b==null && a.isEmpty())){
            return true;
        }else if(a==null || b==null){
            return false;
        }
        return a.equals(b);
    }

    public static boolean notEquals(String a, String b){
        // Both null gives false. Exactly one null gives true, because equals rejects any null.
        return (a==null && b==null) ? false : !equals(a,b);
    }
    
    public static boolean notEqualsValue(String a, String b) {
        // Gives false whenever either side is blank, so blank input never counts as different.
        return hasValue(a) && hasValue(b) && !a.equals(b);
    }

    public static boolean notContainsValue(String a, String b) {
        return hasValue(a) && hasValue(b) && !a.contains(b);
    }
    
    public static boolean equalsIgnoreCase(String a, String b) {
        return has(a) && has(b) && a.equalsIgnoreCase(b);
    }

    public static int sizeof(Collection c) {
        return c != null ? c.size() : 0;
    }
    
    public static int sizeof(Object[] a){
        return a != null ? a.length : 0;
    }

    public static int length(String s) {
        return s != null ? s.length() : 0;
    }

    public static boolean isValidTimeFormat(String format) {
        if (format == null || format.trim().isEmpty()) return false;
        try {
            // Only checks that the pattern compiles. An illegal pattern letter makes the
            // constructor throw, which gives false.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    public static boolean isInvalidValue(String val){
        // Null, blank, or "unknown" in any case with surrounding spaces all count as invalid.
        return val==null || val.trim().isEmpty() || val.trim().equalsIgnoreCase("unknown");
    }

    public static String addDoubleQuo(String s){
        if(s!=null){
            return '\"' + s + '\"';
        }
        else return null;
    }
    
    public static Spanned parseHtml(String richTxt){
        try{
            // Uses the single-argument Html.fromHtml. An exception prints its trace and gives
            // null.
            return Html.fromHtml(richTxt);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    
    public static String makeHiddenPhone(String phone){
        // Masks only strings of exactly 11 characters, for example "12345678901" becomes
        // "123****8901". Other lengths are returned unchanged.
        if(phone!=null && phone.length()==11){
            phone = phone.substring(0,3)+"****"+phone.substring(7);
        }
        return phone;
    }

    public static String checkHtml(String html){
        if(html==null) return "";
        StringBuilder sb = new StringBuilder();
        String[] arr = html.split("\n");
        if(arr!=null && arr.length!=0){
            boolean bappend=true;
            for (String line: arr) {
                // Drops the line containing "<style" and every line after it, up to the one
                // containing "</style". That closing line is kept, because the flag is reset
                // before the append check. A line containing both markers matches the first
                // branch, so skipping continues.
                if(line.contains("<style")){
                    bappend=false;
                }else if(line.contains("</style")){
                    bappend=true;
                }
                if(bappend){
                    sb.append(line);
                    // Each kept line ends with "\n", so any non-empty result ends with a newline.
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
        return "";
    }

    public static String trim(String str){
        return str!=null ? str.trim() : str;
    }

    public static String toLower(String str){
        return str==null ? null : str.toLowerCase();
    }

    public static String toUpper(String str){
        return str==null ? null : str.toUpperCase();
    }

    public static boolean isLongValue(String value) {
        // "123L" and "5l" give true. A lone "L" fails the length check, and "12.5L" fails the
        // digit check.
        if(value!=null && value.toUpperCase().endsWith("L") && value.length()>1){
            value = value.substring(0, value.length()-1);
            return TextUtils.isDigitsOnly(value);
        }
        return false;
    }
    
    public static boolean contains(Collection c,Object obj){
        return c!=null && c.contains(obj);
    }

    public static boolean startWith(String str,String other){
        return str!=null && other!=null && str.startsWith(other);
    }

    public static boolean startWithValue(String str,String other){
        // Unlike startWith, an empty prefix gives false, since String.startsWith("") is true.
        return has(str) && has(other) && startWith(str, other);
    }
}
