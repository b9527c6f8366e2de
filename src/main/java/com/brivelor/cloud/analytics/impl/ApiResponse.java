/*
 * Carries the status, body, ETag and content type of one HTTP response.
 */
package com.brivelor.cloud.analytics.impl;

/**
 * response class
 * 
 */
public class ApiResponse {
	public int status;
	public String body;
	public String eTag;
	public String contentType;
}
