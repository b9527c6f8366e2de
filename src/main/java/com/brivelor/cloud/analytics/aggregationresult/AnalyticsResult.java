package com.brivelor.cloud.analytics.aggregationresult;

/**
 * This marker interface is a placeholder for any type of Analytics result.
 *
 */
public interface AnalyticsResult {
}
