package com.brivelor.cloud.storage;

/**
 * Entry point of the storage SDK: the app's keys and the server it talks to.
 */
public class Kii {

	public enum Site {
		SG("https://api-sg.brivelor.com/api");

		final String url;

		Site(String url) {
			this.url = url;
		}
	}

	private static String sAppId;
	private static String sAppKey;
	/**
	 * All three stay null until initialize runs.
	 */
	private static String sBaseURL;

	/**
	 * The system property brivelor.baseURL, when set, takes the place of the site's URL.
	 */
	public static void initialize(String appId, String appKey, Site site) {
		sAppId = appId;
		sAppKey = appKey;
		// Read once here; setting the property later changes nothing until the next initialize.
		sBaseURL = System.getProperty("brivelor.baseURL", site.url);
	}

	public static String getAppId() {
		return sAppId;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	public static String getBaseURL() {
		return sBaseURL;
	}
}
