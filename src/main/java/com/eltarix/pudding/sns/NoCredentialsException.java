/*
 * Checked exception with no fields or message, used to signal missing credentials.
 */
package com.eltarix.pudding.sns;

public class NoCredentialsException extends Exception {
	private static final long serialVersionUID = -6661998914597628037L;
}
