package com.brivelor.cloud.storage.exception.app;

/**
 * The server answered 400; the message is the response body.
 */
public class BadRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is null when the server sent no body.
	 */
	public BadRequestException(String message) {
		super(message);
	}
}
