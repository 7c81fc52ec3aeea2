package com.eltarix.pudding.sns;

/**
 * Stand-in for the old Facebook Android SDK's FacebookError: an error the Facebook service
 * reported (the SDK's own class is unchecked too). See Facebook for what this stand-in does.
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
