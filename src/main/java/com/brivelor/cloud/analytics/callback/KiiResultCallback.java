package com.brivelor.cloud.analytics.callback;

import com.brivelor.cloud.analytics.aggregationresult.AnalyticsResult;
import com.brivelor.cloud.analytics.aggregationresult.ResultQuery;

/**
 * The hook does nothing by default, so subclasses override only what they use.
 */
public abstract class KiiResultCallback {
	/**
	 * 
	 * @param result one object can be returned depending on the dateRange.
	 */
	public void onGetCompleted(String ruleId, 
			ResultQuery query, 
			AnalyticsResult result, 
			Exception e){
	}
}
