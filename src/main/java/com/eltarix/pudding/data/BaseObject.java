/*
 * Base type that keeps a request's result code and error strings beside the data, with plain
 * accessors that subclasses may override.
 */
package com.eltarix.pudding.data;

import java.io.Serializable;

/**
 * Common parent of the data classes. Every subclass is Serializable through it, and it carries the
 * result code and error text of the request that produced the object.
 * The three fields are transient, so gson neither reads nor writes them: a class whose JSON holds
 * these keys (Meta, ProfileSetting) declares its own fields and overrides the accessors, since
 * gson rejects a field name declared twice in one class hierarchy.
 */
public class BaseObject implements Serializable {

	/**
	 * Kept fixed so that Java-serialized objects stay readable as long as it is unchanged; each
	 * subclass declares its own.
	 */
	private static final long serialVersionUID = -3360587640457516186L;

	/**
	 * transient also keeps these fields out of Java serialization, so a deserialized object has
	 * code 0 and null error texts.
	 */
	private transient int code = 0;
	private transient String error = null;
	private transient String error_message = null;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}
}
