/*
 * Holds up to three optional parts of a query for analytics results: a grouping key, a Filter and
 * a DateRange. The Builder, reached through the static builderWith factories, checks each part as
 * it is added and refuses to build a query with no parts at all. The public setters store any
 * value, null included, without those checks.
 */
package com.brivelor.cloud.analytics.aggregationresult;

import com.brivelor.cloud.analytics.KiiEvent;

/**
 * It is used as query on the Analytical results APIs
 *
 */
public class ResultQuery {
	private String groupingKey;
	private Filter filter;
	private DateRange dateRange;

	public void setGrouping(String groupingKey) {
		this.groupingKey = groupingKey;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void setDateRange(DateRange dateRange) {
		this.dateRange = dateRange;
	}

	public Filter getFilter() {
		return filter;
	}

	public String getGroupingKey() {
		return groupingKey;
	}

	public DateRange getDateRange() {
		return dateRange;
	}

	/**
	 * Each factory starts a fresh Builder with one part set; further with calls add the other
	 * parts or replace one already set.
	 */
	public static Builder builderWithFilter(Filter filter) {
		return new Builder().withFilter(filter);
	}

	public static Builder builderWithGroupingKey(String groupingKey) {
		return new Builder().withGroupingKey(groupingKey);
	}

	public static Builder builderWithDateRange(DateRange dateRange) {
		return new Builder().withDateRange(dateRange);
	}

	public static final class Builder {
		Filter filter = null;
		String groupingKey = null;
		DateRange dateRange = null;

		/**
		 * Package-private, so code outside this package has to start from one of the static
		 * factory methods.
		 */
		Builder() {
		}

		public Builder withFilter(Filter filter) {
			if(filter == null){
				throw new IllegalArgumentException("Filter must not be null");
			}
			// Filter keeps its pairs in this map, so a Filter with no addFilter calls fails here.
			if(filter.getMap().isEmpty()){
				throw new IllegalArgumentException("Filter must have at least one element");
			}
			// The Filter is kept by reference, so later addFilter calls on it still change the
			// query this builder produces.
			this.filter = filter;
			return this;
		}

		public Builder withGroupingKey(String groupingKey) {
			if(!KiiEvent.isValidKey(groupingKey)){
				throw new IllegalArgumentException("given key is empty or invalid");
			}
			
			this.groupingKey = groupingKey;
			return this;
		}

		public Builder withDateRange(DateRange dateRange) {
			if(dateRange == null){
				throw new IllegalArgumentException("dateRange must not be null");
			}
			this.dateRange = dateRange;
			return this;
		}

		public ResultQuery build() {
			// No single part is required, but a query with none of them throws
			// IllegalStateException rather than IllegalArgumentException.
			if(this.filter == null && dateRange == null && groupingKey == null){
				throw new IllegalStateException("At least one of filter, dateRange, or groupingKey must be specified.");
			}
			
			ResultQuery query = new ResultQuery();
			if(this.filter != null){
				query.filter = this.filter;
			}
			if(this.dateRange != null){
				query.dateRange = this.dateRange;
			}
			if(this.groupingKey != null){
				query.groupingKey = this.groupingKey;
			}
			return query;
		}

	}
}
