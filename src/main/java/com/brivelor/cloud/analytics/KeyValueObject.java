/*
 * Base type that stores typed key/value pairs in one JSONObject held in mJSON, which subclasses
 * must assign before any accessor is called. The public setters validate the key through
 * KiiEvent.validateKey and wrap any JSONException in the unchecked KiiAnalyticsFormatException.
 * Getters come in two forms: getX throws KiiAnalyticsFormatException when the key is missing or
 * unreadable, while optX returns a default or null. The JSONObject and JSONArray accessors are
 * protected and skip key validation.
 */
package com.brivelor.cloud.analytics;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class KeyValueObject {

	public boolean has(String name) {
		return mJSON.has(name);
	}

	/**
	 * Removing a key that is not present does nothing, and the key is not validated.
	 */
	public void remove(String key) {
		mJSON.remove(key);
	}

	public String getString(String key) {
		try {
			return mJSON.getString(key);
		} catch (JSONException e) {
			// Thrown for a missing key and also for any other JSONException the lookup raises.
			throw new KiiAnalyticsFormatException("Key has not exist" + key, e);
		}
	}

	public String optString(String key, String defaultValue) {
		return mJSON.optString(key, defaultValue);
	}

	/**
	 * Null and empty values are refused after the key check, so a string stored through this
	 * setter is never empty.
	 */
	public void set(String key, String value) {
		KiiEvent.validateKey(key);
		if (TextUtils.isEmpty(value)) {
			throw new KiiAnalyticsFormatException(
					"Value can not be null or empty");
		}

		try {
			mJSON.put(key, value);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + value, e);
		}
	}

	public boolean getBoolean(String key) {
		try {
			return mJSON.getBoolean(key);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException("Key has not exist" + key, e);
		}
	}

	public boolean optBoolean(String key, boolean defaultValue) {
		return mJSON.optBoolean(key, defaultValue);
	}

	public void set(String key, boolean value) {
		KiiEvent.validateKey(key);

		try {
			mJSON.put(key, value);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + value, e);
		}
	}

	public int getInt(String key) {
		try {
			return mJSON.getInt(key);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException("Key has not exist" + key, e);
		}
	}

	/**
	 * Returns the default when the key is missing or cannot be converted; numeric strings such as
	 * "42" are coerced to 42.
	 */
	public int optInt(String key, int defaultValue) {
		return mJSON.optInt(key, defaultValue);
	}

	public void set(String key, int value) {
		KiiEvent.validateKey(key);

		try {
			mJSON.put(key, value);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + value, e);
		}
	}

	public long getLong(String key) {
		try {
			return mJSON.getLong(key);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException("Key has not exist" + key, e);
		}
	}

	public long optLong(String key, long defaultValue) {
		return mJSON.optLong(key, defaultValue);
	}

	public void set(String key, long value) {
		KiiEvent.validateKey(key);

		try {
			mJSON.put(key, value);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + value, e);
		}
	}

	/**
	 * Null and zero-length arrays are refused, so an array stored through this setter always has
	 * at least one element; the values are copied into a fresh JSONArray.
	 */
	public void setIntArray(String key, int... values) {
		KiiEvent.validateKey(key);

		if (values == null) {
			throw new IllegalArgumentException("Value can not be null");
		}
		if (values.length <= 0) {
			throw new IllegalArgumentException(
					"Expects an array which size is greater than zero");
		}

		JSONArray jarr = new JSONArray();
		for (int v : values) {
			jarr.put(v);
		}

		try {
			mJSON.put(key, jarr);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + values,
					e);
		}
	}

	/**
	 * Any element that cannot be read as an int makes the whole call fail, not just that element.
	 */
	public int[] getIntArray(String key) {
		try {
			JSONArray jarr = mJSON.getJSONArray(key);
			int[] ret = new int[jarr.length()];
			for (int cnt = 0; cnt < jarr.length(); cnt++) {
				ret[cnt] = jarr.getInt(cnt);
			}
			return ret;
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"No int array assosiated with the specified key:" + key, e);
		}
	}

	public int[] optIntArray(String key) {
		// Returns null for an absent key, a non-array value or any element that fails to convert;
		// a stored empty array gives a zero-length result.
		if (!mJSON.has(key)) {
			return null;
		}

		JSONArray jarr = mJSON.optJSONArray(key);
		if (jarr == null) {
			return null;
		}

		try {
			int[] ret = new int[jarr.length()];
			for (int cnt = 0; cnt < jarr.length(); cnt++) {
				ret[cnt] = jarr.getInt(cnt);
			}
			return ret;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 *
	 * @param values
	 *            string array
	 */
	public void setStringArray(String key, String... values) {
		KiiEvent.validateKey(key);

		if (values == null) {
			throw new IllegalArgumentException("Value can not be null");
		}
		if (values.length <= 0) {
			throw new IllegalArgumentException(
					"Expects an array which size is greater than zero");
		}

		JSONArray jarr = new JSONArray();
		for (String v : values) {
			jarr.put(v);
		}

		try {
			mJSON.put(key, jarr);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + values,
					e);
		}
	}

	/**
	 * Fails as a whole on a missing key, a non-array value or an unreadable element.
	 */
	public String[] getStringArray(String key) {
		String[] ret;

		try {
			JSONArray jarr = mJSON.getJSONArray(key);
			ret = new String[jarr.length()];
			for (int cnt = 0; cnt < jarr.length(); cnt++) {
				ret[cnt] = jarr.getString(cnt);
			}
			return ret;
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"No int array assosiated with the specified key:" + key, e);
		}
	}

	public String[] optStringArray(String key) {
		if (!mJSON.has(key)) {
			return null;
		}

		JSONArray jarr = mJSON.optJSONArray(key);
		if (jarr == null) {
			return null;
		}

		try {
			String[] ret = new String[jarr.length()];
			for (int cnt = 0; cnt < jarr.length(); cnt++) {
				ret[cnt] = jarr.getString(cnt);
			}
			return ret;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 *
	 * @param values
	 *            long array
	 */
	public void setLongArray(String key, long... values) {
		KiiEvent.validateKey(key);

		if (values == null) {
			throw new IllegalArgumentException("Value can not be null");
		}
		if (values.length <= 0) {
			throw new IllegalArgumentException(
					"Expects an array which size is greater than zero");
		}

		JSONArray jarr = new JSONArray();
		for (long v : values) {
			jarr.put(v);
		}

		try {
			mJSON.put(key, jarr);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + values,
					e);
		}
	}

	public long[] getLongArray(String key) {
		try {
			JSONArray jarr = mJSON.getJSONArray(key);
			long[] ret = new long[jarr.length()];
			for (int cnt = 0; cnt < jarr.length(); cnt++) {
				ret[cnt] = jarr.getLong(cnt);
			}
			return ret;
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"No int array assosiated with the specified key:" + key, e);
		}
	}

	public long[] optLongArray(String key) {
		if (!mJSON.has(key)) {
			return null;
		}

		JSONArray jarr = mJSON.optJSONArray(key);
		if (jarr == null) {
			return null;
		}

		try {
			long[] ret = new long[jarr.length()];
			for (int cnt = 0; cnt < jarr.length(); cnt++) {
				ret[cnt] = jarr.getLong(cnt);
			}
			return ret;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 *
	 * @param values
	 *            float array
	 */
	public void setFloatArray(String key, float... values) {
		KiiEvent.validateKey(key);

		if (values == null) {
			throw new IllegalArgumentException("Value can not be null");
		}
		if (values.length <= 0) {
			throw new IllegalArgumentException(
					"Expects an array which size is greater than zero");
		}

		JSONArray jarr = new JSONArray();
		for (float v : values) {
			// Each float is widened to Double before it is stored, so the stored number is the
			// float's exact binary value; for example, 0.1f is stored as 0.10000000149011612.
			jarr.put(Double.valueOf(v));
		}

		try {
			mJSON.put(key, jarr);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + values,
					e);
		}
	}

	public float[] getFloatArray(String key) {
		try {
			JSONArray jarr = mJSON.getJSONArray(key);
			float[] ret = new float[jarr.length()];
			for (int cnt = 0; cnt < jarr.length(); cnt++) {
				// Values are read as double and narrowed, so the 0.10000000149011612 written by
				// setFloatArray comes back as exactly 0.1f.
				ret[cnt] = (float) jarr.getDouble(cnt);
			}
			return ret;
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"No int array assosiated with the specified key:" + key, e);
		}
	}

	public float[] optFloatArray(String key) {
		if (!mJSON.has(key)) {
			return null;
		}

		JSONArray jarr = mJSON.optJSONArray(key);
		if (jarr == null) {
			return null;
		}

		try {
			float[] ret = new float[jarr.length()];
			for (int cnt = 0; cnt < jarr.length(); cnt++) {
				ret[cnt] = (float) jarr.getDouble(cnt);
			}
			return ret;
		} catch (JSONException e) {
			return null;
		}
	}

	protected JSONObject getJSONObject(String key) {
		try {
			return mJSON.getJSONObject(key);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException("Key has not exist" + key, e);
		}
	}

	protected JSONObject optJSONObject(String key) {
		return mJSON.optJSONObject(key);
	}

	/**
	 * Unlike the public setters, this one applies no key validation and no null check; under
	 * org.json, putting a null value removes the key.
	 */
	protected void set(String key, JSONObject value) {
		try {
			mJSON.put(key, value);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + value, e);
		}
	}

	protected JSONArray getJSONArray(String key) {
		try {
			return mJSON.getJSONArray(key);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException("Key has not exist" + key, e);
		}
	}

	protected JSONArray optJSONArray(String key) {
		return mJSON.optJSONArray(key);
	}

	protected void set(String key, JSONArray value) {
		try {
			mJSON.put(key, value);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + value, e);
		}
	}

	public float getFloat(String key) {
		try {
			// Numbers are read as double and narrowed, so any precision beyond float is dropped.
			return (float) mJSON.getDouble(key);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException("Key has not exist" + key, e);
		}
	}

	public float optFloat(String key, float defaultValue) {
		// The float default is widened for optDouble and the result is narrowed back; a missing or
		// unconvertible value gives the default.
		return (float) mJSON.optDouble(key, defaultValue);
	}

	/**
	 * The float is widened to double by the put(String, double) overload, which rejects NaN and
	 * infinities with JSONException; that is reported here as KiiAnalyticsFormatException.
	 */
	public void set(String key, float value) {
		KiiEvent.validateKey(key);

		try {
			mJSON.put(key, value);
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException(
					"Invalid key value pair key:" + key + " value: " + value, e);
		}
	}

	/**
	 * Shared by every accessor and holds values in JSON form; for example, setIntArray("a", 1, 2)
	 * stores {"a":[1,2]}.
	 */
	protected JSONObject mJSON;
}
