/*
 * Holds one timeline photo: id, caption, time, emotion and filter, image URLs, like and comment
 * state, author, place and music, plus screen-only fields. The server fields are plain values and
 * nested objects, and every accessor reads or replaces its field without checks. captionMore and
 * photoLoadingState are not transient, so unlike the bitmaps they are written out with the item,
 * and a restored item can report success (1) while its bitmap is null.
 */
package com.eltarix.pudding.data;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One photo of a timeline as the server sends it, plus the state the list keeps for it on screen.
 * comments and likes hold what the reply carried, which can be fewer than comments_count and
 * likes_count; the counts are kept on their own and the callers update both.
 */
public class Timeline extends BaseObject {

	private static final long serialVersionUID = 5361702405127480539L;

	/**
	 * Numeric photo id, 0 until set.
	 */
	private long id = 0;
	private String caption = null;
	/**
	 * Kept as the long it was set to; this class does not convert or format it.
	 */
	private long created_time = 0;
	/**
	 * Emotion code as text; the adapters parse it with Integer.parseInt.
	 */
	private String emotion = null;
	/**
	 * The filter number is an int, unlike emotion, which arrives as text.
	 */
	private int filter = 0;
	private String image_url = null;
	private String thumb_url = null;
	private String shorten_url = null;
	/**
	 * "yes" or "no".
	 */
	private String i_liked = null;
	/**
	 * When a caller records a like, it must change this count and i_liked together; nothing here
	 * keeps the two in step.
	 */
	private int likes_count = 0;
	/**
	 * Null when the reply carries no likes, so callers check it before iterating.
	 */
	private List<Like> likes = null;
	private int comments_count = 0;
	private List<Comment> comments = null;
	/**
	 * The photo's author, null unless the reply includes one.
	 */
	private User user = null;
	private Location location = null;
	/**
	 * The music tagged on the photo, null when none was set.
	 */
	private Music music = null;

	/**
	 * Screen state. captionMore is set once the full caption has been opened. photoLoadingState
	 * uses the values of News: -1 fail, 0 init, 1 success, 2 recycled, 3 loading.
	 */
	private boolean captionMore = false;
	private int photoLoadingState = 0;
	/**
	 * Decoded bitmaps are transient: they are left out of the JSON the timeline is written back
	 * to, and out of Java serialization.
	 */
	private transient Bitmap photoBitmap = null;
	private transient Bitmap profileBitmap = null;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public long getCreated_time() {
		return created_time;
	}

	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}

	public String getEmotion() {
		return emotion;
	}

	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getShorten_url() {
		return shorten_url;
	}

	public void setShorten_url(String shorten_url) {
		this.shorten_url = shorten_url;
	}

	public String getI_liked() {
		return i_liked;
	}

	public void setI_liked(String i_liked) {
		this.i_liked = i_liked;
	}

	public int getLikes_count() {
		return likes_count;
	}

	public void setLikes_count(int likes_count) {
		this.likes_count = likes_count;
	}

	public List<Like> getLikes() {
		return likes;
	}

	public void setLikes(List<Like> likes) {
		this.likes = likes;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Music getMusic() {
		return music;
	}

	public void setMusic(Music music) {
		this.music = music;
	}

	/**
	 * Only a flag; the caption text itself is neither shortened nor changed by it.
	 */
	public boolean isCaptionMore() {
		return captionMore;
	}

	public void setCaptionMore(boolean captionMore) {
		this.captionMore = captionMore;
	}

	/**
	 * Returns whichever News value was stored; the setter checks nothing, so any int can be stored
	 * here.
	 */
	public int getPhotoLoadingState() {
		return photoLoadingState;
	}

	public void setPhotoLoadingState(int photoLoadingState) {
		this.photoLoadingState = photoLoadingState;
	}

	/**
	 * Returns null until a caller decodes and sets the bitmap, and null again after the item is
	 * deserialized.
	 */
	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}

	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;
	}

	public Bitmap getProfileBitmap() {
		return profileBitmap;
	}

	public void setProfileBitmap(Bitmap profileBitmap) {
		this.profileBitmap = profileBitmap;
	}
}
