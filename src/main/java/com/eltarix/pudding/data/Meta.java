/*
 * Overrides BaseObject's code and error_message accessors so that they read and write this class's
 * own fields rather than any inherited state.
 */
package com.eltarix.pudding.data;

/**
 * The "meta" element of a server reply: the result code (200 on success) and, on failure, the
 * server's message. Like ProfileSetting, it keeps its own code and error_message fields so gson
 * fills them from the JSON keys of the same names.
 */
public class Meta extends BaseObject {

	private static final long serialVersionUID = 4046137442215066815L;

	/**
	 * A primitive int, so a reply without a code leaves 0 here, which a check against 200 treats
	 * as failure.
	 */
	private int code;
	private String error_message;

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String getError_message() {
		return error_message;
	}

	@Override
	public void setError_message(String error_message) {
		this.error_message = error_message;
	}
}
