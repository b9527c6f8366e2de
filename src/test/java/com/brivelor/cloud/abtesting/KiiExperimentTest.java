/*
 * Tests KiiExperiment against a server: each case PUTs experiment JSON into the app's _experiments
 * bucket and reads it back by ID. The cases cover blocking and callback getByID, ID and object
 * checks, and the variation applied to a logged-in user. They also cover the status rules of
 * VariationSamplerByKiiUser and a parcel round trip. Status 1 reads back as RUNNING, and the
 * sampler applies a status 3 experiment only when it has a chosen variation.
 */
package com.brivelor.cloud.abtesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.brivelor.cloud.analytics.impl.KiiAnalyticsEngine;
import com.brivelor.cloud.analytics.impl.Utils;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.engine.KiiCloudEngine;
import com.brivelor.cloud.storage.exception.IllegalKiiBaseObjectFormatException;
import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lansavo.pensmessenger.app.AppTestCase;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.junit.Test;

public class KiiExperimentTest extends AppTestCase {

	/**
	 * Writes two conversion events and variations A and B at 50 percent each, with the given
	 * status code; chosenVariation is left out when null. Returns the experiment as getByID reads
	 * it back.
	 */
	private static KiiExperiment store(String id, int status, String chosenVariation) throws Exception {
		String json = "{\"version\":2,\"status\":" + status + ",\"description\":\"Button colour\","
				+ "\"conversionEvents\":[{\"name\":\"viewed\"},{\"name\":\"clicked\"}],"
				+ "\"variations\":[{\"name\":\"A\",\"percentage\":50,\"variableSet\":{\"color\":\"red\"}},"
				+ "{\"name\":\"B\",\"percentage\":50,\"variableSet\":{\"color\":\"blue\"}}]"
				+ (chosenVariation == null ? "" : ",\"chosenVariation\":\"" + chosenVariation + "\"") + "}";
		put(id, json);
		return KiiExperiment.getByID(id);
	}

	private static void put(String id, String json) throws Exception {
		// Objects live at <base>/apps/<appId>/buckets/_experiments/objects/<id>; the PUT must
		// answer 201.
		HttpPut put = new HttpPut(Utils.path(Kii.getBaseURL(), "apps", Kii.getAppId(), "buckets",
				"_experiments", "objects", id));
		put.setEntity(new StringEntity(json, "UTF-8"));
		assertEquals(201, KiiAnalyticsEngine.httpRequest(put).status);
	}

	/** Returns what the callback was given: the experiment or the error. */
	private static Object getByIDThroughCallback(String id) throws InterruptedException {
		// A one-slot array lets the anonymous callback hand back its result; the latch makes the
		// test wait for the executor thread and makes the write visible.
		final Object[] answer = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		KiiExperiment.getByID(id, new KiiExperimentCallback() {
			@Override
			public void onGetExperimentCompleted(KiiExperiment experiment, Exception e) {
				answer[0] = e == null ? experiment : e;
				done.countDown();
			}
		});
		// Fails the test if the callback has not run within ten seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return answer[0];
	}

	@Test
	public void getByIDReadsTheStoredExperimentBlockingAndThroughTheCallback() throws Exception {
		KiiExperiment experiment = store("button-color_1", 1, "B");
		assertEquals("button-color_1", experiment.getID());
		assertEquals(KiiExperimentStatus.RUNNING, experiment.getStatus());
		assertEquals(2, experiment.getVersion());
		assertEquals("Button colour", experiment.getDescription());
		assertEquals(2, experiment.getVariations().length);
		assertEquals(50, experiment.getVariations()[0].getPercentage());
		assertEquals("blue", experiment.getVariationByName("B").getVariableSet().getString("color"));
		// The chosen variation is the same instance as the one in the variations array, found by
		// name.
		assertSame(experiment.getVariationByName("B"), experiment.getChosenVariation());
		assertEquals("clicked", experiment.getConversionEvent(1).getName());
		assertSame(experiment.getConversionEvent(0), experiment.getConversionEventByName("viewed"));
		assertNull(experiment.getConversionEventByName("bought"));

		assertEquals("A", ((KiiExperiment) getByIDThroughCallback("button-color_1")).getVariations()[0].getName());
	}

	@Test
	public void getByIDRefusesBadIDsUnknownExperimentsAndBrokenObjects() throws Exception {
		assertTrue(KiiExperiment.isValidExperimentID("a.b-c_9"));
		// A one-character ID and one with a slash are refused, while letters, digits, dot, dash
		// and underscore pass.
		assertFalse(KiiExperiment.isValidExperimentID("a"));
		assertFalse(KiiExperiment.isValidExperimentID("a/b"));
		try {
			KiiExperiment.getByID("a/b");
			fail("an ID outside the pattern");
		} catch (IllegalArgumentException expected) {
		}
		try {
			KiiExperiment.getByID("unknown");
			fail("no such experiment");
		} catch (NotFoundException expected) {
		}
		// An object without version makes getByID throw the unchecked format exception.
		put("no-version", "{\"status\":1,\"conversionEvents\":[],\"variations\":[]}");
		try {
			KiiExperiment.getByID("no-version");
			fail("a required field is missing");
		} catch (IllegalKiiBaseObjectFormatException expected) {
		}

		// Through the callback, the same failure arrives as the error instead of being thrown.
		assertTrue(getByIDThroughCallback("unknown") instanceof NotFoundException);
	}

	@Test
	public void appliedVariationStaysTheSameForTheLoggedInUser() throws Exception {
		KiiExperiment experiment = store("running", 1, null);
		try {
			// Before any login, the no-argument form throws IllegalStateException.
			experiment.getAppliedVariation();
			fail("no user is logged in");
		} catch (IllegalStateException expected) {
		}
		try {
			// An empty password is answered 400, which KiiCloudEngine turns into
			// BadRequestException.
			KiiUser.logIn("alice", "");
			fail("an empty password");
		} catch (BadRequestException expected) {
		}
		KiiUser alice = KiiUser.logIn("alice", "secret");
		assertSame(alice, KiiUser.getCurrentUser());
		// The request is never sent; only the header that setAuthBearer adds is checked.
		HttpGet request = new HttpGet("http://localhost/");
		KiiCloudEngine.setAuthBearer(request);
		assertEquals("Bearer " + alice.getAccessToken(), request.getFirstHeader("Authorization").getValue());

		Variation applied = experiment.getAppliedVariation();
		assertSame(applied, experiment.getVariationByName(applied.getName()));
		// Storing and reading the experiment again yields a fresh object that still applies the
		// same variation for this user.
		assertEquals(applied.getName(), store("running", 1, null).getAppliedVariation().getName());

		final Variation b = experiment.getVariationByName("B");
		// A custom sampler's choice is returned as is.
		assertSame(b, experiment.getAppliedVariation(new VariationSampler() {
			@Override
			public Variation chooseVariation(KiiExperiment experiment) {
				return b;
			}
		}));
	}

	@Test
	public void samplerAppliesOnlyRunningOrDecidedExperiments() throws Exception {
		VariationSampler sampler = new VariationSamplerByKiiUser();
		KiiExperiment terminated = store("terminated", 3, "A");
		// A terminated experiment with a chosen variation applies that variation.
		assertSame(terminated.getChosenVariation(), terminated.getAppliedVariation(sampler));
		// Status 2, and status 3 or 0 without a chosen variation, each throw
		// ExperimentNotAppliedException.
		KiiExperiment[] notApplied = { store("paused", 2, null), store("undecided", 3, null),
				store("draft", 0, null) };
		for (KiiExperiment experiment : notApplied) {
			try {
				experiment.getAppliedVariation(sampler);
				fail(experiment.getID() + " applies no variation");
			} catch (ExperimentNotAppliedException expected) {
			}
		}
		try {
			// Status code 4 has no mapping and must throw.
			KiiExperimentStatus.getStatus(4);
			fail("an unknown status code");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void parcelGivesBackAnEqualExperiment() throws Exception {
		KiiExperiment experiment = store("parcelled", 1, "A");
		Parcel parcel = Parcel.obtain();
		experiment.writeToParcel(parcel, 0);
		// Rewinds to the start, since reading begins at the current data position, which writing
		// moved to the end.
		parcel.setDataPosition(0);
		KiiExperiment copy = KiiExperiment.CREATOR.createFromParcel(parcel);
		// Returns the parcel to the pool once the copy is read.
		parcel.recycle();

		assertEquals(experiment.getID(), copy.getID());
		assertEquals(experiment.getDescription(), copy.getDescription());
		assertEquals(experiment.getStatus(), copy.getStatus());
		assertEquals(experiment.getVersion(), copy.getVersion());
		// The chosen variation survives the round trip, matched by name.
		assertEquals("A", copy.getChosenVariation().getName());
		assertEquals(2, copy.getConversionEvents().length);
		assertEquals("clicked", copy.getConversionEvent(1).getName());
		assertEquals(2, copy.getVariations().length);
		assertEquals("B", copy.getVariations()[1].getName());
		assertEquals(50, copy.getVariations()[1].getPercentage());
		assertEquals("blue", copy.getVariations()[1].getVariableSet().getString("color"));
	}
}
