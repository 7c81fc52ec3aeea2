/*
 * A mutable queue entry with public fields and no accessors; isRetry starts false and
 * httpErrorCode starts at 0 until a failure sets them.
 */
package com.eltarix.pudding.data;

/**
 * One entry of the upload queue: the file to send and, after a failure, the error codes the
 * upload service reads. The fields are read and written directly.
 */
public class UploadData {
	public String localPath = null;
	public FileData fileData = null;
	/**
	 * True when the file only needs its metadata sent again.
	 */
	public boolean isRetry = false;
	public int httpErrorCode = 0;
	public String serverErrorCode = "";
}
