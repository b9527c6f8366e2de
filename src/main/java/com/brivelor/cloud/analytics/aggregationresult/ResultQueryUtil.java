/*
 * Turns a ResultQuery into query parameters appended to a base URL through Uri.Builder, which
 * encodes each value. Only the parts the query sets are added, in the order group, startDate and
 * endDate, then the numbered filter pairs.
 */
package com.brivelor.cloud.analytics.aggregationresult;

import android.net.Uri;
import android.text.TextUtils;

import com.brivelor.cloud.analytics.impl.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ResultQueryUtil {
	private static final String TAG = "ResultQueryUtil";
	public static String addQueryParams(String baseURL, ResultQuery query) {
		Uri uri = Uri.parse(baseURL);
		Uri.Builder builder = uri.buildUpon();
		
		// add grouping if specified
		String key = query.getGroupingKey();
		if(!TextUtils.isEmpty(key)){
			builder.appendQueryParameter("group", key);
		}
		
		// add date range
		DateRange range = query.getDateRange();
		if(range != null){
			SimpleDate start = query.getDateRange().getStart();
			SimpleDate end = query.getDateRange().getEnd();
			
			builder.appendQueryParameter("startDate", start.toString());
			builder.appendQueryParameter("endDate", end.toString());
		}
		
		// add filters
		Filter filter = query.getFilter();
		if(filter != null){
			Map<String, String> map = filter.getMap();
			if(map.size() > 0){
				// Filters are numbered from 1 in the map's insertion order; e.g. slot=1 added
				// before color=red gives filter1.name=slot, filter1.value=1, filter2.name=color,
				// filter2.value=red.
				int i = 0;
				Set<String> set = map.keySet();
				Iterator<String> it = set.iterator();
				while(it.hasNext()){
					String filterKey = it.next();
					String value = map.get(filterKey);
					Log.v(TAG, "key: " + filterKey + " value:" + value);
					//Eg: &filter1.name=slot&filter1.value=1 
					builder.appendQueryParameter("filter" + (i + 1) + ".name", filterKey);
					builder.appendQueryParameter("filter" + (i + 1) + ".value", value);
					i++;
				}
			}
		}
		
		return builder.build().toString();
	}
}
