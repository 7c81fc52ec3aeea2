/*
 * Goes through every Google account on the device, asks PicasaService for that account's albums,
 * and appends them to the caller's list after marking each one.
 */
package com.eltarix.gallery.manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.eltarix.gallery.data.MediaFolder;
import com.eltarix.gallery.picasa.PicasaService;

import java.util.List;

/**
 * Adds the Picasa web albums of the device's Google accounts to the gallery's album list.
 */
public class PicasaManager {
	private static final String ACCOUNT_TYPE = "com.google";

	/** Bitmap config used when decoding Picasa thumbnails. */
	public static Bitmap.Config sThumbnailConfig = Bitmap.Config.RGB_565;

	/**
	 * Appends each account's albums to aAlbumList, flagged as Picasa albums and numbered in order
	 * among them.
	 */
	public void startPicasaData(Context aContext, List<MediaFolder> aAlbumList) {
		Account[] accounts = AccountManager.get(aContext).getAccountsByType(ACCOUNT_TYPE);
		// One counter runs across all accounts, so positions are unique in the whole list: 3
		// albums in the first account and 2 in the second get positions 0 to 4.
		int picasaPos = 0;
		for (Account account : accounts) {
			for (MediaFolder album : PicasaService.getAlbums(aContext, account)) {
				album.setPicaFlag(true);
				album.setPicasaPos(picasaPos++);
				aAlbumList.add(album);
			}
		}
	}
}
