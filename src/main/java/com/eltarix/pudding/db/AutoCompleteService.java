/*
 * Gives each auto-complete operation its own database session. Every public method opens a new
 * helper and writable database, wraps it in a fresh AutoCompleteDAO, runs one DAO call, and closes
 * the helper in finally whether the call returned or threw. Exceptions are printed and then
 * rethrown unchanged to the caller. The helper, database and DAO fields are reassigned on every
 * call and hold the handles of the most recent one.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Auto Complete - Database Service
 */
public class AutoCompleteService {

	PuddingSQLiteOpenHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	Context mContext = null;

	AutoCompleteDAO mAutoCompleteDAO = null;

	/**
	 * Only stores the context; no database is opened until a method runs.
	 */
	public AutoCompleteService(Context context) {
		mContext = context;

	}

	/**
	 * A new helper is built on each call, and getWritableDatabase may create or upgrade the
	 * database file, as SQLiteOpenHelper does.
	 */
	public void open() throws SQLException {
		mDbHelper = new PuddingSQLiteOpenHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
	}

	/**
	 * Requires open() to have run first, since mDbHelper is null before that.
	 */
	public void close() throws SQLException {
		mDbHelper.close();
	}


	/**
	 * Replaces AT_TOKEN with tokenList: all rows are deleted, then each token is inserted in list
	 * order, so a null or empty list leaves the table empty. The steps share no transaction, so a
	 * failure partway leaves behind the rows inserted up to that point.
	 */
	public boolean insertAtFromFile(List<String> tokenList) throws Exception {
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);
			mAutoCompleteDAO.deleteAtAll();
			if (tokenList != null && tokenList.size() > 0) {
				for (String token : tokenList) {
					mAutoCompleteDAO.insertAt(token);
				}
			}
			return true;

		} catch (Exception e) {
			// Printing does not swallow the error; it is rethrown after the stack trace is
			// written.
			e.printStackTrace();
			throw e;
		} finally {
			// Runs after the return value is computed or the exception is rethrown, so the helper
			// is closed on both paths.
			this.close();
		}
	}


	/** Insert "@" keyword to Database
	 * @throws Exception */
	public boolean insertAt(String value) throws Exception {
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);

			return mAutoCompleteDAO.insertAt(value);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}
	}

	/** Insert "#" keyword to Database
	 * @throws Exception */
	public boolean insertHash(String value) throws Exception {
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);

			return mAutoCompleteDAO.insertHash(value);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}
	}
	
	/**
	 * Delete One record of @ Keyword
	 * @throws Exception 
	 */
	public boolean deleteAt(String key) throws Exception{
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);

			return mAutoCompleteDAO.deleteAt(key);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}
	}
	
	/**
	 * Delete One record of # Keyword
	 * @throws Exception 
	 */
	public boolean deleteHash(String key) throws Exception{
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);

			return mAutoCompleteDAO.deleteHash(key);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}
	}
	
	/**
	 * Delete all record of @ Keyword
	 * @throws Exception 
	 */
	public boolean deleteAtAll() throws Exception{
		// The count from the DAO is dropped; true comes back whenever no exception is thrown, even
		// if the table was already empty.
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);

			mAutoCompleteDAO.deleteAtAll();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}
	}
	
	/**
	 * Delete records over 1,000
	 * @throws Exception 
	 */
	public boolean deleteOldAt() throws Exception{
		// Keeps the newest 1000 rows by AUTO_NO and reports true no matter how many rows were
		// deleted.
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);

			mAutoCompleteDAO.deleteOldAt();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}
	}
	
	/**
	 * Delete records over 1,000
	 * @throws Exception 
	 */
	public boolean deleteOldHash() throws Exception{
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);

			mAutoCompleteDAO.deleteOldHash();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}
	}
	
	/**
	 * Delete all record of # Keyword
	 * @throws Exception 
	 */
	public boolean deleteHashAll() throws Exception{
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);

			mAutoCompleteDAO.deleteHashAll();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}
	}
	
	/**
	 * Get "@" Keyword List
	 * @throws Exception 
	 */
	public List<String> getAtList() throws Exception{
		// Returned after the helper closes. This works because the DAO copied every row into the
		// list before closing its cursor.
		List<String> result = null;
		
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);
			result = mAutoCompleteDAO.getAtList();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}

		return result;
	}
	
	
	/**
	 * Get "Hash" list
	 * @throws Exception 
	 */
	public List<String> getHashList() throws Exception{
		List<String> result = null;
		
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);
			result = mAutoCompleteDAO.getHashList();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}

		return result;
	}
	
	
	
	/**
	 * Get one record
	 * @throws Exception 
	 */
	public String getAt(String key) throws Exception{
		// Empty string when the key is absent and null only for a null cursor, so callers test for
		// empty text to detect a miss.
		String result = null;
		
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);
			result = mAutoCompleteDAO.getSelectAt(key);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}

		return result;
	}
	
	/**
	 * Get one record
	 * @throws Exception 
	 */
	public String getHash(String key) throws Exception{
		String result = null;
		
		try {
			this.open();
			mAutoCompleteDAO = new AutoCompleteDAO(mContext, mDb);
			result = mAutoCompleteDAO.getSelectHash(key);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.close();
		}

		return result;
	}

}
