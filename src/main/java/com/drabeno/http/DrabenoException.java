package com.drabeno.http;

/**
 * A reply body that is not the JSON its reader expects.
 */
public class DrabenoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DrabenoException(String message, Throwable cause) {
		super(message, cause);
	}
}
