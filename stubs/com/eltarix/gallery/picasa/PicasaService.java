/*
 * performSync adds the size of getAlbums, always zero here, to numEntries, so every sync counts no
 * entries.
 */
package com.eltarix.gallery.picasa;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.eltarix.gallery.data.MediaFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Picasa Web Albums service. The real one signs in with the Google account and
 * reads the account's album feed from Google's Picasa server; neither can be had here, so every
 * account's album feed is empty.
 */
public class PicasaService {

	/**
	 * Syncs the albums of aAccount and counts them in aSyncResult.
	 */
	public static void performSync(Context aContext, Account aAccount, Bundle aExtras, SyncResult aSyncResult) {
		aSyncResult.stats.numEntries += getAlbums(aContext, aAccount).size();
	}

	/**
	 * The albums of aAccount: none here.
	 */
	public static List<MediaFolder> getAlbums(Context aContext, Account aAccount) {
		return new ArrayList<MediaFolder>();
	}
}
