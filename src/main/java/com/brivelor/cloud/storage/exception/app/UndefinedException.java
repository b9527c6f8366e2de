package com.brivelor.cloud.storage.exception.app;

/**
 * The server answered with any other unsuccessful status; the message is the response body.
 */
public class UndefinedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Covers 1xx, 3xx and every unlisted 4xx or 5xx status.
	 */
	public UndefinedException(String message) {
		super(message);
	}
}
