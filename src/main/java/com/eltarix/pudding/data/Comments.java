/*
 * Carries a comment list reply as raw JSON text for the caller to parse, beside the inherited
 * status fields.
 */
package com.eltarix.pudding.data;

/**
 * Result of a comment list request. JsonDataParser.getCommentList stores the whole reply text in
 * jsonData.
 */
public class Comments extends BaseObject {

	private static final long serialVersionUID = 2405617793470318624L;

	private String jsonData = null;

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
