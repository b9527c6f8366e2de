package com.brivelor.cloud.analytics;

/**
 * A key, value or event type that the SDK does not accept.
 */
public class KiiAnalyticsFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so event-building calls need no try block.
	 */
	public KiiAnalyticsFormatException(String message) {
		super(message);
	}

	public KiiAnalyticsFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
