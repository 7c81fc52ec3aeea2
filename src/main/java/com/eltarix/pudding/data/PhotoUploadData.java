/*
 * Collects everything sent with one photo upload: auth token, device UUID, caption, location,
 * music, emotion, filter, per-site share flags and the server file name and code. It can cross
 * Android component boundaries as a Parcelable, through writeToParcel and the Parcel constructor
 * that CREATOR calls, and it is also marked Serializable. The Parcel format is positional, so the
 * write order and read order must match field for field.
 */
package com.eltarix.pudding.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PhotoUploadData implements Parcelable, Serializable {
	private static final long serialVersionUID = 7679894683727165666L;
	/**
	 * Android uses this to rebuild instances from a Parcel: createFromParcel hands off to the
	 * Parcel constructor, and newArray allocates a typed array of the requested size.
	 */
	public  static final Parcelable.Creator<PhotoUploadData> CREATOR = new Parcelable.Creator<PhotoUploadData>() {
        public PhotoUploadData createFromParcel(Parcel in) {
            return new PhotoUploadData(in); 
        }

        public PhotoUploadData[] newArray(int size) {
            return new PhotoUploadData[size];
        }
    };
    
	private String token;
	private String deviceUUID;
	private String caption;
	private String locationId;
	private String locationName;
	/**
	 * Stored as doubles and left at 0.0 when no position is set.
	 */
	private double latitude;
	private double longitude;
	private String musicTitle;
	private String musicArtist;
	/**
	 * Defaults to 15 and is written to the Parcel before filterId.
	 */
	private int emotionId;
	/**
	 * Defaults to -1; FilterData.getIndexByFilterId(-1) matches no range and returns -1, so this
	 * id resolves to no filter name.
	 */
	private int filterId;
	/**
	 * Share targets are stored as ints, not booleans, and the isSite* getters return that int; all
	 * four start at 0.
	 */
	private int siteFacebook;
	private int siteTwitter;
	private int siteFlicker;
	private int siteTumblr;
	private String domain;
	private String serverFileName;
	private String serverFileCode;

	
	/**
	 * String fields start as empty strings rather than null, so a freshly built object writes no
	 * null strings to a Parcel.
	 */
	public PhotoUploadData() {
		this.token = "";
		this.deviceUUID = "";		
		this.caption = "";
		this.locationId = "";
		this.locationName = "";
		this.musicTitle = "";
		this.musicArtist = "";
		this.domain = "";
		this.serverFileName = "";
		this.serverFileCode = "";
		
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.emotionId = 15;
		this.filterId = -1;
		this.siteFacebook = 0;
		this.siteTwitter = 0;
		this.siteFlicker = 0;
		this.siteTumblr = 0;	
	}
	
	/**
	 * Reads ten strings, then two ints, two doubles and four ints, exactly mirroring
	 * writeToParcel; reordering or adding a field on one side only shifts every later value onto
	 * the wrong field.
	 */
	public PhotoUploadData(Parcel in) {
		this.token = in.readString();
		this.deviceUUID = in.readString();
		this.caption = in.readString();
		this.locationId = in.readString();
		this.locationName = in.readString();
		this.musicTitle = in.readString();
		this.musicArtist = in.readString();
		this.domain = in.readString();
		this.serverFileName = in.readString();
		this.serverFileCode = in.readString();
		
		// emotionId is read before filterId because writeToParcel writes them in that order.
		this.emotionId = in.readInt();
		this.filterId = in.readInt();
		
		// The doubles sit between the two int groups in the stream, so they must be read here and
		// not with the other ints.
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		
		this.siteFacebook = in.readInt();
		this.siteTwitter = in.readInt();
		this.siteFlicker = in.readInt();
		this.siteTumblr = in.readInt();
	}
	
	public String getServerFileName() {
		return serverFileName;
	}

	/**
	 * Accepts null; Parcel writeString and readString carry a null string through as null.
	 */
	public void setServerFileName(String serverFileName) {
		this.serverFileName = serverFileName;
	}
	
	public String getServerFileCode() {
		return serverFileCode;
	}

	public void setServerFileCode(String serverFileCode) {
		this.serverFileCode = serverFileCode;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.token);
		dest.writeString(this.deviceUUID);
		dest.writeString(this.caption);
		dest.writeString(this.locationId);
		dest.writeString(this.locationName);
		dest.writeString(this.musicTitle);
		dest.writeString(this.musicArtist);
		dest.writeString(this.domain);
		dest.writeString(this.serverFileName);
		dest.writeString(this.serverFileCode);
		
		dest.writeInt(this.emotionId);
		dest.writeInt(this.filterId);
		
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		
		// The four share ints come last in the stream, in the same order the Parcel constructor
		// reads them.
		dest.writeInt(this.siteFacebook);
		dest.writeInt(this.siteTwitter);
		dest.writeInt(this.siteFlicker);
		dest.writeInt(this.siteTumblr);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	
	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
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

	public String getMusicTitle() {
		return musicTitle;
	}

	public void setMusicTitle(String musicTitle) {
		this.musicTitle = musicTitle;
	}
	
	public String getMusicArtist() {
		return musicArtist;
	}
	
	public void setMusicArtist(String musicArtist) {
		this.musicArtist = musicArtist;
	}
		
	public int getEmotionId() {
		return emotionId;
	}

	public void setEmotionId(int emotionId) {
		this.emotionId = emotionId;
	}

	public int getFilterId() {
		return filterId;
	}

	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}

	/**
	 * Returns the stored int as is, not a boolean.
	 */
	public int isSiteFacebook() {
		return siteFacebook;
	}

	public void setSiteFacebook(int siteFacebook) {
		this.siteFacebook = siteFacebook;
	}

	public int isSiteTwitter() {
		return siteTwitter;
	}

	public void setSiteTwitter(int siteTwitter) {
		this.siteTwitter = siteTwitter;
	}
	
	public String getDomain() {
		return this.domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int isSiteFlicker() {
		return siteFlicker;
	}

	public void setSiteFlicker(int siteFlicker) {
		this.siteFlicker = siteFlicker;
	}

	public int isSiteTumblr() {
		return siteTumblr;
	}

	public void setSiteTumblr(int siteTumblr) {
		this.siteTumblr = siteTumblr;
	}
	
}
