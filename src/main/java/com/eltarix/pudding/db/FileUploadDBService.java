/*
 * Wraps FileUploadDAO in an open/close lifecycle. open builds the helper, gets a writable database
 * and creates the DAO, and each other instance method passes its work to that DAO. open must run
 * before any other call, and after close the DAO field is null, so any later call throws
 * NullPointerException.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eltarix.pudding.data.FileData;

import java.util.HashMap;

public class FileUploadDBService {

	PuddingSQLiteOpenHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;

	FileUploadDAO mUploadDAO = null;

	public FileUploadDBService(Context context) {
		mContext = context;
	}

	public void open( ) throws SQLException {
		mDbHelper = new PuddingSQLiteOpenHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();

		mUploadDAO = new FileUploadDAO(mContext, mDb);
	}

	public void close() throws SQLException {
		mUploadDAO = null;
		mDbHelper.close();
	}

	public void clear() {
		mUploadDAO.ClearFileData();
	}

	/**
	 * Works as an upsert by key: it inserts when no row has the key and otherwise overwrites the
	 * existing row.
	 */
	public void addFileData(FileData data) {
		if (!mUploadDAO.IsExistsFileKey(data.getFileKey())) {
			mUploadDAO.InsertFileData(data);
		} else {
			mUploadDAO.UpdateFileData(data);
		}
	}

	public void removeFileData(long key) {
		mUploadDAO.DeleteFileData(key);
	}

	public void setFileDataMode(long key, int mode)
	{
		mUploadDAO.UpdateFileStatus(key, mode);
	}

	public HashMap<Long, FileData> getFileDataList() {
		return mUploadDAO.SelectFileData();
	}

	/**
	 * Opens a service, deletes every row and closes it again.
	 */
	public static void ClearFileData(Context context) {
		final FileUploadDBService s = new FileUploadDBService(context);
		s.open();
		s.clear();
		s.close();
	}

}
