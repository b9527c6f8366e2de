package net.lansavo.pensmessenger.app.util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class Logger {
	private static final String TAG = "PensMessenger";

	public static void i(String message) {
		// Info level, always under the PensMessenger tag.
		Log.i(TAG, message);
	}
}
