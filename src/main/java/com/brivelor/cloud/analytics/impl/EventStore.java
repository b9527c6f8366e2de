/*
 * Keeps analytics events in an app-private text file, one JSON object per line, and uploads them
 * in batches. save appends a line; uploadAndRemove reads up to MAX_EVENT_PER_SESSION lines and
 * posts them with send. It drops those lines when the server accepted them or rejected the whole
 * batch as invalid, then sets a repeating alarm whose interval adapts to how many events arrived
 * since the previous cycle. The intent carries the app id, key and server URL, plus the last event
 * count and last interval, and each run updates those two extras before rescheduling.
 */
package com.brivelor.cloud.analytics.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivelor.cloud.analytics.ConstantValues;
import com.brivelor.cloud.analytics.EventUploadService;
import com.brivelor.cloud.analytics.KiiAnalyticsException;
import com.brivelor.cloud.analytics.KiiEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event store
 *
 */
public class EventStore {
	private static final String TAG = "EventStore";
	/**
	 * The main log, the backup made while rewriting it, and the scratch file that receives the
	 * lines kept after an upload; all three live in the app's private files directory.
	 */
	private static String FILENAME = "event.txt";
	private static String CP_FILENAME = "cp-event.txt";
	private static String TMP_FILENAME = "tmp-event.txt";


	/**
	 * save event to file
	 * @param ctx context
	 * @param event event
	 * @throws IOException if fails to save the event
	 */
	public void save(Context ctx, KiiEvent event) throws IOException {
		BufferedWriter bw = null;
		try {

			// MODE_APPEND adds to the end of the existing file, creating it if absent; one event
			// per line is the unit that every reader in this class counts.
			FileOutputStream fos = ctx.openFileOutput(FILENAME,
					Context.MODE_PRIVATE | Context.MODE_APPEND);
			bw = new BufferedWriter(new OutputStreamWriter(fos));
			String jsonLine = event.toJson().toString();
			bw.write(jsonLine);
			bw.newLine();
		} finally {
			if (bw != null) {
				// Closing flushes the buffered line, so a failed close surfaces as the IOException
				// this method declares.
				bw.close();
			}
		}

	}
	
	
	/**
	 * Upload the events.
	 * 
	 * @param ctx context
	 * @param intent intent
	 * @throws EventUploadException if fail to upload events
	 * @throws EventRemoveException if fail to remove events
	 */
	public void uploadAndRemove(Context ctx, Intent intent) throws EventUploadException, EventRemoveException {
		// Stays null when sending throws or nothing is sent, which keeps the finally block from
		// removing any lines.
		ApiResponse response = null;
		
		// Events added to the cache since the last upload cycle
		int currenttotalEventAdded = totalEventInCache(ctx);
		int totalEventAddedLast =intent.getIntExtra(EventUploadService.KEY_TOTAL_EVENTS_LAST,0);
		// E.g. 70 lines now and 10 recorded after the last cycle give 60, which later picks the
		// next interval; the count is taken before this cycle removes anything.
		int eventAddedtoCache= currenttotalEventAdded - totalEventAddedLast;
	
		try {
			JSONArray events = prepareEvents(ctx);
			// An empty or missing log ends the try here, but the finally block still runs, so the
			// count is stored and the alarm is set again.
			if(events.length() <= 0){
				return;
			}
			
			String appId = intent.getStringExtra(EventUploadService.KEY_APPID);
			String appKey = intent.getStringExtra(EventUploadService.KEY_APPKEY);
			String serverUrl = intent.getStringExtra(EventUploadService.KEY_SERVERURL);
			
			response = send(serverUrl, appId, appKey, events);
			// A null response does not raise an error here; status 300 or above becomes an
			// EventUploadException whose cause carries the server status and body.
			if (response != null && response.status >= 300) {
				Throwable cause = new KiiAnalyticsException("Bad response from server", null, response.status, response.body);
				throw new EventUploadException("Event upload error", cause);
			}
		} catch (IOException ioe) {
			throw new EventUploadException("Event upload error", ioe);
		} finally {
			// Runs after success and failure alike; an exception from remove replaces any upload
			// exception already thrown and skips the steps below it.
			if(isEventsRemovable(response)) {
				try {
					remove(ctx);
				} catch (IOException e) {
					throw new EventRemoveException("Event remove error", e);
				}
			}
			
			// Stores the count left after removal, so the next cycle's difference covers only the
			// events saved from now on.
			intent.putExtra(EventUploadService.KEY_TOTAL_EVENTS_LAST,totalEventInCache(ctx));
			//Reschedule.
			rescheduleEventUpload(ctx,intent,eventAddedtoCache);
		}	
	}

	/**
	 * Posts event records to the app's events endpoint; KiiEvent.upload sends one event this way.
	 */
	public static ApiResponse send(String serverUrl, String appId, String appKey, JSONArray events) throws IOException {
		// The endpoint is built from serverUrl, apps, appId and events, and the whole array goes
		// in one request body, with the app id and key sent as headers.
		String requestURL = Utils.path(serverUrl, "apps", appId, "events");
		HttpPost request = new HttpPost(requestURL);
		request.setHeader("X-Kii-AppID", appId);
		request.setHeader("X-Kii-AppKey", appKey);
	
		String body = events.toString();
		Log.v(TAG, "request body: " + body);
		StringEntity se = new StringEntity(body, "UTF-8");
		se.setContentType("application/vnd.kii.EventRecordList+json");
		request.setEntity(se);
	
		return KiiAnalyticsEngine.httpRequest(request);
	}

	/**
	 * True for any status below 300 or for the validation-failure 400 checked below; a null
	 * response, as after an IOException, keeps the lines for the next cycle.
	 */
	private boolean isEventsRemovable(ApiResponse response) {
		if (response != null) {
			return response.status < 300 || isAllEventFailed(response);
		}
		return false;
	}
	
	/**
	 * The content type is lowercased before the prefix test, so its case does not matter; any
	 * other 400 leaves the events in place.
	 */
	private boolean isAllEventFailed(ApiResponse response) {
		if (response.status == 400 && !TextUtils.isEmpty(response.contentType)) {
			
			return response.contentType.toLowerCase()
			.startsWith("application/vnd.kii.eventvalidationexception+json");
		}
		
		return false;
	}

	/**
	 * Reads at most MAX_EVENT_PER_SESSION lines from the start of the log; a missing file is
	 * logged and yields an empty array rather than an error.
	 */
	private JSONArray prepareEvents(Context ctx) throws IOException {
		JSONArray array = new JSONArray();
		BufferedReader br = null;

		try {
			FileInputStream fis = ctx.openFileInput(FILENAME);
			br = new BufferedReader(new InputStreamReader(fis));
			String strLine;
			int i = 0;
			// The counter rises before parsing, so a malformed line still uses a slot; remove
			// counts the same raw lines, so it drops exactly the lines read here, malformed ones
			// included.
			while ((i < ConstantValues.MAX_EVENT_PER_SESSION) && (strLine = br.readLine()) != null) {
				i++;
				try {
					JSONObject json = new JSONObject(strLine);
					// Each record gets the send time in epoch milliseconds added to its stored
					// fields; the file itself is not changed.
					json.put("_uploadedAt", System.currentTimeMillis());
					array.put(json);
				} catch (JSONException ex) {
					// ignore it
				}
			}
		} catch (FileNotFoundException fnf) {
			Log.w(TAG, "Event file has not found");
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return array;
	}

	/**
	 * Rewrites the log without its first MAX_EVENT_PER_SESSION lines, the ones prepareEvents read;
	 * events appended since then sit after them and are kept.
	 */
	private void remove(Context ctx) throws IOException {
		// create a scrap file
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {

			FileInputStream fis = ctx.openFileInput(FILENAME);
			br = new BufferedReader(new InputStreamReader(fis));

			FileOutputStream fos = ctx.openFileOutput(TMP_FILENAME,
					Context.MODE_PRIVATE);
			bw = new BufferedWriter(new OutputStreamWriter(fos));

			int i = 0;
			String strLine;
			while ((strLine = br.readLine()) != null) {
				i++;
				if (i > ConstantValues.MAX_EVENT_PER_SESSION) {
					bw.write(strLine);
					bw.newLine();
				}
			}
		} finally {
			if (br != null) {
				br.close();
			}
			if (bw != null) {
				bw.close();
			}
		}
		// Runs only after both streams are closed, so the scratch file is complete before it
		// replaces the log.
		renameTmpToOriginal(ctx);

	}
	
	/**
	 * Swaps the scratch file in by way of a backup: log to backup, scratch to log, and if that
	 * fails, backup back to log.
	 */
	private void renameTmpToOriginal(Context ctx) throws IOException {
		File f1 = new File(ctx.getFilesDir(), FILENAME);

		File f1Copy = new File(ctx.getFilesDir(), CP_FILENAME);
		// If this first rename fails, the IOException propagates while the log is still untouched.
		renameFile(f1, f1Copy);

		File f2 = new File(ctx.getFilesDir(), TMP_FILENAME);
		try {
			renameFile(f2, f1);
		} catch (IOException e) {
			Log.w(TAG, "Rename tmp to original fails, restore from backup");
			// If this restore also fails, the IOException propagates with the events still stored
			// under the backup name.
			renameFile(f1Copy, f1);
		}

		// Reached after either branch; deleteFile skips a backup that no longer exists, as after a
		// successful restore.
		deleteFile(ctx, f1Copy);
	}

	private void renameFile(File f1, File f2) throws IOException {
		boolean ret = f1.renameTo(f2);
		if (!ret) {
			throw new IOException("fail to rename file " + f1.getAbsolutePath());

		}
	}

	/**
	 * Context.deleteFile takes a bare name, which works because the backup lives in getFilesDir.
	 */
	private void deleteFile(Context ctx, File f1Copy) throws IOException {
		if (f1Copy.exists()) {
			boolean ret = ctx.deleteFile(f1Copy.getName());
			if(!ret){
				throw new IOException("fail to delete file " + f1Copy.getName());
			}
		}
	}
	
	/**
	 * Counts the lines in the log; a missing file or any read error gives 0.
	 */
	private int totalEventInCache(Context ctx){

		BufferedReader br = null;
		int i = 0;
		try {
			FileInputStream fis = ctx.openFileInput(FILENAME);
			br = new BufferedReader(new InputStreamReader(fis));
			while (br.readLine() != null) {
				i++;
			}

		} catch (IOException e) {
			i = 0;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return i;
	}
	
	private void rescheduleEventUpload(Context ctx, Intent intent, int eventAddedtoCache){
		// The last interval comes from the intent and falls back to MAX_EVENT_UPLOAD_REPEAT_TIME
		// when the extra is absent.
		long interval = intent.getLongExtra(EventUploadService.KEY_INTERVAL_LAST,ConstantValues.MAX_EVENT_UPLOAD_REPEAT_TIME);
		interval = getInterval(ctx, interval, eventAddedtoCache);
		Log.v(TAG,"Event Added :"+eventAddedtoCache+"Interval is :"+interval);

		// A configured repeat time of 0 stops rescheduling; the -1 returned when no config is
		// found still schedules with the adaptive interval.
		if (Config.getEventUploadRepeatTime(ctx) != 0){
			intent.putExtra(EventUploadService.KEY_INTERVAL_LAST,interval);
			setAlarm(ctx, intent, interval);
		}
	}
	
	/**
	 * Halves the interval when a full batch or more arrived, doubles it when fewer than 40 arrived
	 * and keeps it in between, then clamps it to the MIN and MAX repeat times; e.g. 60000 ms with
	 * 10 new events becomes 120000 ms before the clamp.
	 */
	private long getInterval(Context ctx, long interval, int eventAdded){
		
		//If 50 or more events added reduce interval
		if(eventAdded >= ConstantValues.MAX_EVENT_PER_SESSION){
			interval = interval/2;
		}else if(eventAdded < 40){
			//If fewer than 40 events added increase interval
			interval = interval*2;
		}
		
		if (interval > ConstantValues.MAX_EVENT_UPLOAD_REPEAT_TIME){
			interval =  ConstantValues.MAX_EVENT_UPLOAD_REPEAT_TIME;
		}else if (interval < ConstantValues.MIN_EVENT_UPLOAD_REPEAT_TIME){
			interval =  ConstantValues.MIN_EVENT_UPLOAD_REPEAT_TIME;
		}

		return interval;

	}
	
	private static void setAlarm(Context ctx, Intent intent, long repeatTime) {
		Log.v(TAG, "Starting alarmmanager with repeatTime :" + repeatTime);
		AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service with request code
		// 0, so the alarm delivers the intent with the extras just updated.
		PendingIntent pIntent = PendingIntent.getService(ctx, 0,
				intent,
				PendingIntent.FLAG_CANCEL_CURRENT
				);
		
		// RTC does not wake the device, and the first trigger is due one interval from now.
		alarmMgr.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + repeatTime, 
				repeatTime, 
				pIntent);
	}

	/**
	 * These are inner rather than static classes, so they are created through an EventStore
	 * instance; the cause holds the IOException or the server error.
	 */
	public class EventUploadException extends Exception {
		private static final long serialVersionUID = 1L;
		public EventUploadException(String message, Throwable t) {
			super(message, t);
		}
	}
	
	public class EventRemoveException extends Exception {
		private static final long serialVersionUID = 1L;
		public EventRemoveException(String message, Throwable t) {
			super(message, t);
		}
	}
}
