/*
 * Number, regex, JSON and hex helpers for text. The lenient converters never throw on bad input:
 * they print the stack trace and return the caller's default. replaceRegex turns a wildcard
 * pattern into an anchored regex that suits regexMatchs, and checkRegex pads an unanchored pattern
 * so it matches anywhere. formatJson pretty-prints JSON and can colour keys and values into a
 * Spannable for display.
 */
package com.jalvalin.appinfo.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.StringRes;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {
    /**
     * Lowercases only ASCII A–Z into the caller's buffer and copies every other character,
     * including non-ASCII letters, unchanged. The buffer is cleared first so it can be reused
     * across calls, and it still holds the result afterwards.
     */
    public static String toLowerCase(StringBuffer sb, String str) {
        sb.setLength(0);
        char[] cs = str.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] >= 'A' && cs[i] <= 'Z') {
                sb.append((char)(cs[i] + 'a' - 'A'));
            } else {
                sb.append(cs[i]);
            }
        }
        return sb.toString();
    }
    
    public static String replaceRegex(String s){
        if(!s.isEmpty()){
            // Backslashes are doubled first, because doing it after the loop would double the
            // backslashes that the loop adds as escapes.
            s = s.replace("\\","\\\\");
            // '*' and '?' are left out of this list because they become wildcards below.
            String[] regs = new String[]{"$","(",")","+",".","[","]","^","{","}","|"};
            for(String reg : regs){
                if(s.contains(reg)){
                    s = s.replace(reg, "\\"+reg);
                }
            }
            // 将通配符转换为正则表达式
            s = s.replace("*",".*").replace("?",".");
            // Anchoring makes the pattern match the whole text. Trace for "*.apk": the dot is
            // escaped to "\.", then '*' becomes ".*", giving "^.*\.apk$". An empty input is
            // returned unchanged with no anchors.
            s = '^'+s+'$';
        }
        return s;
    }
    public static boolean regexMatchs(String text, String regex){
        try {
            // String.matches needs the whole text to match. An invalid pattern, or any other
            // throwable, gives false instead of propagating.
            return text.matches(regex);
        }catch (Throwable ex){
            return false;
        }
    }
    /**
     * Pads the pattern with ".*" on each side that has no anchor. Opening '(' or '[' characters,
     * and closing ')' or ']' ones, are skipped only while looking for the anchor. Example:
     * "(^abc)" has '^' after its '(' so gets no prefix, but has no '$' before its ')' and becomes
     * "(^abc).*".
     */
    public static String checkRegex(String s) {
        // leading/trailing brackets are skipped only to look for the anchors
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() != 0) {
            char c = sb.charAt(0);
            if (c == '(' || c == '[') {
                sb.deleteCharAt(0);
            } else
                break;
        }
        // The result is built from the original string, so the skipped brackets stay in the
        // output.
        String result = s;
        if (!sb.toString().startsWith("^")) {
            result = ".*" + s;
        }

        sb = new StringBuilder(s);
        while (sb.length() != 0) {
            char c = sb.charAt(sb.length() - 1);
            if (c == ')' || c == ']') {
                sb.deleteCharAt(sb.length() - 1);
            } else
                break;
        }
        if (!sb.toString().endsWith("$")) {
            result = result + ".*";
        }
        return result;
    }
    public static int stringToInt(String str) {
        return stringToInt(str, 0);
    }

    /**
     * Long.parseLong rejects null, surrounding whitespace and decimals. Each of these falls back
     * to defaultValue.
     */
    public static long stringToLong(String str, long defaultValue) {
        long value;
        try {
            // 使用parseLong方法转换成整数
            value = Long.parseLong(str);
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 将字符串转换成整数
     *
     * @param str          字符串
     * @param defaultValue 异常时默认返回值
     * @return 整型数据
     */
    public static int stringToInt(String str, int defaultValue) {
        int value;
        try {
            // 使用parseInt方法转换成整数
            value = Integer.parseInt(str);
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Parses plain base-16 digits: "ff" gives 255. Any parse failure gives 0, including "0xff" and
     * values above 7FFFFFFF such as "FFFFFFFF".
     */
    public static int hexToInt(String str) {
        int value;
        try {
            // 使用parseInt方法转换成整数
            value = Integer.parseInt(str,16);
        } catch (Exception e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

    public static float stringToFloat(String str, float defaultValue) {
        float value;
        try {
            // 使用parseFloat方法转换成浮点数
            value = Float.parseFloat(str);
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }
    /**
     * String.valueOf turns null into "null", which fails to parse, so null yields defaultValue.
     */
    public static float valueOfFloat(Object str, float defaultValue) {
        float value;
        try {
            // 使用parseFloat方法转换成浮点数
            value = Float.parseFloat(String.valueOf(str));
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    public static int valueOfInt(Object str, int defaultValue) {
        int value;
        try {
            // 使用parseFloat方法转换后取整
            value = (int) Float.parseFloat(String.valueOf(str));
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    public static String valueOf(Object str){
        try{
            // Here null becomes the string "null". The two-argument overload returns defaultVal
            // for null instead.
            return str instanceof String?(String)str : String.valueOf(str);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    public static String valueOf(Object str,String defaultVal){
        if(str==null) return defaultVal;
        try{
            return str instanceof String?(String)str : String.valueOf(str);
        }catch (Exception e){
            e.printStackTrace();
            return defaultVal;
        }
    }

    /**
     * 将字符串转换成浮点数
     *
     * @param str          字符串
     * @param defaultValue 异常时默认返回值
     * @return 浮点型数据
     */
    public static double stringToDouble(String str, double defaultValue) {
        double value;
        try {
            // 使用parseDouble方法转换成浮点数
            value = Double.parseDouble(str);
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * A size of zero or less yields "".
     */
    public static String generateStr(String str, int size){
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<size; ++i){
            builder.append(str);
        }
        return builder.toString();
    }
    /**
     * Braces are added whenever the text lacks a leading "{": "\"a\":1" becomes "{\"a\":1}", and
     * text starting with "[" is wrapped too. Null passes through unchanged.
     */
    public static String checkJson(String json){
        if(json!=null && !json.startsWith("{")){
            json = "{"+json+"}";
        }
        return json;
    }
    public static CharSequence formatJson(String json, boolean rich){
        String lineBreak = System.getProperty("line.separator");
        if(json==null) return null;
        try {
            String formatJson;
            // Only text starting with '{' or '[' is reparsed and indented by 4 spaces. Other text
            // skips parsing but still goes through the unescaping below.
            if(json.startsWith("{")){
                formatJson=new JSONObject(json).toString(4);
            }
            else if(json.startsWith("[")){
                formatJson=new JSONArray(json).toString(4);
            }
            else {
                formatJson = json;
            }
            // Turns the "\/" and "\"" escapes in the output back into a plain slash and quote for
            // display.
            json = formatJson!=null?formatJson.replace("\\/", "/").replace("\\\"","\""):null;
        } catch (Exception e) {
            // invalid JSON: keep the original text
        }
        if(rich){
            // Colouring only applies to multi-line text, which is split on the system line
            // separator. Single-line text comes back as a plain String.
            if(json.contains(lineBreak)){
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String[] ls = json.split(lineBreak);
                if(ls.length > 0){
                    int flag;
                    for(String l : ls){
                        // Empty lines are dropped, and each kept line is rejoined with "\n".
                        if(l != null && !l.isEmpty()){
                            // flag is the quote that closes the key. For the line `    "name":
                            // "x",` flag is 9: indices 0–8 (indent, opening quote, name) get the
                            // key colour, the closing quote and colon stay plain, and the value
                            // colour starts at index 11.
                            flag = l.indexOf("\":");
                            if(flag != -1){
                                SpannableString s = new SpannableString(l);
                                ForegroundColorSpan keyColor=new ForegroundColorSpan(Color.parseColor("#92278F")),
                                        valueColor=new ForegroundColorSpan(Color.parseColor("#3AB54A"));
                                s.setSpan(keyColor,0, flag, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                s.setSpan(valueColor,flag+2, l.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                sb.append(s);
                            }else
                                sb.append(l);
                            sb.append("\n");
                        }
                    }
                    return sb;
                }
            }
        }
        return json;
    }
    
    public static boolean valueOfBoolean(Object obj, boolean defaultValue) {
        try {
            // Boolean.parseBoolean gives true only for "true" in any case. Every other value, null
            // included through "null", gives false.
            return Boolean.parseBoolean(String.valueOf(obj));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static Boolean valueOfBooleanEx(Object obj, Boolean defaultValue) {
        try {
            return Boolean.parseBoolean(String.valueOf(obj));
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
    
    public static String format(Context ctx,@StringRes int id,Object... args){
        // The resource string is formatted with the default locale. Arguments that do not fit the
        // format throw IllegalFormatException.
        return String.format(ctx.getString(id), args);
    }
    public static String format(String fmt,Object... args){
        return String.format(fmt, args);
    }
    public static String endStr(String val) {
        return endStr(val, 1);
    }

    /**
     * Returns the last index characters: ("abc", 2) gives "bc". An empty string, or index greater
     * than the length, gives "".
     */
    public static String endStr(String val, int index) {
        if (val.length() > 0 && val.length() >= index) {
            return val.substring(val.length() - index);
        } else {
            return "";
        }
    }

    public static String byteToHex(byte[] buf) {
        if (buf != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < buf.length; i++) {
                // Masking with 0xFF keeps negative bytes in 0–255, so {-1, 10} becomes "FF0A".
                String hex = String.format("%02X", buf[i] & 0xFF);
                sb.append(hex);
            }
            return sb.toString();
        }
        return null;
    }
    public static byte[] hexToByte(String hexStr) {
        // Input shorter than two characters, or null, gives null. A trailing odd character is
        // ignored: "ABC" yields one byte.
        if(hexStr!=null && hexStr.length()>=2) {
            byte[] ret = new byte[hexStr.length() / 2];
            for (int i = 0; i < ret.length; i++) {
                // byteValue keeps the low 8 bits, so "FF" decodes to 255 and is stored as -1.
                ret[i] = Integer.decode("0x" + hexStr.substring(i * 2, i * 2 + 2)).byteValue();
            }
            return ret;
        }
        return null;
    }
    public static String formatSize(long size){
        // Grouping separators follow the default locale; with commas, 1234567 becomes "1,234,567".
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(size);
    }
}
