/*
 * Holds only a message, unlike the SDK's DialogError, which also keeps an error code and a failing
 * URL.
 */
package com.eltarix.pudding.sns;

/**
 * Stand-in for the old Facebook Android SDK's DialogError: the login dialog could not load its
 * page. See Facebook for what this stand-in does.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
