/*
 * Holds shared analytics constants: two upload repeat-time bounds in milliseconds, two limits and
 * three default base URLs.
 */
package com.brivelor.cloud.analytics;

public class ConstantValues {

	/**
	 * 5 * 60 * 1000 is 300000 ms (five minutes); the maximum below is 3600000 ms (one hour).
	 */
	public static final long MIN_EVENT_UPLOAD_REPEAT_TIME = 5 * 60 * 1000;

	public static final long MAX_EVENT_UPLOAD_REPEAT_TIME = 60 * 60 * 1000;

	public static final int MARGIN = 10;

	public static final int MAX_EVENT_PER_SESSION = 50;

	static final String DEFAULT_BASE_URL = "https://api.brivelor.com/api";
	static final String DEFAULT_BASE_URL_JP = "https://api-jp.brivelor.com/api";
	static final String DEFAULT_BASE_URL_CN = "https://api-cn2.brivelor.com/api";

}
