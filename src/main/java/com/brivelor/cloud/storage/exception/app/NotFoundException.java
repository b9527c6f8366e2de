package com.brivelor.cloud.storage.exception.app;

/**
 * The server answered 404; the message is the response body.
 */
public class NotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is null when the server sent no body.
	 */
	public NotFoundException(String message) {
		super(message);
	}
}
