package com.brivelor.cloud.analytics.impl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the upload configuration
 */
public class Config {
	private static final String UPLOAD_INTERVAL = "upload_interval";
	private static final String UPLOAD_CONFIG_FILE = "analytics_config.js";

	/**
	 * Retrieve the current set repeat Time for the alarmmanager from the config js
	 * 
	 * @param ctx context
	 * @return current set repeat Time for the alarmmanager in milliseconds, or -1 if no repeat time found.
	 */
	public static long getEventUploadRepeatTime(Context ctx) {
		BufferedReader br = null;
		try {
			FileInputStream fis = ctx.openFileInput(UPLOAD_CONFIG_FILE);
			br = new BufferedReader(new InputStreamReader(fis));

			String strLine;
			// Each line is parsed as its own JSON object, and the first line holding
			// upload_interval wins.
			while ((strLine = br.readLine()) != null) {
				JSONObject json = new JSONObject(strLine);
				if (json.has(UPLOAD_INTERVAL)) {
					return json.getLong(UPLOAD_INTERVAL);
				}
			}
		} catch (JSONException e) {
			// ignore it.
		} catch (IOException e) {
			// ignore it.
		} finally {
			Utils.closeSilently(br);
		}
		// EventStore reschedules unless this returns 0, so -1 still keeps uploads running.
		return -1; // No repeat time found
	}
}
