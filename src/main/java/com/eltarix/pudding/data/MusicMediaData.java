/*
 * Holds five strings for one device track, all null until set, with the media id kept as text.
 * Unlike the reply classes beside it, it extends nothing, has no serialVersionUID and implements
 * no Serializable, so Java serialization rejects it and it cannot go into a Bundle as a
 * Serializable.
 */
package com.eltarix.pudding.data;

/**
 * A music track picked from the device's MediaStore, as MediaQuery.getMusicMediaInfoFromURI
 * reads it.
 */
public class MusicMediaData {

	private String mediaId = null;
	private String displayName = null;
	private String musicTitle = null;
	private String musicArtist = null;
	private String musicAlbum = null;

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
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

	public String getMusicAlbum() {
		return musicAlbum;
	}

	public void setMusicAlbum(String musicAlbum) {
		this.musicAlbum = musicAlbum;
	}
}
