/*
 * Gives TestDAO per-call connection handling: each method opens a new helper and writable
 * database, wraps it in a fresh TestDAO, runs one operation and closes the helper in finally.
 * Exceptions are printed and rethrown after the close, so a false or null result can only come
 * from the DAO itself.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eltarix.pudding.data.TestItem;

import java.util.List;

public class TestService {

	PuddingSQLiteOpenHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;
	TestDAO mTestDAO = null;

	public TestService(Context context) {
		this.mContext = context;
	}

	public void open() throws SQLException {
		mDbHelper = new PuddingSQLiteOpenHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * Requires a prior open, since it dereferences the helper that open created.
	 */
	public void close() throws SQLException {
		mDbHelper.close();
	}

	public boolean insertTest(TestItem item) throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mTestDAO = new TestDAO(mContext, mDb);
			isSuccess = mTestDAO.insertTest(item);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	public boolean updateTest(TestItem item) throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mTestDAO = new TestDAO(mContext, mDb);
			isSuccess = mTestDAO.updateTest(item);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	public boolean deleteTest(int id) throws Exception {
		boolean isSuccess = false;
		try {
			open();
			mTestDAO = new TestDAO(mContext, mDb);
			isSuccess = mTestDAO.deleteTest(id);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return isSuccess;
	}

	/**
	 * Returns an empty list when the table has no rows, because TestDAO.getListTest builds the
	 * list before reading.
	 */
	public List<TestItem> getTestList() throws Exception {
		List<TestItem> testList = null;
		try {
			open();
			mTestDAO = new TestDAO(mContext, mDb);
			testList = mTestDAO.getListTest();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			close();
		}
		return testList;
	}



}
