/*
 * Stores and reads upload records for local files in the SQLite table T_FILE_UPLOAD, where each
 * row is keyed by a numeric file key and holds a FileData with its PhotoUploadData tags. Every
 * statement is built by formatting values into SQL text, and text values pass through escape and
 * are wrapped in single quotes. Writes run execSQL inside a try block that prints and swallows any
 * exception, so the caller gets no signal when an insert, update or delete fails. The caller
 * passes in an open database, and this class never opens or closes it.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.UploadMode;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FileUploadDAO {

	private final int MAX_LIMIT_COUNT = 3;

	SQLiteDatabase mDb = null;
	Context mContext = null;

	public FileUploadDAO(Context context, SQLiteDatabase db) {
		mDb = db;
		mContext = context;
	}

	// Doubles single quotes so text can be placed inside an SQL string literal
	private static String escape(String value) {
		// A null value stays null, and String.format then writes it as the text null between the
		// quotes, so the column gets that word rather than SQL NULL. For example, O'Neil becomes
		// O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns true when at least one row has this key. The number of matching rows decides the
	 * result, not the value read.
	 */
	public boolean IsExistsFileKey(long key) {
		String query = "SELECT FILE_KEY FROM T_FILE_UPLOAD WHERE FILE_KEY = %d";
		query = String.format(query, key);
		Cursor resultSet = mDb.rawQuery(query, null);
		resultSet.moveToFirst();

		int cnt = resultSet.getCount();
		resultSet.close();
		return (cnt != 0);
	}

	/**
	 * COUNT(*) always returns exactly one row, so reading column 0 after moveToFirst works even on
	 * an empty table, where it gives 0.
	 */
	public int TotalCount() {
		String query = "SELECT COUNT(*) FROM T_FILE_UPLOAD ";
		Cursor resultSet = mDb.rawQuery(query, null);
		resultSet.moveToFirst();

		int cnt = resultSet.getInt(0);
		resultSet.close();
		return cnt;
	}

	public void InsertFileData(FileData data) {
		// Each of the twenty columns matches one placeholder and one argument below by position,
		// so adding a column means editing all three lists together.
		String query = "INSERT INTO \"T_FILE_UPLOAD\" " + " ( "
				+ " \t\"FILE_KEY\", " 
				+ " \t\"FILE_SIZE\", " 
				+ " \t\"FILE_NAME\", "
				+ " \t\"FILE_PATH\", " 
				+ " \t\"UPLOAD_MODE\", " 
				+ " \t\"TAG_SERVER_FILE_NAME\", " 
				+ " \t\"TAG_SERVER_FILE_CODE\", "
				+ " \t\"TAG_CAPTION\", " 
				+ " \t\"TAG_FILTER_ID\", " 
				+ " \t\"TAG_MUSIC_ARTIST\", "
				+ " \t\"TAG_MUSIC_TITLE\","
				+ " \t\"TAG_LOCATION_ID\", " 
				+ " \t\"TAG_LOCATION_NAME\", " 
				+ " \t\"TAG_FACEBOOK_ENABLE\", " 
				+ " \t\"TAB_TWITTER_ENABLE\", " 
				+ "   \"TAG_FLICKER_ENABLE\", " 
				+ "    \"TAG_TUMBLR_ENABLE\",  "
				+ " \t\"TAG_EMOTION_ID\","
				+ " \t\"TAG_LATITUDE\", " 
				+ " \t\"TAG_LONGITUDE\" " + " ) "
				+ " values (%d, "
				+ " %d, '%s', '%s', '%d', '%s', '%s', '%s', %d, '%s', '%s', '%s', '%s', %d,  %d, %d, %d, %d, %f, %f) ";
		// Locale.US makes %f write a dot as the decimal point. Under a locale such as German, 37.5
		// would become 37,500000 and be read as two SQL values.
		query = String.format(Locale.US,
				query,
				data.getFileKey(),
				data.getSize(),
				escape(data.getDisplayName()),
				escape(data.getPath()),
				data.getMode(),
				escape(data.getUploadData().getServerFileName()),
				escape(data.getUploadData().getServerFileCode()),
				escape(data.getUploadData().getCaption()),
				data.getUploadData().getFilterId(),
				escape(data.getUploadData().getMusicArtist()),
				escape(data.getUploadData().getMusicTitle()),
				escape(data.getUploadData().getLocationId()),
				escape(data.getUploadData().getLocationName()),
				data.getUploadData().isSiteFacebook(),
				data.getUploadData().isSiteTwitter(),
				data.getUploadData().isSiteFlicker(),
				data.getUploadData().isSiteTumblr(),
				data.getUploadData().getEmotionId(),
				data.getUploadData().getLatitude(),
				data.getUploadData().getLongitude());
		try
		{
			// Any SQL failure is printed and dropped here. FileUploadDBService.addFileData checks
			// the key first to choose between this method and UpdateFileData.
			mDb.execSQL(query);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites every column except FILE_KEY in the row with the given key. When no row has that
	 * key, the statement matches nothing and nothing changes.
	 */
	public void UpdateFileData(FileData data) {
		String query = "UPDATE \"T_FILE_UPLOAD\" SET 	"
				+ "\t\"FILE_SIZE\" = %d, " + 
				"	\"FILE_NAME\" = '%s', " + 
				"	\"FILE_PATH\"  = '%s', " + 
				"	\"UPLOAD_MODE\" = %d, " + 
				"	\"TAG_SERVER_FILE_NAME\"  = '%s', " + 
				"	\"TAG_SERVER_FILE_CODE\"  = '%s',"
				+ "	\"TAG_CAPTION\"  = '%s', " + 
				"	\"TAG_FILTER_ID\"  = %d, " + 
				"	\"TAG_MUSIC_ARTIST\"  = '%s', " + 
				"	\"TAG_MUSIC_TITLE\"  = '%s',"
				+ "	\"TAG_LOCATION_ID\"  = '%s', " + 
				"	\"TAG_LOCATION_NAME\"  = '%s', " + 
				"	\"TAG_FACEBOOK_ENABLE\"  = %d, " + 
				"	\"TAB_TWITTER_ENABLE\"  = %d, " + 
				" 	\"TAG_FLICKER_ENABLE\"  = %d, " +
				" 	\"TAG_TUMBLR_ENABLE\"  = %d, " + 
				"	\"TAG_EMOTION_ID\"  = %d, " + 
				"	\"TAG_LATITUDE\"  = %f, " + 
				"	\"TAG_LONGITUDE\" = %f "
				+ "WHERE " + "	\"FILE_KEY\" = %d";

		// The arguments follow the SET order, and the file key comes last because its placeholder
		// is in the WHERE clause.
		query = String.format(Locale.US, query,
				data.getSize(),
				escape(data.getDisplayName()),
				escape(data.getPath()),
				data.getMode(),
				escape(data.getUploadData().getServerFileName()),
				escape(data.getUploadData().getServerFileCode()),
				escape(data.getUploadData().getCaption()),
				data.getUploadData().getFilterId(),
				escape(data.getUploadData().getMusicArtist()),
				escape(data.getUploadData().getMusicTitle()),
				escape(data.getUploadData().getLocationId()),
				escape(data.getUploadData().getLocationName()),
				data.getUploadData().isSiteFacebook(),
				data.getUploadData().isSiteTwitter(),
				data.getUploadData().isSiteFlicker(),
				data.getUploadData().isSiteTumblr(),
				data.getUploadData().getEmotionId(),
				data.getUploadData().getLatitude(),
				data.getUploadData().getLongitude(),
				data.getFileKey());
		try
		{
		mDb.execSQL(query);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Changes only UPLOAD_MODE and leaves the paths and tags as they are.
	 */
	public void UpdateFileStatus(long key, int mode) {
		String query = "UPDATE T_FILE_UPLOAD SET UPLOAD_MODE = %d " + "WHERE "
				+ "	FILE_KEY = %d ";

		query = String.format(query, mode, key);
		try
		{
			mDb.execSQL(query);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void DeleteFileData(long key) {
		String query = "DELETE FROM T_FILE_UPLOAD " + "WHERE "
				+ "	FILE_KEY = %d ";

		query = String.format(query, key);
		try
		{
			mDb.execSQL(query);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void ClearFileData() {
		String query = "DELETE FROM T_FILE_UPLOAD  ";
		try
		{
			mDb.execSQL(query);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by this data's file key and ignores every other field.
	 */
	public void DeleteFileData(FileData data) {
		DeleteFileData(data.getFileKey());
	}

	/**
	 * Loads every stored record into a map keyed by file key.
	 */
	public HashMap<Long, FileData> SelectFileData() {
		HashMap<Long, FileData> reValue = new HashMap<Long, FileData>();
		String query = "SELECT " 
				+ "FILE_KEY, "
				+ "FILE_NAME, " 
				+ "FILE_PATH, " 
				+ "FILE_SIZE, "
				+ "UPLOAD_MODE, " 
				+ "TAG_CAPTION, " 
				+ "TAG_LOCATION_ID, "
				+ "TAG_LOCATION_NAME, " 
				+ "TAG_LATITUDE, " 
				+ "TAG_LONGITUDE, "
				+ "TAG_MUSIC_ARTIST, " 
				+ "TAG_MUSIC_TITLE, " 
				+ "TAG_EMOTION_ID, "
				+ "TAG_FILTER_ID, " 
				+ "TAG_FACEBOOK_ENABLE, " 
				+ "TAB_TWITTER_ENABLE, "
				+ "TAG_SERVER_FILE_CODE, " 
				+ "TAG_SERVER_FILE_NAME "
				+ ", TAG_FLICKER_ENABLE " 				
				+ ", TAG_TUMBLR_ENABLE " 
				+ " FROM T_FILE_UPLOAD " 
				+ "ORDER BY FILE_KEY DESC";
		Cursor resultSet = mDb.rawQuery(query, null);
		resultSet.moveToFirst();

		int cnt = resultSet.getCount();
		// The do-while reads the current row before it advances, so this count check keeps it from
		// reading an empty cursor.
		if (cnt > 0) {
			do {
				FileData fData = new FileData();
				// The getter indexes follow the SELECT column order. Index 4 (UPLOAD_MODE) is
				// never read, and every loaded record is given MODE_ERROR whatever mode was
				// stored.
				fData.setFileKey(resultSet.getLong(0));
				fData.setDisplayName(resultSet.getString(1));
				fData.setPath(resultSet.getString(2));
				fData.setSize(resultSet.getLong(3));
				fData.setMode(UploadMode.MODE_ERROR);

				PhotoUploadData pUpData = new PhotoUploadData();
				pUpData.setCaption(resultSet.getString(5));
				pUpData.setLocationId(resultSet.getString(6));
				pUpData.setLocationName(resultSet.getString(7));
				pUpData.setLatitude(resultSet.getDouble(8));
				pUpData.setLongitude(resultSet.getDouble(9));
				pUpData.setMusicArtist(resultSet.getString(10));
				pUpData.setMusicTitle(resultSet.getString(11));
				pUpData.setEmotionId(resultSet.getInt(12));
				pUpData.setFilterId(resultSet.getInt(13));
				pUpData.setSiteFacebook(resultSet.getInt(14));
				pUpData.setSiteTwitter(resultSet.getInt(15));
				pUpData.setServerFileCode(resultSet.getString(16));
				pUpData.setServerFileName(resultSet.getString(17));
				pUpData.setSiteFlicker(resultSet.getInt(18));
				pUpData.setSiteTumblr(resultSet.getInt(19));
				fData.setUploadData(pUpData);

				// A record whose FILE_PATH no longer names an existing file is left out of the
				// map, but its row stays in the table.
				final File localSrcFile = new File(fData.getPath());
				if (localSrcFile.exists()) {
					reValue.put(fData.getFileKey(), fData);
				}
			} while (resultSet.moveToNext());
		}

		resultSet.close();
		return reValue;
	}

}
