/*
 * Passes verbose and warning messages, with an optional throwable, straight to android.util.Log
 * under the caller's tag.
 */
package com.brivelor.cloud.analytics.impl;

/**
 * The SDK's log, handed to android.util.Log.
 */
public class Log {

	public static void v(String tag, String message) {
		android.util.Log.v(tag, message);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void w(String tag, String message, Throwable t) {
		android.util.Log.w(tag, message, t);
	}
}
