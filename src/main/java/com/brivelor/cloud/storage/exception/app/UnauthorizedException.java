package com.brivelor.cloud.storage.exception.app;

/**
 * The server answered 401; the message is the response body.
 */
public class UnauthorizedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is null when the server sent no body.
	 */
	public UnauthorizedException(String message) {
		super(message);
	}
}
