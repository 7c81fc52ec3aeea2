/*
 * Integer codes for upload states, exposed as constants so callers can compare plain ints.
 */
package com.eltarix.pudding.data;

public class UploadMode {
	public final static int MODE_NONE = -1;
	public final static int MODE_READY = 0;
	public final static int MODE_UPLOAD = 1;
	public final static int MODE_COMPLETE = 2;
	public final static int MODE_ERROR = 3;
	public final static int MODE_CANCEL = 4;

	/**
	 * The values jump from 4 to 9 through 14, and 11 is not assigned.
	 */
	public final static int MODE_RETRY = 10;
	public final static int MODE_CANCEL_REQ = 9;
	public final static int MODE_COMPLETE_REQ = 14;
	public final static int MODE_FILE_UPLOAD = 12;
	public final static int MODE_DELETE = 13;

}
