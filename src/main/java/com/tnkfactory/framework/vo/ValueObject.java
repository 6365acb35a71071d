package com.tnkfactory.framework.vo;

import java.util.HashMap;

/**
 * Named values, as the ad server sends them; numbers are read as int or long whatever their type.
 */
public class ValueObject extends HashMap<String, Object> {

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Object value = get(key);
		// A non-number such as the string "5" gives the default and is not parsed. 3.9 gives 3.
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	public long getLong(String key) {
		Object value = get(key);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public String getString(String key) {
		Object value = get(key);
		// Any non-null value comes back as its toString; null stays null.
		return value == null ? null : value.toString();
	}
}
