/*
 * Names a conversion event, finds one by name in an array, and parcels it as that single string.
 */
package com.brivelor.cloud.abtesting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event that counts as a conversion in an experiment.
 */
public class ConversionEvent implements Parcelable {
	private final String name;

	ConversionEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the event of that name, or null
	 */
	public static ConversionEvent getConversionEventByName(String name, ConversionEvent[] events) {
		// Linear scan that returns the first match, so with duplicate names the earlier entry
		// wins. A null name argument simply finds nothing, while a null array, a null element or
		// an element with a null name throws NullPointerException.
		for (ConversionEvent event : events) {
			if (event.getName().equals(name)) {
				return event;
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}

	public static final Parcelable.Creator<ConversionEvent> CREATOR = new Parcelable.Creator<ConversionEvent>() {
		@Override
		public ConversionEvent createFromParcel(Parcel in) {
			return new ConversionEvent(in.readString());
		}

		@Override
		public ConversionEvent[] newArray(int size) {
			return new ConversionEvent[size];
		}
	};
}
