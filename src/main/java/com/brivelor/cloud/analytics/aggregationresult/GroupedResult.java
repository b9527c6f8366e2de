/*
 * Wraps a list of GroupedSnapShot as an AnalyticsResult, keeping the given list and handing out a
 * fresh shallow copy on each getSnapShots call.
 */
package com.brivelor.cloud.analytics.aggregationresult;

import java.util.ArrayList;
import java.util.List;

public class GroupedResult implements AnalyticsResult {
	private List<GroupedSnapShot> snapshots;
	public GroupedResult(List<GroupedSnapShot> list){
		this.snapshots = list;
	}
	/**
	 * @return the data
	 */
	public List<GroupedSnapShot> getSnapShots() {
		return new ArrayList<GroupedSnapShot>(this.snapshots) ;
	}
}
