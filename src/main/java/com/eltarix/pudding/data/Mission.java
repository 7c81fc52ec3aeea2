/*
 * Holds counters and "N"-defaulted string flags for a mission. The setters store any value without
 * checks.
 */
package com.eltarix.pudding.data;

public class Mission extends BaseObject{
	int followingCount = 0;
	int photoCount = 0;
	/**
	 * The three string flags start as "N"; the class gives them no other meaning.
	 */
	String profilePhoto = "N";
	String liked = "N";
	String complete = "N";

	
	public String getLiked() {
		return liked;
	}
	
	public void setLiked(String liked) {
		this.liked = liked;
	}

	public int getFollowingCount() {
		return followingCount;
	}
	
	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}
	
	public int getPhotoCount() {
		return photoCount;
	}
	
	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public String getProfilePhoto() {
		return profilePhoto;
	}
	
	public void setProfilePhoto(String profilePhoto) {
		this.profilePhoto = profilePhoto;
	}

	public String getComplete() {
		return complete;
	}
	
	public void setComplete(String complete) {
		this.complete = complete;
	}
}
