/*
 * Keeps the app ID, key, server URL and application context in static fields that KiiEvent also
 * reads, and starts EventUploadService with the same values as intent extras. getResult reads
 * those fields, so initialize has to run first; until it does they are null. getResult builds the
 * rule's data URL and sends a GET with the app headers on the shared single-thread executor. It
 * turns each snapshot of the answer into a GroupedResult, which reaches the callback together with
 * any error.
 */
package com.brivelor.cloud.analytics;

import android.content.Context;
import android.content.Intent;

import com.brivelor.cloud.analytics.aggregationresult.GroupedResult;
import com.brivelor.cloud.analytics.aggregationresult.GroupedSnapShot;
import com.brivelor.cloud.analytics.aggregationresult.ResultQuery;
import com.brivelor.cloud.analytics.aggregationresult.ResultQueryUtil;
import com.brivelor.cloud.analytics.callback.KiiResultCallback;
import com.brivelor.cloud.analytics.impl.ApiResponse;
import com.brivelor.cloud.analytics.impl.KiiAnalyticsEngine;
import com.brivelor.cloud.analytics.impl.Utils;
import com.brivelor.cloud.async.executor.KiiTaskExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the analytics SDK.
 */
public class KiiAnalytics {

	public enum Site {
		US(ConstantValues.DEFAULT_BASE_URL),
		JP(ConstantValues.DEFAULT_BASE_URL_JP),
		CN(ConstantValues.DEFAULT_BASE_URL_CN);

		final String url;

		Site(String url) {
			this.url = url;
		}
	}

	/**
	 * Package-visible so KiiEvent can read them; null until initialize runs.
	 */
	static Context sContext;
	static String sAppId;
	static String sAppKey;
	static String sServerUrl;

	/**
	 * Keeps the keys and the server URL (the system property brivelor.baseURL, when set, in place
	 * of the site's) and starts the event upload cycle.
	 */
	public static void initialize(Context context, String appId, String appKey, Site site) {
		// Keeps the application context rather than the caller's, so the static field does not
		// hold on to an Activity.
		sContext = context.getApplicationContext();
		sAppId = appId;
		sAppKey = appKey;
		// With no brivelor.baseURL property set, JP resolves to
		// ConstantValues.DEFAULT_BASE_URL_JP.
		sServerUrl = System.getProperty("brivelor.baseURL", site.url);

		Intent intent = new Intent(sContext, EventUploadService.class);
		intent.putExtra(EventUploadService.KEY_APPID, appId);
		intent.putExtra(EventUploadService.KEY_APPKEY, appKey);
		intent.putExtra(EventUploadService.KEY_SERVERURL, sServerUrl);
		sContext.startService(intent);
	}

	/**
	 * Gets the result of a rule for the query; the callback gets a GroupedResult or the error.
	 */
	public static void getResult(final String ruleId, final ResultQuery query,
			final KiiResultCallback callback) {
		KiiTaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				GroupedResult result = null;
				Exception error = null;
				ApiResponse response = null;
				try {
					String url = ResultQueryUtil.addQueryParams(
							Utils.path(sServerUrl, "apps", sAppId, "analytics", ruleId, "data"), query);
					HttpGet request = new HttpGet(url);
					request.setHeader("X-Kii-AppID", sAppId);
					request.setHeader("X-Kii-AppKey", sAppKey);
					response = KiiAnalyticsEngine.httpRequest(request);
					// Any status of 300 or more counts as a failure, and the exception keeps the
					// status and body.
					if (response.status >= 300) {
						throw new KiiAnalyticsException("Bad response from server", null,
								response.status, response.body);
					}
					JSONArray snapshots = new JSONObject(response.body).getJSONArray("snapshots");
					List<GroupedSnapShot> list = new ArrayList<GroupedSnapShot>();
					for (int i = 0; i < snapshots.length(); i++) {
						JSONObject snapshot = snapshots.getJSONObject(i);
						list.add(new GroupedSnapShot(snapshot.getString("name"),
								snapshot.getLong("pointStart"), snapshot.getLong("pointInterval"),
								snapshot.getJSONArray("data")));
					}
					result = new GroupedResult(list);
				} catch (JSONException e) {
					error = new KiiAnalyticsException("Unreadable result", e, response.status,
							response.body);
				} catch (KiiAnalyticsException e) {
					error = e;
				} catch (IOException e) {
					error = e;
				}
				// Runs on the executor thread; result stays null whenever an error was caught.
				callback.onGetCompleted(ruleId, query, result, error);
			}
		});
	}
}
