/*
 * Tests reading counts back and building queries against the stub server. Events pushed and
 * uploaded through KiiEventTest's helpers are counted per value of a grouping key and per UTC day.
 * getResult blocks on a latch and returns either the result or the exception, so each caller casts
 * to the one it expects. The second test checks argument rules and the exact query string
 * ResultQueryUtil builds.
 */
package com.brivelor.cloud.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.brivelor.cloud.analytics.aggregationresult.AnalyticsResult;
import com.brivelor.cloud.analytics.aggregationresult.DateRange;
import com.brivelor.cloud.analytics.aggregationresult.Filter;
import com.brivelor.cloud.analytics.aggregationresult.GroupedResult;
import com.brivelor.cloud.analytics.aggregationresult.GroupedSnapShot;
import com.brivelor.cloud.analytics.aggregationresult.ResultQuery;
import com.brivelor.cloud.analytics.aggregationresult.ResultQueryUtil;
import com.brivelor.cloud.analytics.aggregationresult.SimpleDate;
import com.brivelor.cloud.analytics.callback.KiiResultCallback;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lansavo.pensmessenger.app.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class KiiResultTest extends AppTestCase {

	/**
	 * Calendar months count from zero and SimpleDate months from one, hence the plus one.
	 */
	private static SimpleDate day(Calendar calendar) {
		return new SimpleDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** Gets the result and returns what the callback was given: the result or the error. */
	private static Object getResult(String ruleId, ResultQuery query) throws InterruptedException {
		final Object[] answer = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		KiiAnalytics.getResult(ruleId, query, new KiiResultCallback() {
			@Override
			public void onGetCompleted(String ruleId, ResultQuery query, AnalyticsResult result, Exception e) {
				answer[0] = e == null ? result : e;
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return answer[0];
	}

	@Test
	public void getResultCountsTheUploadedEventsPerGroupAndDay() throws Exception {
		// With the slot 1 filter, only indexes 0 to 2 count: apple twice and pear once; the apple
		// in slot 2 is left out.
		String[] items = { "apple", "pear", "apple", "apple" };
		int[] slots = { 1, 1, 1, 2 };
		KiiEvent[] events = new KiiEvent[items.length + 1];
		for (int i = 0; i < items.length; i++) {
			events[i] = new KiiEvent("purchase");
			events[i].set("item", items[i]);
			events[i].set("slot", slots[i]);
		}
		// The launch event has another type, so it is stored but not counted under the rule
		// "purchase".
		events[items.length] = new KiiEvent("launch");
		KiiEventTest.push(events);
		// One run sends all five events, well under the fifty per run.
		KiiEventTest.runUpload(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// UTC matches the stub's day boundaries. The range yesterday to today gives two points per
		// series, and since every event is from today they read [0,2] and [0,1].
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Filter slot1 = new Filter();
		slot1.addFilter("slot", 1);
		ResultQuery query = ResultQuery.builderWithGroupingKey("item").withFilter(slot1)
				.withDateRange(new DateRange(day(yesterday), day(today))).build();

		List<GroupedSnapShot> snapshots = ((GroupedResult) getResult("purchase", query)).getSnapShots();
		assertEquals(2, snapshots.size());
		assertEquals("apple", snapshots.get(0).getName());
		assertEquals("[0,2]", snapshots.get(0).getData().toString());
		assertEquals("pear", snapshots.get(1).getName());
		assertEquals("[0,1]", snapshots.get(1).getData().toString());
		assertEquals(86400000L, snapshots.get(0).getPointInterval());
		// Dividing pointStart by a day gives yesterday's epoch day, which is today's minus one.
		assertEquals(today.getTimeInMillis() / 86400000L - 1, snapshots.get(0).getPointStart() / 86400000L);

		// A start after the end makes the request fail with status 400.
		query.setDateRange(new DateRange(day(today), day(yesterday)));
		assertEquals(400, ((KiiAnalyticsException) getResult("purchase", query)).getStatus());
	}

	@Test
	public void queryRules() {
		try {
			ResultQuery.builderWithFilter(new Filter());
			fail("an empty filter");
		} catch (IllegalArgumentException expected) {
		}
		try {
			ResultQuery.builderWithGroupingKey("_type");
			fail("an SDK name as grouping key");
		} catch (IllegalArgumentException expected) {
		}
		try {
			new Filter().addFilter("item", "");
			fail("an empty filter value");
		} catch (KiiAnalyticsFormatException expected) {
		}

		Filter filter = new Filter();
		filter.addFilter("slot", 1);
		filter.addFilter("gift", true);
		// Setting "slot" again keeps its first place, as filter1, but takes the new value 2; gift
		// stays filter2.
		filter.addFilter("slot", 2);
		ResultQuery query = ResultQuery.builderWithFilter(filter)
				.withDateRange(new DateRange(new SimpleDate(2026, 1, 2), new SimpleDate(2026, 12, 31))).build();
		// Dates come out zero-padded as year-month-day, and each filter adds a numbered name and
		// value pair.
		assertEquals("http://h/api/data?startDate=2026-01-02&endDate=2026-12-31"
				+ "&filter1.name=slot&filter1.value=2&filter2.name=gift&filter2.value=true",
				ResultQueryUtil.addQueryParams("http://h/api/data", query));
	}
}
