/*
 * Static helpers that turn collections, arrays and maps into delimited strings and back, copy or
 * wrap collections, and cut sublists. Each string builder appends every item followed by the
 * separator and then trims the last separator. The parsers split with String.split, and when the
 * separator is absent they wrap the whole string as one element. Most methods return null, not an
 * empty result, for null or empty input, so callers must check for null. The int parsers drop any
 * parsed value below zero.
 */
package com.jalvalin.appinfo.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数组列表相关工具类
 */
public class ArrayUtils {

    /**
     * Default delimiter for the one-argument converters; arrToStr(int[]) trims it with
     * deleteCharAt, which only works because it is one character long.
     */
    public static final String DEFAULT_SEPARATOR = ",";

    /**
     * 集合转换字符串
     * @param col 集合
     * @return 字符串 (格式：item1,item2,item3)
     */
    public static String collToStr(Collection<String> col) {
        return collToStr(col, DEFAULT_SEPARATOR);
    }
    
    /**
     * 集合转换字符串
     * @param col 集合
     * @param seperator 分割字符
     * @return 字符串
     */
    public static <T> String collToStr(Collection<T> col, String seperator) {
        if (col == null || col.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (T item : col) {
            sb.append(item);
            sb.append(seperator);
        }
        // The loop always leaves a trailing separator, so this strips it: ["a","b"] with ","
        // builds "a,b," and returns "a,b". Items are appended through their toString, so a null
        // item shows as "null".
        if (sb.toString().endsWith(seperator)) {
            sb.setLength(sb.length() - seperator.length());
        }
        return sb.toString();
    }
    
    /**
     * Array counterpart of collToStr, with the same null-for-empty result and trailing trim; {1,
     * 2} with "; " builds "1; 2; " and returns "1; 2".
     */
    public static <T> String arrToStr(T[] arr, String seperator) {
        if (arr == null ||  arr.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (T item : arr) {
            sb.append(item);
            sb.append(seperator);
        }
        if (sb.toString().endsWith(seperator)) {
            sb.setLength(sb.length() - seperator.length());
        }
        return sb.toString();
    }
    
    /**
     * 数组转换字符串
     * @param arr 数组
     * @return 字符串 (格式：item1,item2,item3)
     */
    public static String arrToStr(int[] arr){
        if (arr == null ||  arr.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int item : arr) {
            sb.append(item);
            sb.append(DEFAULT_SEPARATOR);
        }
        if (sb.toString().endsWith(DEFAULT_SEPARATOR)) {
            // Removes exactly one char to match DEFAULT_SEPARATOR: {3, 4} becomes "3,4," and then
            // "3,4".
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
       
    /**
     * 字符串转换列表
     * @param str 字符串(格式：item1,item2,item3)
     * @return 集合
     */
    public static List<String> strToList(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // split reads its argument as a regular expression and drops trailing empty strings, so
        // "a,,b" yields [a, , b] while "a,b," yields [a, b].
        if (str.contains(DEFAULT_SEPARATOR)) {
            list.addAll(Arrays.asList(str.split(DEFAULT_SEPARATOR)));
        } else {
            list.add(str);
        }
        return list;
    }

    /**
     * 字符串转换集合
     * @param str 字符串(格式：item1,item2,item3)
     * @return 集合
     */
    public static Set<String> strToSet(String str) {
        return strToSet(str, DEFAULT_SEPARATOR);
    }
    
    /**
     * Same as strToList but with a chosen separator, also read by split as a regular expression;
     * the HashSet merges duplicates, so "x,y,x" gives {x, y} in no fixed order.
     */
    public static Set<String> strToSet(String str, String seperator) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        Set<String> set = new HashSet<>();
        if (str.contains(seperator)) {
            set.addAll(Arrays.asList(str.split(seperator)));
        } else {
            set.add(str);
        }
        return set;
    }
    
    public static Set<Integer> strToIntSet(String str, String seperator) {
        if (str == null || str.isEmpty()) return null;
        Set<Integer> set = new HashSet<>();
        if (str.contains(seperator)) {
            String[] sarr = str.split(seperator);
            for(String s:sarr) {
                // Only n of zero or more is kept, so negative entries, and any result equal to the
                // -1 passed as stringToInt's second argument, never reach the set.
                int n = StringUtils.stringToInt(s, -1);
                if (n >= 0) set.add(n);
            }
        } else {
            int n = StringUtils.stringToInt(str, -1);
            if (n >= 0) set.add(n);            
        }
        return set;
    }
    
    /**
     * List form of strToIntSet with the same filter, but order and duplicates are kept: "5,5,2"
     * gives [5, 5, 2].
     */
    public static List<Integer> strToIntList(String str, String seperator) {
        if (str == null || str.isEmpty()) return null;
        List<Integer> plst = new ArrayList<>();
        if (str.contains(seperator)) {
            String[] sarr = str.split(seperator);
            for(String s:sarr) {
                int n = StringUtils.stringToInt(s, -1);
                if (n >= 0) plst.add(n);
            }
        } else {
            int n = StringUtils.stringToInt(str, -1);
            if (n >= 0) plst.add(n);            
        }
        return plst;
    }
    
    /**
     * 提取子列表
     * @param lst  集合对象
     * @param fromIndex  起始位置
     * @param toIndex  结束位置
     * @return 子列表
     */
    public static <T> List<T> subList(List<T> lst, int fromIndex, int toIndex) {
        if (lst == null) {
            return null;
        }
        int size = lst.size();
        // A start outside 0..size-1 gives a new empty list, so an empty lst always lands here. A
        // toIndex below fromIndex still reaches List.subList, which throws.
        if (fromIndex < 0 || fromIndex > size-1) {
            return new ArrayList<>();
        }
        if (toIndex > size) {
            toIndex = size;
        }
        // The result is a view backed by lst, not a copy, so structural changes to lst afterwards
        // make it unusable.
        return lst.subList(fromIndex, toIndex);
    }
    
    /**
     * 提取子列表(扩展)
     * @param lst  集合对象
     * @param fromIndex  起始位置
     * @param count  提取数量
     * @return 子列表
     */
    public static <T> List<T> subListEx(List<T> lst, int fromIndex, int count) {
        // count becomes an end index that subList clamps: with 5 items, fromIndex 3 and count 10
        // ask for 3..13, which becomes 3..5 and returns two items.
        return subList(lst, fromIndex, count+fromIndex);
    }

    /**
     * 转换为ArrayList
     * @param coll 集合
     * @return 生成的ArrayList<T>对象，若原对象不为空且为ArrayList类型，则直接返回。
     */
    public static <T> ArrayList<T> toArrayList(Collection<T> coll) {
        // An ArrayList argument comes back as the same instance, so changing the result also
        // changes the caller's collection; any other collection is copied.
        if (coll instanceof ArrayList) {
            return (ArrayList<T>)coll;
        }
        if (coll != null) {
            return new ArrayList<>(coll);
        }  
        return null;
    }
    
    public static <T> ArrayList<T> toArrayList(T[] arr) {
        if (arr == null || arr.length == 0) return null;
        // Unlike the Collection overload, an empty array gives null rather than an empty list.
        return new ArrayList(Arrays.asList(arr));
    }

    /**
     * 复制指定类型的集合对象的浅表副本
     * @param coll 目标对象
     * @return  生成的复本对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends Collection> T newColl(T coll) {
        // Only these three concrete types are copied; any other type, subclasses included, gives
        // null.
        Class<?> type = coll == null ? null : coll.getClass();
        if (type == ArrayList.class) {
            return (T)new ArrayList(coll);
        } else if (type == LinkedList.class) {
            return (T)new LinkedList(coll);
        } else if (type == HashSet.class) {
            return (T)new HashSet(coll);
        }
        return null;  //未定义的类型
    }

    /**
     * 创建ArrayList<String>
     * @param coll  集合
     * @return  ArrayList<String> 对象
     */
    public static ArrayList<String> newArrayList(Collection<String> coll) {
        if (coll != null) {
            return new ArrayList<>(coll);
        }
        return null;
    }

    /**
     * 创建HashSet<String>
     * @param coll 集合
     * @return HashSet<String>对象
     */
    public static HashSet<String> newHashSet(Collection<String> coll) {
        if (coll != null) {
            return new HashSet<>(coll);
        }
        return null;
    }
    
    /**
     * 创建ArrayList<T>
     * @param items  元素列表
     * @return  ArrayList<T> 对象
     */
    public static <T> ArrayList<T> newArrayList(T...items) {
        // items is null only when a null array is passed explicitly; a call with no arguments
        // gives an empty array and so an empty list.
        if (items != null) {
            return new ArrayList<>(Arrays.asList(items));
        }
        return new ArrayList<>();
    }
        
    public static ArrayList<Integer> newIntList(int ...items) {
        if (items != null && items.length>0) {
            ArrayList<Integer> lst = new ArrayList<>();
            for(int i:items) lst.add(i);
            return lst;
        } 
        return new ArrayList<>();
    }

    /**
     * 创建ArrayList<String>
     * @param str 字符串
     * @return  ArrayList<String> 对象
     */
    public static ArrayList<String> newArrayList(String str) {
        // A call with one String argument picks this overload over the varargs one, and the list
        // holds str even when it is null.
        ArrayList<String> lst = new ArrayList<>();
        lst.add(str);
        return lst;
    }
    
    /**
     * 将Map转换成字符串
     * @param map map对象
     * @return  转换后的字符串
     */
    public static String mapToStr(Map<String, Object> map){
        if(map != null){
            StringBuilder sb = new StringBuilder();
            // Every entry, the last included, is followed by a comma, so {a=1} becomes "a=1,".
            // Order follows the map's iteration order, and an empty map gives an empty string.
            for(Map.Entry entry: map.entrySet()){
                String str = entry.getKey() + "=" + entry.getValue();
                sb.append(str);
                sb.append(',');
            }
            return sb.toString();
        }
        return null;
    }
    
    public static <T> void addAll(Collection<T> dst, Collection<T> src) {
        // A null on either side makes this a silent no-op.
        if (dst == null || src == null) return;
        dst.addAll(src);
    }
}
