package com.brivelor.cloud.abtesting;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivelor.cloud.storage.exception.IllegalKiiBaseObjectFormatException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variation of an experiment: its share of the users and the values that the app applies.
 */
public class Variation implements Parcelable {
	private final String name;
	private final int percentage;
	private final JSONObject variableSet;

	/**
	 * @param experiment the experiment that holds this variation; it parcels its variations, so a
	 *            variation does not keep it
	 */
	Variation(KiiExperiment experiment, String name, int percentage, JSONObject variableSet) {
		this.name = name;
		this.percentage = percentage;
		this.variableSet = variableSet;
	}

	public String getName() {
		return name;
	}

	public int getPercentage() {
		return percentage;
	}

	/**
	 * Returns the held object itself, so changes made by the caller show in this variation.
	 */
	public JSONObject getVariableSet() {
		return variableSet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads the fields back in this order: name, percentage, then the variable set as
		// JSON text.
		dest.writeString(name);
		dest.writeInt(percentage);
		dest.writeString(variableSet.toString());
	}

	public static final Parcelable.Creator<Variation> CREATOR = new Parcelable.Creator<Variation>() {
		@Override
		public Variation createFromParcel(Parcel in) {
			String name = in.readString();
			int percentage = in.readInt();
			try {
				// A parcelled variation comes back without its experiment; unreadable JSON becomes
				// the unchecked IllegalKiiBaseObjectFormatException.
				return new Variation(null, name, percentage, new JSONObject(in.readString()));
			} catch (JSONException e) {
				throw new IllegalKiiBaseObjectFormatException(e.getMessage());
			}
		}

		@Override
		public Variation[] newArray(int size) {
			return new Variation[size];
		}
	};
}
