package com.brivelor.cloud.storage.exception;

/**
 * An object from the server lacks a field or holds one of the wrong type.
 */
public class IllegalKiiBaseObjectFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes through callers that declare only server errors.
	 */
	public IllegalKiiBaseObjectFormatException(String message) {
		super(message);
	}
}
