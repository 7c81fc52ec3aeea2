/*
 * Wraps the tag and music operations of SearchAutoCompleteDAO so that each public call manages its
 * own database connection. Every method calls open to build a new PuddingSQLiteOpenHelper and
 * writable database, then creates a fresh DAO on that database and runs one DAO call. It closes
 * the helper in a finally block. Exceptions are printed and rethrown, so callers get either a
 * result or the original exception, and the helper is closed in both cases. Each call overwrites
 * the fields, so they hold the state of the most recent call.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class SearchAutoCompleteService {

	/**
	 * Set by open and read by close; close dereferences mDbHelper, so calling it before any open
	 * throws a NullPointerException.
	 */
	PuddingSQLiteOpenHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;
	SearchAutoCompleteDAO mSearchAutoCompleteDAO = null;

	public SearchAutoCompleteService(Context context) {
		this.mContext = context;
	}

	/**
	 * A new helper is created on every call rather than reused. If getWritableDatabase throws,
	 * mDbHelper is already assigned, so the caller's finally block can still close it.
	 */
	public void open() throws SQLException {
		mDbHelper = new PuddingSQLiteOpenHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
	}

	public void close() throws SQLException {
		mDbHelper.close();
	}

	/**
	 * Replaces the stored tags with the given list: all existing tags are deleted first, then each
	 * element is inserted in list order, so a null or empty list just clears the tags. The per-tag
	 * insert results are ignored, so the result is true whenever no exception escapes.
	 */
	public boolean insertTagFromFile(List<String> tags) throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			mSearchAutoCompleteDAO.deleteTagAll();
			if (tags != null && tags.size() > 0) {
				for (String tag : tags) {
					mSearchAutoCompleteDAO.insertTag(tag);
				}
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	/**
	 * Returns the DAO's own insert result, so false here means the DAO reported failure without
	 * throwing.
	 */
	public boolean insertTag(String tag) throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			isSuccess = mSearchAutoCompleteDAO.insertTag(tag);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	public boolean insertMusic(String music) throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			isSuccess = mSearchAutoCompleteDAO.insertMusic(music);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}




	public boolean deleteTag(String tag) throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			isSuccess = mSearchAutoCompleteDAO.deleteTag(tag);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	public boolean deleteMusic(String music) throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			isSuccess = mSearchAutoCompleteDAO.deleteMusic(music);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}




	/**
	 * Here and in deleteOldTag, deleteOldMusic and deleteMusicAll the DAO call returns nothing, so
	 * true means only that no exception was thrown.
	 */
	public boolean deleteTagAll() throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			mSearchAutoCompleteDAO.deleteTagAll();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	public boolean deleteOldTag() throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			mSearchAutoCompleteDAO.deleteOldTag();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	public boolean deleteOldMusic() throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			mSearchAutoCompleteDAO.deleteOldMusic();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	public boolean deleteMusicAll() throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			mSearchAutoCompleteDAO.deleteMusicAll();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}



	/**
	 * Returns whatever list the DAO builds. An exception is rethrown rather than swallowed, so a
	 * null result can only come from the DAO itself.
	 */
	public List<String> getTagList() throws Exception {
		List<String> tagList = null;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			tagList = mSearchAutoCompleteDAO.getTagList();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return tagList;
	}

	public List<String> getMusicList() throws Exception {
		List<String> getMusicList = null;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			getMusicList = mSearchAutoCompleteDAO.getMusicList();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return getMusicList;
	}



	/**
	 * Looks up a single tag through getSelectTag and passes its value, possibly null, straight
	 * back; getMusic does the same through getSelectMusic.
	 */
	public String getTag(String tag) throws Exception {
		String dbTag = null;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			dbTag = mSearchAutoCompleteDAO.getSelectTag(tag);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return dbTag;
	}

	public String getMusic(String music) throws Exception {
		String dbmusic = null;
		try {
			open();
			mSearchAutoCompleteDAO = new SearchAutoCompleteDAO(mContext, mDb);
			dbmusic = mSearchAutoCompleteDAO.getSelectMusic(music);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return dbmusic;
	}




}
