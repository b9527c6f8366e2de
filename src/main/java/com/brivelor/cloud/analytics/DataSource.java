/*
 * Two constants, APP and EVENT, with no behaviour attached.
 */
package com.brivelor.cloud.analytics;

public enum DataSource {
	APP, EVENT
}
