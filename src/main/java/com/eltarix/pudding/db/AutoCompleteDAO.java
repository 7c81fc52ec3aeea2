/*
 * Reads and writes two SQLite tables, AT_TOKEN and HASH_TOKEN, each storing text in AUTO_TEXT and
 * ordered by AUTO_NO. It works through a database handle the caller passes in and neither opens
 * nor closes that handle. Each operation comes in a pair, one per table, with matching SQL. Lists
 * come back highest AUTO_NO first, capped at 1000 rows, and the deleteOld methods trim each table
 * down to those same 1000 rows.
 */
package com.eltarix.pudding.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto Complete Database
 */
public class AutoCompleteDAO {

	PuddingSQLiteOpenHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	Context mContext = null;

	/**
	 * The caller owns db and must keep it open for as long as this object's methods run.
	 */
	public AutoCompleteDAO(Context context, SQLiteDatabase db) {
		mContext = context;
		this.mDb = db;
	}

	/**
	 * Insert "@" keyword to Database
	 * 
	 * @throws Exception
	 */
	public boolean insertAt(String value) throws Exception {

		ContentValues values = new ContentValues();

		values.put("AUTO_TEXT", value);

		// The row id that insert returns is discarded, so the method returns true whenever no
		// exception is thrown. No lookup guards against storing the same text twice.
		mDb.insert("AT_TOKEN", null, values);

		return true;
	}

	/**
	 * Insert "#" keyword to Database
	 * 
	 * @throws Exception
	 */
	public boolean insertHash(String value) throws Exception {
		ContentValues values = new ContentValues();
		values.put("AUTO_TEXT", value);
		mDb.insert("HASH_TOKEN", null, values);
		return true;
	}

	/**
	 * Get one record
	 * 
	 * @throws Exception
	 */
	public String getSelectAt(String value) throws Exception {

		String sql = "select  AUTO_TEXT  from AT_TOKEN where AUTO_TEXT = ?  ";
		String[] param = { value };

		Cursor cursor = mDb.rawQuery(sql, param);

		// Returns null only for a null cursor. No match gives an empty string, and a match gives
		// the stored text, which equals the argument.
		if (cursor == null) {
			return null;
		}

		String result = "";

		// Only the first matching row is read, so duplicate rows do not change the result.
		if (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex("AUTO_TEXT");
			result = cursor.getString(columnIndex);
		}
		cursor.close();

		return result;
	}

	/**
	 * Get one record
	 * 
	 * @throws Exception
	 */
	public String getSelectHash(String value) throws Exception {

		String sql = "select  AUTO_TEXT  from HASH_TOKEN where AUTO_TEXT = ?  ";

		String[] param = { value };
		Cursor cursor = mDb.rawQuery(sql, param);

		if (cursor == null) {
			return null;
		}

		String result = "";

		if (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex("AUTO_TEXT");
			result = cursor.getString(columnIndex);
		}
		cursor.close();

		return result;
	}

	/**
	 * Get "@" Keyword List
	 * 
	 * @throws Exception
	 */
	public List<String> getAtList() throws Exception {

		// 현재 최대 1000개 까지만 입력 되도록한다
		String sql = "select  AUTO_TEXT  from AT_TOKEN order by AUTO_NO DESC limit 1000 ";
		String[] param = null;

		// No selection args are passed because the query has no placeholders; an empty table
		// yields an empty list, not null.
		Cursor cursor = mDb.rawQuery(sql, param);

		if (cursor == null) {
			return null;

		}

		List<String> result = new ArrayList<String>();

		String value = "";
		while (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex("AUTO_TEXT");
			value = cursor.getString(columnIndex);

			result.add(value);

		}
		cursor.close();

		return result;
	}

	/**
	 * Get "Hash" list
	 * 
	 * @throws Exception
	 */
	public List<String> getHashList() throws Exception {

		// 현재 최대 1000개 까지만 입력 되도록한다
		String sql = "select  AUTO_TEXT  from HASH_TOKEN order by AUTO_NO DESC limit 1000 ";

		String[] param = null;

		Cursor cursor = mDb.rawQuery(sql, param);

		if (cursor == null) {
			return null;
		}

		List<String> result = new ArrayList<String>();

		String value = "";
		while (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex("AUTO_TEXT");
			value = cursor.getString(columnIndex);

			result.add(value);

		}
		cursor.close();

		return result;
	}

	/**
	 * Delete One record of @ Keyword
	 * 
	 * @throws Exception
	 */
	public boolean deleteAt(String key) throws Exception {

		// The equality match on the text removes every row holding it, not just one. The deleted
		// count is discarded and true is returned.
		String whereClause = "AUTO_TEXT= ?";

		String[] whereArgs = { key };
		mDb.delete("AT_TOKEN", whereClause, whereArgs);

		return true;
	}

	/**
	 * Delete One record of # Keyword
	 * 
	 * @throws Exception
	 */
	public boolean deleteHash(String key) throws Exception {

		String whereClause = "AUTO_TEXT = ?";

		String[] whereArgs = { key };
		mDb.delete("HASH_TOKEN", whereClause, whereArgs);

		return true;
	}

	/**
	 * Delete @ Keyword All
	 * 
	 * @throws Exception
	 */
	public int deleteAtAll() throws Exception {

		String whereClause = null;
		String[] whereArgs = null;
		// A null where clause deletes every row, and the number of rows removed is returned.
		return mDb.delete("AT_TOKEN", whereClause, whereArgs);
	}

	/**
	 * Delete Old record of @ Keyword
	 * 
	 * @throws Exception
	 */
	public int deleteOldAt() throws Exception {

		// Keeps the 1000 rows with the highest AUTO_NO. The inner query picks those rows, min
		// gives the lowest kept number, and every row below it is deleted. For example, with
		// AUTO_NO 1 to 1200 the minimum is 201, so rows 1 to 200 are removed. With 1000 rows or
		// fewer nothing is removed, and on an empty table min is NULL, so the comparison is never
		// true and nothing is removed.
		StringBuffer sb = new StringBuffer();
		sb.append(" AUTO_NO < ( ");
		sb.append(" \t(select min(AUTO_NO) from ");
		sb.append(" \t(select  AUTO_NO  from AT_TOKEN order by AUTO_NO DESC limit 1000) ");
		sb.append(" ) ) ");

		String whereClause = sb.toString();
		String[] whereArgs = null;
		return mDb.delete("AT_TOKEN", whereClause, whereArgs);
	}

	/**
	 * Delete # Keyword All
	 * 
	 * @throws Exception
	 */
	public int deleteHashAll() throws Exception {

		String whereClause = null;
		String[] whereArgs = null;
		return mDb.delete("HASH_TOKEN", whereClause, whereArgs);
	}

	/**
	 * Delete old record of # Keyword
	 * 
	 * @throws Exception
	 */
	public int deleteOldHash() throws Exception {

		// Same trimming as deleteOldAt, applied to HASH_TOKEN.
		StringBuffer sb = new StringBuffer();
		sb.append(" AUTO_NO < ( ");
		sb.append(" \t(select min(AUTO_NO) from ");
		sb.append(" \t(select  AUTO_NO  from HASH_TOKEN order by AUTO_NO DESC limit 1000) ");
		sb.append(" ) ) ");

		String whereClause = sb.toString();
		String[] whereArgs = null;
		return mDb.delete("HASH_TOKEN", whereClause, whereArgs);
	}

}
