/*
 * Holds a year, month and day unchecked and prints them zero-padded to four, two and two digits,
 * using Locale.US so the digits stay ASCII.
 */
package com.brivelor.cloud.analytics.aggregationresult;

import java.util.Locale;

/**
 * A day, written as yyyy-MM-dd.
 */
public class SimpleDate {
	private final int year;
	private final int month;
	private final int day;

	/**
	 * @param month 1 to 12
	 */
	public SimpleDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
