/*
 * Loads an experiment record by ID with an authenticated HTTP GET on the app's _experiments
 * bucket. It parses the JSON into id, description, version, status, conversion events, variations
 * and an optional chosen variation. The callback overload of getByID validates the ID and hands a
 * task to the shared executor instead of running the request on the caller's thread. Each
 * variation is built with a reference back to its experiment, and getAppliedVariation delegates to
 * a VariationSampler to pick one. Instances also travel through Parcel, where writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.brivelor.cloud.abtesting;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivelor.cloud.analytics.impl.ApiResponse;
import com.brivelor.cloud.analytics.impl.Utils;
import com.brivelor.cloud.async.executor.KiiExperimentTask;
import com.brivelor.cloud.async.executor.KiiTaskExecutor;
import com.brivelor.cloud.storage.Kii;
import com.brivelor.cloud.storage.KiiUser;
import com.brivelor.cloud.storage.engine.KiiCloudEngine;
import com.brivelor.cloud.storage.exception.IllegalKiiBaseObjectFormatException;
import com.brivelor.cloud.storage.exception.app.BadRequestException;
import com.brivelor.cloud.storage.exception.app.ConflictException;
import com.brivelor.cloud.storage.exception.app.ForbiddenException;
import com.brivelor.cloud.storage.exception.app.NotFoundException;
import com.brivelor.cloud.storage.exception.app.UnauthorizedException;
import com.brivelor.cloud.storage.exception.app.UndefinedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an experiment.
 */
public class KiiExperiment implements Parcelable {
	/**
	 * IDs must be 2 to 100 characters from this character class; for example "exp.v2" matches,
	 * while "a" fails on length and "my exp" fails on the space.
	 */
	private static final Pattern EXP_ID_PATTERN = Pattern
			.compile("^[a-zA-Z0-9-_\\.]{2,100}$");

	/**
	 * @param experimentID
	 *            an experiment ID.
	 * @return {@link KiiExperiment} instance.
	 * @throws BadRequestException
	 * @throws UnauthorizedException
	 * @throws ForbiddenException
	 * @throws ConflictException
	 * @throws NotFoundException
	 * @throws UndefinedException
	 * @throws IOException
	 */
	public static KiiExperiment getByID(String experimentID)
			throws BadRequestException, UnauthorizedException,
			ForbiddenException, ConflictException, NotFoundException,
			UndefinedException, IOException {
		// Checked before any request is built, so an invalid ID raises an unchecked
		// IllegalArgumentException rather than one of the declared exceptions.
		if (!isValidExperimentID(experimentID)) {
			throw new IllegalArgumentException("Experiment id is invalid");
		}

		// Points at the object with this ID in the _experiments bucket, under the current app's
		// base URL.
		String getUrl = Utils.path(Kii.getBaseURL(), "apps", Kii.getAppId(),
				"buckets", "_experiments", "objects", experimentID);

		HttpGet request = new HttpGet(getUrl);
		// The bearer token and the app ID and key headers must all be set before the request; the
		// response is read right away on the calling thread.
		KiiCloudEngine.setAuthBearer(request);
		request.setHeader("X-Kii-AppID", Kii.getAppId());
		request.setHeader("X-Kii-AppKey", Kii.getAppKey());
		ApiResponse res = KiiCloudEngine.httpRequest(request);
		try {
			// A missing required field (_id, version, status, conversionEvents, variations, or a
			// variation's name, percentage or variableSet) raises JSONException, which is rethrown
			// below as IllegalKiiBaseObjectFormatException; description and chosenVariation are
			// optional.
			JSONObject json = new JSONObject(res.body);
			KiiExperiment exp = new KiiExperiment();
			exp.id = json.getString("_id");
			exp.description = json.optString("description", null);
			exp.version = json.getInt("version");

			int statusCode = json.getInt("status");
			// An unknown status code escapes as a RuntimeException, since only JSONException is
			// caught here.
			exp.status = KiiExperimentStatus.getStatus(statusCode);

			// conversionEvents
			JSONArray conversionEventsJson = json
					.getJSONArray("conversionEvents");
			ArrayList<ConversionEvent> conversionEventList = new ArrayList<ConversionEvent>();
			for (int i = 0; i < conversionEventsJson.length(); i++) {
				JSONObject conversionEventJson = (JSONObject) conversionEventsJson
						.get(i);
				String conversionEventName = conversionEventJson
						.getString("name");
				conversionEventList
						.add(new ConversionEvent(conversionEventName));
			}
			exp.conversionEvents = conversionEventList
					.toArray(new ConversionEvent[conversionEventList.size()]);

			// variations
			JSONArray variationsJson = json.getJSONArray("variations");
			ArrayList<Variation> variationList = new ArrayList<Variation>();
			for (int i = 0; i < variationsJson.length(); i++) {
				JSONObject variationJson = (JSONObject) variationsJson.get(i);
				String varName = variationJson.getString("name");
				int percentage = variationJson.getInt("percentage");
				JSONObject variableSet = variationJson.getJSONObject("variableSet");
				// Each variation receives this experiment while it is still being filled, before
				// variations and chosenVariation are assigned.
				Variation variation = new Variation(exp, varName, percentage,
						variableSet);
				variationList.add(variation);
			}
			exp.variations = variationList.toArray(new Variation[variationList
					.size()]);

			// Must run after variations is assigned, because getVariationByName scans that array;
			// an empty or absent name leaves chosenVariation null, and so does a name that matches
			// no variation.
			String chosenVariationName = json.optString("chosenVariation", null);
			if (!TextUtils.isEmpty(chosenVariationName)) {
				exp.chosenVariation = exp
						.getVariationByName(chosenVariationName);
			}
			return exp;
		} catch (JSONException e) {
			throw new IllegalKiiBaseObjectFormatException(e.getMessage());
		}
	}

	/**
	 * @param experimentID
	 *            an experiment ID.
	 * @param callback
	 */
	public static void getByID(String experimentID,
			KiiExperimentCallback callback) {
		if (!isValidExperimentID(experimentID)) {
			throw new IllegalArgumentException("Experiment id is invalid");
		}

		KiiExperimentTask task = new KiiExperimentTask(KiiExperimentTask.TaskType.GET_EXPERIMENT,
				experimentID, callback);
		KiiTaskExecutor.getInstance().execute(task);

	}

	public Variation[] getVariations() {
		return this.variations;
	}

	/**
	 * Linear scan that returns the first variation whose name equals the argument, or null; a null
	 * name returns null because equals(null) is false.
	 */
	public Variation getVariationByName(String name) {
		for (Variation variation : this.variations) {
			if (variation.getName().equals(name)) {
				return variation;
			}
		}

		return null;
	}

	public ConversionEvent[] getConversionEvents() {
		return this.conversionEvents;
	}

	/**
	 * No bounds check: an index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
	 */
	public ConversionEvent getConversionEvent(int index) {
		return this.conversionEvents[index];
	}

	public ConversionEvent getConversionEventByName(String name) {
		return ConversionEvent
				.getConversionEventByName(name, this.conversionEvents);
	}

	public int getVersion() {
		return this.version;
	}

	public String getID() {
		return this.id;
	}

	/**
	 * get variation instance applied to current user
	 *
	 * @throws ExperimentNotAppliedException
	 */
	public Variation getAppliedVariation() throws ExperimentNotAppliedException {
		// Only the login state is checked here; the choice itself comes from a new
		// VariationSamplerByKiiUser.
		if (KiiUser.getCurrentUser() == null) {
			throw new IllegalStateException("User is not logged-in");
		}

		return getAppliedVariation(new VariationSamplerByKiiUser());
	}

	/**
	 * @param sampler
	 *            must not be null
	 * @return variation that the sampler may choose
	 * @throws ExperimentNotAppliedException
	 */
	public Variation getAppliedVariation(VariationSampler sampler)
			throws ExperimentNotAppliedException {
		if (sampler == null) {
			throw new IllegalArgumentException("sampler can not be null");
		}
		// The sampler alone decides the variation and may throw ExperimentNotAppliedException;
		// this method adds only the null check.
		return sampler.chooseVariation(this);
	}

	public String getDescription() {
		return this.description;
	}

	public KiiExperimentStatus getStatus() {
		return this.status;
	}

	public Variation getChosenVariation() {
		return this.chosenVariation;
	}

	static boolean isValidExperimentID(String experimentID) {
		// Null and empty IDs are rejected before the regex, since Pattern.matcher throws on null.
		if (TextUtils.isEmpty(experimentID)) {
			return false;
		}
		return EXP_ID_PATTERN.matcher(experimentID).matches();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format: chosenVariation, event count and events,
		// description, id, status name, variation count and variations, then version. The Parcel
		// constructor reads them back in exactly this order, so both must change together.
		dest.writeParcelable(this.chosenVariation, 0);

		// The length goes ahead of the array so the reader can allocate an array of the right size
		// for readTypedArray.
		dest.writeInt(this.conversionEvents.length);
		dest.writeTypedArray(this.conversionEvents, 0);

		dest.writeString(this.description);
		dest.writeString(this.id);
		// Written as the enum constant's name, so the reader can restore it with valueOf.
		dest.writeString(this.status.toString());

		dest.writeInt(this.variations.length);
		dest.writeTypedArray(this.variations, 0);

		dest.writeInt(this.version);
	}

	public static final Parcelable.Creator<KiiExperiment> CREATOR = new Parcelable.Creator<KiiExperiment>() {
		@Override
		public KiiExperiment createFromParcel(Parcel in) {
			return new KiiExperiment(in);
		}

		@Override
		public KiiExperiment[] newArray(int size) {
			return new KiiExperiment[size];
		}
	};

	KiiExperiment(Parcel in) {
		// The class loader lets Parcel find the concrete Variation class when it recreates the
		// object.
		this.chosenVariation = in.readParcelable(this.getClass()
				.getClassLoader());

		ConversionEvent[] ces = new ConversionEvent[in.readInt()];
		in.readTypedArray(ces, ConversionEvent.CREATOR);
		this.conversionEvents = ces;

		this.description = in.readString();

		this.id = in.readString();

		this.status = KiiExperimentStatus.valueOf(in.readString());

		Variation[] vrs = new Variation[in.readInt()];
		in.readTypedArray(vrs, Variation.CREATOR);
		this.variations = vrs;

		this.version = in.readInt();
	}

	/**
	 * Used only by getByID, which fills every field directly.
	 */
	private KiiExperiment() {
	}

	private String id;
	private String description;
	private KiiExperimentStatus status;
	private ConversionEvent[] conversionEvents;
	private Variation[] variations;
	private Variation chosenVariation;
	private int version;

}
