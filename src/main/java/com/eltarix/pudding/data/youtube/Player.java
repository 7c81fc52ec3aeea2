/*
 * Serializable holder for one string that Gson fills from the JSON key "default", a Java keyword
 * that cannot serve as a field name.
 */
package com.eltarix.pudding.data.youtube;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Player implements Serializable {
	@SerializedName("default")
	String defaultPlayer = "";

	public String getDefaultPlayer() {
		return defaultPlayer;
	}

	public void setDefaultPlayer(String defaultPlayer) {
		this.defaultPlayer = defaultPlayer;
	}
}
