/*
 * Writes the given interval in milliseconds to a private file as a single JSON object under the
 * key interval. The file is opened without append, so each call replaces the earlier content; IO
 * and JSON errors propagate to the caller.
 */
package com.brivelor.cloud.analytics.impl;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervalLogger {
	private static final String FILENAME = "interval.log";
	private static final String INTERVAL = "interval";

	public static void logScheduledInterval(Context ctx, long ms) throws IOException, JSONException {
		BufferedWriter bw = null;
		try {
			FileOutputStream fos = ctx.openFileOutput(FILENAME, 
					Context.MODE_PRIVATE);
			bw = new BufferedWriter(new OutputStreamWriter(fos));
			JSONObject json = new JSONObject();
			json.put(INTERVAL, ms);
			bw.write(json.toString());
		} finally {
			Utils.closeSilently(bw);
		}
	}	
}
