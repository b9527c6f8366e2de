/*
 * Handles each queued Intent on the IntentService worker thread by passing the service and the
 * intent to a new EventStore's uploadAndRemove. Upload and remove failures are logged as warnings
 * and then swallowed, so the intent finishes normally either way.
 */
package com.brivelor.cloud.analytics;

import android.app.IntentService;
import android.content.Intent;

import com.brivelor.cloud.analytics.impl.EventStore;
import com.brivelor.cloud.analytics.impl.Log;

public class EventUploadService extends IntentService {

	public static final String KEY_TOTAL_EVENTS_LAST = "totalEventsLast";
	public static final String KEY_INTERVAL_LAST = "intervalLast";

	public static final String KEY_APPKEY = "appKey";
	public static final String KEY_APPID = "appId";
	public static final String KEY_SERVERURL = "serverUrl";

	private static final String TAG = "EventUploadService";

	public EventUploadService() {
		super("EventUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			EventStore eventStore = new EventStore();
			eventStore.uploadAndRemove(this, intent);
		} catch (EventStore.EventUploadException e) {
			handleOrThrow("Upload fails by EventUploadException.", e);
		} catch (EventStore.EventRemoveException e) {
			handleOrThrow(" Remove fails by EventRemoveException", e);
		}

	}

	/**
	 * Logs the message and exception at warning level and returns; nothing is rethrown from
	 * onHandleIntent.
	 */
	private void handleOrThrow(String message, Exception e) {
		Log.w(TAG, message, e);
	}

}
