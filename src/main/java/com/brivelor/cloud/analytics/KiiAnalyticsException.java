package com.brivelor.cloud.analytics;

/**
 * An unsuccessful answer of the server, with its status and body.
 */
public class KiiAnalyticsException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int status;

	public KiiAnalyticsException(String message, Throwable cause, int status, String body) {
		// The body is kept only in the message: status 404 with body {} gives "Bad response from
		// server (404): {}".
		super(message + " (" + status + "): " + body, cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
