/*
 * Builds one analytics event whose type and creation time are fixed in the constructor, while
 * values collect in the inherited JSON object; toJson puts the reserved _type and _triggeredAt
 * keys on a copy. push saves the event through EventStore for later batched upload, and upload
 * sends it alone at once with an _uploadedAt stamp. Both run on the shared executor, report to the
 * callback, and read the statics that KiiAnalytics.initialize sets.
 */
package com.brivelor.cloud.analytics;

import android.text.TextUtils;

import com.brivelor.cloud.analytics.callback.KiiEventCallback;
import com.brivelor.cloud.analytics.impl.ApiResponse;
import com.brivelor.cloud.analytics.impl.EventStore;
import com.brivelor.cloud.async.executor.KiiTaskExecutor;

import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event of a type, with the values set on it.
 */
public class KiiEvent extends KeyValueObject {
	/**
	 * A letter first, so names starting with '_' stay the SDK's own.
	 */
	private static final Pattern KEY_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*$");

	private final String type;
	/**
	 * Construction time in milliseconds, not the time of push or upload.
	 */
	private final long triggeredAt;

	public KiiEvent(String type) {
		if (TextUtils.isEmpty(type)) {
			throw new KiiAnalyticsFormatException("Event type can not be null or empty");
		}
		this.type = type;
		this.triggeredAt = System.currentTimeMillis();
		this.mJSON = new JSONObject();
	}

	/**
	 * "score" and "level_2" pass; "_score", "2x", "" and null fail.
	 */
	public static boolean isValidKey(String key) {
		return key != null && KEY_PATTERN.matcher(key).matches();
	}

	public static void validateKey(String key) {
		if (!isValidKey(key)) {
			throw new KiiAnalyticsFormatException("Invalid key: " + key);
		}
	}

	/**
	 * @return a copy of the values, with _type and _triggeredAt
	 */
	public JSONObject toJson() {
		try {
			// Copying through a string keeps the reserved keys out of mJSON, so they never mix
			// with the event's own values.
			JSONObject json = new JSONObject(mJSON.toString());
			json.put("_type", type);
			json.put("_triggeredAt", triggeredAt);
			return json;
		} catch (JSONException e) {
			throw new KiiAnalyticsFormatException("Invalid event of type " + type, e);
		}
	}

	/**
	 * Saves this event to the event store, which EventUploadService uploads.
	 */
	public void push(final KiiEventCallback callback) {
		KiiTaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					new EventStore().save(KiiAnalytics.sContext, KiiEvent.this);
				} catch (IOException e) {
					error = e;
				}
				callback.onPushCompleted(KiiEvent.this, error);
			}
		});
	}

	/**
	 * Sends this event at once, as EventStore sends a batch.
	 */
	public void upload(final KiiEventCallback callback) {
		KiiTaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					JSONObject json = toJson();
					// Stamped here, just before sending, not at construction.
					json.put("_uploadedAt", System.currentTimeMillis());
					ApiResponse response = EventStore.send(KiiAnalytics.sServerUrl,
							KiiAnalytics.sAppId, KiiAnalytics.sAppKey, new JSONArray().put(json));
					if (response.status >= 300) {
						error = new KiiAnalyticsException("Bad response from server", null,
								response.status, response.body);
					}
				} catch (IOException e) {
					error = e;
				} catch (JSONException e) {
					error = e;
				}
				// Called on the executor thread, with a null error on success.
				callback.onUploadCompleted(KiiEvent.this, error);
			}
		});
	}
}
