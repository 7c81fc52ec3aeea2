/*
 * Holds the content URL of format 1 from a video reply; the object's other format keys are not
 * mapped, so gson skips them.
 */
package com.eltarix.pudding.data.youtube;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The content URLs of a video, keyed by format number in the reply.
 */
public class Content implements Serializable {

	private static final long serialVersionUID = 6155563722405525016L;

	/**
	 * Maps the JSON key "1", which cannot be a Java name, onto this field.
	 */
	@SerializedName("1")
	private String content1 = null;

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}
}
