/*
 * Holds one group's values as set once in the constructor: a name, the longs pointStart and
 * pointInterval, and a JSONArray of data. getData returns that same array, so changes made through
 * it show up in this snapshot.
 */
package com.brivelor.cloud.analytics.aggregationresult;

import org.json.JSONArray;

public class GroupedSnapShot {
	private String name;
	private long pointStart;
	private long pointInterval;
	private JSONArray data;

	public GroupedSnapShot(String name, long pointStart, long pointInterval, JSONArray data) {
		this.name = name;
		this.pointStart = pointStart;
		this.pointInterval = pointInterval;
		this.data = data;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the data array
	 */
	public JSONArray getData() {
		return data;
	}

	/**
	 * @return the pointStart
	 */
	public long getPointStart() {
		return pointStart;
	}

	/**
	 * @return the pointInterval
	 */
	public long getPointInterval() {
		return pointInterval;
	}

}
