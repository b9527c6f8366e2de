package com.brivelor.cloud.storage.exception.app;

/**
 * The server answered 409; the message is the response body.
 */
public class ConflictException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is null when the server sent no body.
	 */
	public ConflictException(String message) {
		super(message);
	}
}
