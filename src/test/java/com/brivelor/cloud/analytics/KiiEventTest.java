/*
 * Tests event recording and the upload service under Robolectric against the stub server that
 * AppTestCase starts. Events pushed through push() are written as one JSON line each to the app's
 * event.txt. The setUp step takes the service intent that application start left queued. runUpload
 * then feeds that intent, or a changed copy, straight to EventUploadService. The tests check what
 * stays in the store, the alarm the service schedules next, and the interval it carries forward in
 * the alarm's intent.
 */
package com.brivelor.cloud.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brivelor.cloud.analytics.callback.KiiEventCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lansavo.pensmessenger.app.AppTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class KiiEventTest extends AppTestCase {
	/**
	 * Both fields are reset before each test, because Robolectric creates a fresh application for
	 * each one.
	 */
	private Application app;
	private Intent startIntent;

	@Before
	public void takeTheStartedUpload() {
		app = RuntimeEnvironment.getApplication();
		// getNextStartedService removes the intent from the shadow's queue, so this is taken once
		// per test and reused as the base intent for every upload run.
		startIntent = shadowOf(app).getNextStartedService();
	}

	/** Pushes the events and returns what their callbacks were given. */
	static List<Exception> push(KiiEvent... events) throws InterruptedException {
		// Callbacks may come from another thread, hence the synchronized list; a null entry means
		// that push succeeded.
		final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());
		// One count per event, so the await returns only after every callback, or fails the test
		// after ten seconds.
		final CountDownLatch done = new CountDownLatch(events.length);
		for (KiiEvent event : events) {
			event.push(new KiiEventCallback() {
				@Override
				public void onPushCompleted(KiiEvent target, Exception e) {
					errors.add(e);
					done.countDown();
				}
			});
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return errors;
	}

	/**
	 * Makes count events of type "launch" with no fields of their own.
	 */
	static KiiEvent[] events(int count) {
		KiiEvent[] events = new KiiEvent[count];
		for (int i = 0; i < count; i++) {
			events[i] = new KiiEvent("launch");
		}
		return events;
	}

	static void runUpload(Intent intent) {
		// onHandleIntent is called directly on the test thread, so the whole upload run ends
		// before the next assertion.
		Robolectric.buildService(EventUploadService.class, intent).create().get().onHandleIntent(intent);
	}

	private List<String> storedLines() throws Exception {
		File store = new File(app.getFilesDir(), "event.txt");
		// A store that was never written counts as empty rather than failing the read.
		return store.exists() ? Files.readAllLines(store.toPath()) : new ArrayList<String>();
	}

	private ShadowAlarmManager alarms() {
		// This shadow records the alarm each upload run schedules for the next run.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void pushSavesTheEventWithItsTypedValues() throws Exception {
		KiiEvent event = new KiiEvent("purchase");
		event.set("item", "apple");
		event.set("count", 3);
		event.set("total", 1234567890123L);
		event.set("gift", true);
		event.set("weight", 0.25f);
		event.setIntArray("slots", 1, 2);
		event.setStringArray("tags", "a", "b");
		// One event gives exactly one callback, and its error is null.
		assertEquals(Collections.<Exception>singletonList(null), push(event));

		// The stored line holds the reserved _type and _triggeredAt beside the set keys, while the
		// typed getters below read the event object, not the line.
		List<String> lines = storedLines();
		assertEquals(1, lines.size());
		JSONObject saved = new JSONObject(lines.get(0));
		assertEquals("purchase", saved.getString("_type"));
		assertTrue(saved.getLong("_triggeredAt") > 0);
		assertEquals("apple", saved.getString("item"));
		assertEquals(3, event.getInt("count"));
		assertEquals(1234567890123L, event.getLong("total"));
		assertTrue(event.getBoolean("gift"));
		assertEquals(0.25f, event.getFloat("weight"), 0f);
		assertArrayEquals(new int[] { 1, 2 }, event.getIntArray("slots"));
		assertArrayEquals(new String[] { "a", "b" }, event.getStringArray("tags"));
	}

	@Test
	public void keyAndValueChecks() {
		// Together these cases show that a key starting with a letter and holding letters, digits
		// and underscores passes, while a leading underscore or digit, a hyphen, empty text or
		// null fails.
		assertTrue(KiiEvent.isValidKey("a1_b"));
		assertFalse(KiiEvent.isValidKey("_type"));
		assertFalse(KiiEvent.isValidKey("1a"));
		assertFalse(KiiEvent.isValidKey("a-b"));
		assertFalse(KiiEvent.isValidKey(""));
		assertFalse(KiiEvent.isValidKey(null));

		KiiEvent event = new KiiEvent("t");
		try {
			event.set("_type", 1);
			fail("an SDK name is not a key");
		} catch (KiiAnalyticsFormatException expected) {
		}
		try {
			event.set("name", "");
			fail("an empty text is not a value");
		} catch (KiiAnalyticsFormatException expected) {
		}
		try {
			event.set("ratio", Float.NaN);
			fail("NaN is not a value");
		} catch (KiiAnalyticsFormatException expected) {
		}
		try {
			// An empty array throws IllegalArgumentException here, not the format exception the
			// other checks throw.
			event.setLongArray("ids");
			fail("an empty array is not a value");
		} catch (IllegalArgumentException expected) {
		}
		try {
			event.getInt("missing");
			fail("a missing key has no value");
		} catch (KiiAnalyticsFormatException expected) {
		}
		assertEquals(7, event.optInt("missing", 7));
		event.setStringArray("words", "x");
		// The opt getters give the default or null, instead of throwing, for a missing key or a
		// value of another type.
		assertNull(event.optIntArray("words"));
		try {
			new KiiEvent("");
			fail("an event needs a type");
		} catch (KiiAnalyticsFormatException expected) {
		}
	}

	@Test
	public void uploadServiceSendsFiftyEventsARunAndAdaptsTheInterval() throws Exception {
		// Fifty-one events are one more than a single run sends, so one line is left after the
		// run.
		push(events(51));
		long before = System.currentTimeMillis();
		runUpload(startIntent);
		assertEquals(1, storedLines().size());
		// 51 new events halve the first hour.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(1800000L, alarm.getIntervalMs());
		// The next run waits that interval.
		assertTrue(alarm.getTriggerAtMs() >= before + 1800000L);

		// The alarm's PendingIntent carries the next run's intent with the interval just used, and
		// the test runs it by hand as that next run.
		Intent next = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(1800000L, next.getLongExtra(EventUploadService.KEY_INTERVAL_LAST, 0));
		// This run sends the single leftover event; since nothing was pushed after the first run,
		// 1800000 doubles to 3600000.
		runUpload(next);
		assertEquals(0, storedLines().size());
		// No new events double it, up to the hour at most.
		assertEquals(3600000L, alarms().getNextScheduledAlarm().getIntervalMs());

		push(events(50));
		// Forcing the last interval to 400000 makes the halving give 200000, which is then raised
		// to the 300000 floor.
		next.putExtra(EventUploadService.KEY_INTERVAL_LAST, 400000L);
		runUpload(next);
		// Halved, but not under five minutes.
		assertEquals(300000L, alarms().getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void uploadServiceKeepsEventsOnAFailedSendAndDropsARejectedBatch() throws Exception {
		push(events(2));
		Intent unreachable = new Intent(startIntent);
		// Port 1 on localhost has no listener, so the send fails and both lines are kept for a
		// later run.
		unreachable.putExtra(EventUploadService.KEY_SERVERURL, "http://localhost:1/api");
		runUpload(unreachable);
		assertEquals(2, storedLines().size());

		FileOutputStream store = app.openFileOutput("event.txt", Context.MODE_APPEND);
		// The stub server rejects this record for its empty _type. The store is empty afterwards,
		// so the two valid events sent in the same batch are dropped with it.
		store.write("{\"_type\":\"\",\"_triggeredAt\":1}\n".getBytes("UTF-8"));
		store.close();
		runUpload(startIntent);
		assertEquals(0, storedLines().size());

		FileOutputStream config = app.openFileOutput("analytics_config.js", Context.MODE_PRIVATE);
		config.write("{\"upload_interval\":0}\n".getBytes("UTF-8"));
		config.close();
		// getNextScheduledAlarm removes each alarm it returns, so this loop clears earlier alarms
		// and the final null check sees only this run's.
		while (alarms().getNextScheduledAlarm() != null) {
			// the alarms of the runs before
		}
		push(events(1));
		runUpload(startIntent);
		assertEquals(0, storedLines().size());
		// With upload_interval 0 in the config, the run still sends the event but schedules no
		// next run.
		assertNull(alarms().getNextScheduledAlarm());
	}

	/** Uploads the event and returns what its callback was given. */
	private static Exception upload(KiiEvent event) throws InterruptedException {
		// An array holds the callback's error so the anonymous class can set it.
		final Exception[] error = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		event.upload(new KiiEventCallback() {
			@Override
			public void onUploadCompleted(KiiEvent target, Exception e) {
				error[0] = e;
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return error[0];
	}

	@Test
	public void uploadSendsOneEventAndReportsTheStubsAnswer() throws Exception {
		KiiEvent valid = new KiiEvent("share");
		// Dropping _triggeredAt from the JSON makes the stub server reject the record with status
		// 400.
		KiiEvent invalid = new KiiEvent("share") {
			@Override
			public JSONObject toJson() {
				JSONObject json = super.toJson();
				json.remove("_triggeredAt");
				return json;
			}
		};
		assertNull(upload(valid));
		assertEquals(400, ((KiiAnalyticsException) upload(invalid)).getStatus());
	}
}
