package com.brivelor.cloud.analytics.aggregationresult;

import android.text.TextUtils;

import com.brivelor.cloud.analytics.KiiAnalyticsFormatException;
import com.brivelor.cloud.analytics.KiiEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filter class to add multiple filters into query
 * Eg: 
 * 		Filter filter = new Filter();
 * 		filter.addFilter("object_key", "object_value");	
 *
 */
public class Filter {
	/**
	 * LinkedHashMap keeps insertion order, so filters are numbered filter1, filter2, … in the
	 * order they were added. Re-adding a key replaces its value but keeps its first position.
	 */
	private Map<String, String> map = new LinkedHashMap<String, String>();

	/**
	 * The filter
	 * 
	 * @param key
	 *            must not be null or empty
	 * @param value
	 *            of this key
	 */
	public void addFilter(String key, boolean value) {
		KiiEvent.validateKey(key);
		map.put(key, String.valueOf(value));
	}

	/**
	 * the filter
	 * 
	 * @param key
	 *            must not be null or empty
	 * @param value
	 *            of this key. must not by null or empty
	 */
	public void addFilter(String key, String value) {
		KiiEvent.validateKey(key);
		// Only the String overload checks the value. The primitive overloads always yield
		// non-empty text.
		if(TextUtils.isEmpty(value)){
			throw new KiiAnalyticsFormatException("Value must not be null/empty");
		}
		
		map.put(key, String.valueOf(value));
	}

	/**
	 * The filter
	 * 
	 * @param key
	 *            must not be null or empty
	 * @param value
	 *            of this key
	 */
	public void addFilter(String key, int value) {
		KiiEvent.validateKey(key);
		map.put(key, String.valueOf(value));
	}

	/**
	 * The filter
	 * 
	 * @param key
	 *            must not be null or empty
	 * @param value
	 *            of this key
	 */
	public void addFilter(String key, long value) {
		KiiEvent.validateKey(key);
		map.put(key, String.valueOf(value));
	}

	/**
	 * The filter
	 * 
	 * @param key
	 *            must not be null or empty
	 * @param value
	 *            of this key
	 */
	public void addFilter(String key, float value) {
		KiiEvent.validateKey(key);
		map.put(key, String.valueOf(value));
	}
	
	/**
	 * Returns this filter map
	 * @return Filter map
	 */
	public Map<String, String> getMap() {
		// This returns the live map, so changes made through it alter this filter and any query
		// holding it.
		return map;
	}

	/**
	 * 
	 * @param key must not be null or empty
	 * @return the value of a particular key, or null if the key has not been added 
	 */
	public String get(String key) {
		return map.get(key);
	}
}
