package com.digitalpersona.uareu.toolkit;

/**
 * Stand-in for the old reader SDK's matching error (stubs/).
 */
public class DpFpMatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public DpFpMatchException(String message) {
		super(message);
	}
}
