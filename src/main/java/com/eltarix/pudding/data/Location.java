/*
 * Holds a place id, name and coordinates behind plain accessors. The coordinates are primitive
 * doubles that default to 0.0, so a location whose latitude and longitude were never set reads as
 * the point 0,0 rather than as missing, while id and name start null.
 */
package com.eltarix.pudding.data;

/**
 * A place (POI) tagged on a photo or profile.
 */
public class Location extends BaseObject {

	private static final long serialVersionUID = -4472219262838581920L;

	private String id = null;
	private String name = null;
	private double latitude = 0.0;
	private double longitude = 0.0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
