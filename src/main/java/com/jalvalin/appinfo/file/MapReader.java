/*
 * Reads line-based key/value text, in ini or manifest style, and turns lines into typed entries.
 * readEntryString splits a trimmed line at the first divider; readEntry then converts the value to
 * a String, Integer, Long, Float, Double or Boolean. The bulk readers drain lines from the current
 * position and drop keyless entries. They store the rest both as an ordered list and as a
 * key-to-value map, which the typed getters query. Getters see nothing until a bulk read has run,
 * and each bulk read replaces the previous list and map.
 */
package com.jalvalin.appinfo.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapReader extends BufferedReader {
	/**
	 * Only the first occurrence in a line splits it, so "a=b=c" gives key a and value b=c.
	 */
	private char mDividerChar = '=';
	@SuppressWarnings("rawtypes")
	private List<Entry> mEntries;
	/**
	 * For duplicate keys the last value wins here, while mEntries keeps every duplicate.
	 */
	private Map<String, Object> mEntryMap = new HashMap<String, Object>();
	private static final String TAG = MapReader.class.getSimpleName();

	public MapReader(InputStream in) {
		super(new InputStreamReader(in));
	}

	public MapReader(InputStream in, String charset)
			throws UnsupportedEncodingException {
		super(new InputStreamReader(in, charset));
	}

	public MapReader(InputStreamReader in) {
		super(in);
	}

	public MapReader(File file, String charset) throws FileNotFoundException,
			UnsupportedEncodingException {
		this(new FileInputStream(file), charset);
	}

	public MapReader(String filePath, String charset)
			throws FileNotFoundException, UnsupportedEncodingException {
		this(new FileInputStream(filePath), charset);
	}

	/**
	 * Returns null only at end of stream. A line without the divider still yields an Entry with
	 * null key and value, which the bulk readers skip. "  name = foo " gives key name and value
	 * foo; "=x" gives an empty key.
	 */
	public Entry<String> readEntryString() throws IOException {
		String line = readLine();
		if (line == null)
			return null;
		String divider = String.valueOf(mDividerChar);
		line = line.trim();
		int index = line.indexOf(mDividerChar);
		Entry<String> entry = new Entry<String>();
		if (index != -1) {
			entry.key = (index == 0 ? "" : line.substring(0, index).trim());
			entry.value = (index == line.length() - 1 ? "" : line.substring(
					index + divider.length()).trim());
		}
		return entry;
	}

	/**
	 * A quoted value loses its quotes, so "\"42\"" stays the String 42. Unquoted digits with at
	 * most one dot become numbers, and true/false in any case become Boolean. Anything else stays
	 * a String, including "-5", because a sign fails isNumber.
	 */
	@SuppressWarnings("unchecked")
	public Entry readEntry() throws IOException {
		Entry<String> stringEntry = readEntryString();
		if (stringEntry == null)
			return null;
		String value = stringEntry.getValue();
		Entry entry = new Entry();
		entry.setKey(stringEntry.getKey());
		if (value == null || value.isEmpty())
			entry.value = value;
		else {
			if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) { // 字符串
				entry.value = value.substring(1, value.length() - 1);
			} else if (isNumber(value)) {
				if (value.contains(".")) { // 浮点数
					// Dotted values of at most 9 characters become Float, longer ones Double;
					// "3.14" gives Float 3.14; a lone "." stays text.
					if (value.length() <= 9)
						try {
							entry.value = Float.valueOf(value);
						} catch (Exception e) {
							entry.value = value;
						}
					else
						try {
							entry.value = Double.parseDouble(value);
						} catch (Exception e) {
							entry.value = value;
						}
				} else { // 整数
					try {
						// Parsing as long first picks the narrowest type: "42" becomes Integer 42
						// and "3000000000" a Long. Digits beyond long range fail and stay text.
						long longValue = Long.parseLong(value);
						if (longValue >= Integer.MIN_VALUE
								&& longValue <= Integer.MAX_VALUE) // longValue 在 Integer
															  // 范围内
							entry.value = (int) longValue;
						else
							// 超出Integer范围
							entry.value = longValue;
					} catch (Exception e) {
						entry.value = value;
					}
				}
			} else { // 布尔值 或 字符串
				if (value.equalsIgnoreCase("true")
						|| value.equalsIgnoreCase("false")) {
					entry.value = Boolean.valueOf(value);
				} else
					entry.value = value;
			}
		}
		return entry;
	}

	@SuppressWarnings("unchecked")
	public void readAllEntries() throws IOException {
		// mark then reset returns to the current position, so lines consumed by earlier reads are
		// not seen again.
		mark(0);
		reset();
		Entry entry;
		List<Entry> entries = new ArrayList<Entry>();
		while ((entry = readEntry()) != null) {
			if (entry.getKey() != null && !entry.getKey().isEmpty())
				entries.add(entry);
		}
		mEntries = entries;
		mEntryMap.clear();
		for (Entry e : mEntries) {
			mEntryMap.put(e.getKey(), e.getValue());
		}
	}

	@SuppressWarnings("rawtypes")
	public void readEntries(int count) throws IOException {
		mark(0);
		reset();
		Entry entry;
		List<Entry> entries = new ArrayList<Entry>();
		int i = 0;
		while ((entry = readEntry()) != null) {
			if (entry.getKey() != null && !entry.getKey().isEmpty()) {
				entries.add(entry);
				if (++i == count)
					break;
			}
		}
		mEntries = entries;
		mEntryMap.clear();
		for (Entry e : mEntries) {
			mEntryMap.put(e.getKey(), e.getValue());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map<String, String> readAllEntriesString() throws IOException {
		mark(0);
		reset();
		Entry entry;
		Map<String, String> map = new HashMap<String, String>();
		while ((entry = readEntryString()) != null) {
			if (entry.getKey() != null && !entry.getKey().isEmpty())
				map.put(entry.getKey(), (String) entry.getValue());
		}
		return map;
	}

	@SuppressWarnings("rawtypes")
	public List<Entry> getEntries() {
		if (mEntries == null) {
			try {
				readAllEntries();
			} catch (Exception e) {
				println(TAG, e.toString());
			}
		}
		return mEntries;
	}

	public Map<String, ?> getEntryMap() {
		return mEntryMap;
	}

	public int getEntryCount() {
		return mEntries == null ? 0 : mEntries.size();
	}

	public Object get(String key) {
		return mEntryMap.get(key);
	}

	/**
	 * Other values are parsed from their text: a missing key becomes "null" and Float 3.5 fails to
	 * parse, so both return defValue.
	 */
	public int getInt(String key, int defValue) {
		Object value = get(key);
		if (value instanceof Integer)
			return (Integer) value;
		else {
			try {
				return Integer.valueOf(String.valueOf(value));
			} catch (Exception e) {
				return defValue;
			}
		}
	}

	/**
	 * Returns null wherever getInt would fall back to its default.
	 */
	public Integer getInteger(String key) {
		Object value = get(key);
		if (value instanceof Integer)
			return (Integer) value;
		else {
			try {
				return Integer.valueOf(String.valueOf(value));
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Gives the typed value's text, e.g. Float 3.14 becomes "3.14".
	 */
	public String getString(String key) {
		Object value = get(key);
		if (value instanceof String)
			return (String) value;
		else
			return value == null ? null : String.valueOf(value);
	}

	/**
	 * Integer 42 converts through its text to 42L; a missing key returns defValue.
	 */
	public long getLong(String key, long defValue) {
		Object value = get(key);
		if (value instanceof Long)
			return (Long) value;
		else {
			try {
				return Long.valueOf(String.valueOf(value));
			} catch (Exception e) {
				return defValue;
			}
		}
	}

	/**
	 * Boolean.valueOf never throws, so any non-null value whose text isn't "true", such as Integer
	 * 1, gives false rather than defValue.
	 */
	public boolean getBoolean(String key, boolean defValue) {
		Object value = get(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		else if (value == null)
			return defValue;
		else {
			try {
				return Boolean.valueOf(String.valueOf(value));
			} catch (Exception e) {
				return defValue;
			}
		}
	}

	/**
	 * Integer 3 becomes 3.0f through its text.
	 */
	public float getFloat(String key, float defValue) {
		Object value = get(key);
		if (value instanceof Float)
			return (Float) value;
		else {
			try {
				return Float.valueOf(String.valueOf(value));
			} catch (Exception e) {
				return defValue;
			}
		}
	}

	public boolean hasKey(String key) {
		return mEntryMap.containsKey(key);
	}

	/**
	 * Once entries are loaded, an index outside 0..getEntryCount()-1 throws
	 * IndexOutOfBoundsException.
	 */
	@SuppressWarnings("rawtypes")
	public Entry getEntry(int index) {
		return mEntries == null ? null : mEntries.get(index);
	}

	/**
	 * Only NUL is rejected; the new divider applies to lines read after this call.
	 */
	public void setDividerChar(char c) {
		if (c == '\0')
			throw new RuntimeException("divider not is null");
		mDividerChar = c;
	}

	/**
	 * Accepts only digits and at most one '.', so "1.2.3" fails. An empty sequence passes, but
	 * readEntry never gives it one.
	 */
	private static boolean isNumber(CharSequence cs) {
		int sz = cs.length();
		int num = 0;
		for (int i = 0; i < sz; i += Character.charCount(Character
				.codePointAt(cs, i))) {
			int point = Character.codePointAt(cs, i);
			if (point == 46)
				num++;
			if (!Character.isDigit(point) && !(point == 46 && num == 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Prints each argument followed by ", " to standard output, then a newline.
	 */
	private static void println(Object... value) {
		if (value != null) {
			for (Object o : value) {
				System.out.print(o + ", ");
			}
			System.out.println();
		}
	}

	public enum Type {
		Ini, Manifest
	}

	/**
	 * A null type leaves the divider unchanged.
	 */
	public void setFileType(Type type) {
		if (type == Type.Ini)
			setDividerChar('=');
		else if (type == Type.Manifest)
			setDividerChar(':');
	}

	/**
	 * Mutable holder; the key stays null for lines without a divider.
	 */
	public static class Entry<T> {
		private String key;
		private T value;

		public Entry() {
		}

		public Entry(String key, T value) {
			super();
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public T getValue() {
			return value;
		}

		public void setValue(T value) {
			this.value = value;
		}

	}

}
