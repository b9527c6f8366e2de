/*
 * Holds a start and an end day and rejects null for either in the constructor; it does not check
 * that start comes before end.
 */
package com.brivelor.cloud.analytics.aggregationresult;

/**
 * The days from start to end; ResultQueryUtil writes both.
 */
public class DateRange {
	private final SimpleDate start;
	private final SimpleDate end;

	public DateRange(SimpleDate start, SimpleDate end) {
		if (start == null || end == null) {
			throw new IllegalArgumentException("start and end must not be null");
		}
		this.start = start;
		this.end = end;
	}

	public SimpleDate getStart() {
		return start;
	}

	public SimpleDate getEnd() {
		return end;
	}
}
