/*
 * Checked exception with no fields or message, used to signal that no blog is available.
 */
package com.eltarix.pudding.sns;

public class NoBlogException extends Exception {
	private static final long serialVersionUID = -1294842766577972316L;
}
