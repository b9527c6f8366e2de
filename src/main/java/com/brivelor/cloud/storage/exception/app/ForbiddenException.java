package com.brivelor.cloud.storage.exception.app;

/**
 * The server answered 403; the message is the response body.
 */
public class ForbiddenException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is null when the server sent no body.
	 */
	public ForbiddenException(String message) {
		super(message);
	}
}
