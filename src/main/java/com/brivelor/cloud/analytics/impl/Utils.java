package com.brivelor.cloud.analytics.impl;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

	/**
	 * Joins URL parts with single slashes: ("http://h/api/", "/apps") gives "http://h/api/apps".
	 */
	public static String path(String... parts) {
		String path = parts[0];
		for (int i = 1; i < parts.length; i++) {
			// Only slashes at the join are trimmed; a trailing slash on the last part stays.
			path = path.replaceAll("/+$", "") + "/" + parts[i].replaceAll("^/+", "");
		}
		return path;
	}

	public static void closeSilently(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignore it.
		}
	}
}
