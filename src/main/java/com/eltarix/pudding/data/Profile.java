/*
 * Holds one user's profile: id, names, bio and picture URLs, privacy status, the viewer's
 * relations, tags, music tag, a location, the sign-up accounts, activity counts and the state of a
 * follow request. Each nested object is its own BaseObject subclass, so it stays null when the
 * reply leaves it out, and callers must check it before reading through it. All accessors only
 * read or replace their field.
 */
package com.eltarix.pudding.data;

import java.util.List;

/**
 * A user's profile as the profile API returns it.
 */
public class Profile extends BaseObject {

	private static final long serialVersionUID = -7789281735309657512L;

	/**
	 * Numeric id, 0 when the reply does not carry one.
	 */
	private long id = 0;
	private String username = null;
	private String realname = null;
	private String bio = null;
	private String profile_picture = null;
	private String profile_picture_thumb = null;
	/**
	 * Photo privacy of the user: 1 public, 2 private.
	 */
	private int status = 0;
	/**
	 * Relations of the viewer to this user, e.g. [follow, followRequested]; read as its toString
	 * text.
	 */
	private List<String> relation_status = null;
	/**
	 * Tag names as plain strings, unlike the Tag objects in MusicArtistInfo, which also carry a
	 * count.
	 */
	private List<String> tags = null;
	/**
	 * A single music tag as text, not a list.
	 */
	private String musicTag = null;
	private Location location = null;
	private ConnectBy connect_by = null;
	/**
	 * Null when the reply has no counts, so getActivity_counts().getPhoto() needs a null check
	 * first.
	 */
	private ActivityCounts activity_counts = null;
	/**
	 * The state of the follow request, filled in the reply to a follow.
	 */
	private Follower follow = null;

	/**
	 * The accounts the user signed up with.
	 */
	public static class ConnectBy extends BaseObject {

		private static final long serialVersionUID = 2620187466806633035L;

		/**
		 * Each account field stays null unless the reply fills it, so a null test tells which of
		 * the three accounts are present.
		 */
		private String email = null;
		private String facebook = null;
		private String twitter = null;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getFacebook() {
			return facebook;
		}

		public void setFacebook(String facebook) {
			this.facebook = facebook;
		}

		public String getTwitter() {
			return twitter;
		}

		public void setTwitter(String twitter) {
			this.twitter = twitter;
		}
	}

	/**
	 * The user's photo, following and follower counts.
	 */
	public static class ActivityCounts extends BaseObject {

		private static final long serialVersionUID = -4129419377806553426L;

		/**
		 * The counts start at 0, so a missing count reads the same as a real zero.
		 */
		private int photo = 0;
		private int following = 0;
		private int follower = 0;

		public int getPhoto() {
			return photo;
		}

		public void setPhoto(int photo) {
			this.photo = photo;
		}

		public int getFollowing() {
			return following;
		}

		public void setFollowing(int following) {
			this.following = following;
		}

		public int getFollower() {
			return follower;
		}

		public void setFollower(int follower) {
			this.follower = follower;
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getProfile_picture() {
		return profile_picture;
	}

	public void setProfile_picture(String profile_picture) {
		this.profile_picture = profile_picture;
	}

	public String getProfile_picture_thumb() {
		return profile_picture_thumb;
	}

	public void setProfile_picture_thumb(String profile_picture_thumb) {
		this.profile_picture_thumb = profile_picture_thumb;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this profile; the result
	 * is null when the list was never set.
	 */
	public List<String> getRelation_status() {
		return relation_status;
	}

	public void setRelation_status(List<String> relation_status) {
		this.relation_status = relation_status;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getMusicTag() {
		return musicTag;
	}

	public void setMusicTag(String musicTag) {
		this.musicTag = musicTag;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public ConnectBy getConnect_by() {
		return connect_by;
	}

	public void setConnect_by(ConnectBy connect_by) {
		this.connect_by = connect_by;
	}

	public ActivityCounts getActivity_counts() {
		return activity_counts;
	}

	public void setActivity_counts(ActivityCounts activity_counts) {
		this.activity_counts = activity_counts;
	}

	public Follower getFollow() {
		return follow;
	}

	public void setFollow(Follower follow) {
		this.follow = follow;
	}
}
