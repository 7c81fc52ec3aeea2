/*
 * Stores, looks up, lists and trims text entries in TAG_TOKEN and MUSIC_TOKEN, two tables of the
 * same shape handled by mirror-image methods. Each row has an AUTOINCREMENT AUTO_NO and a unique
 * AUTO_TEXT, so the highest AUTO_NO is the newest entry. The list methods return the 1000 newest
 * entries, newest first. The trim methods delete everything older than those same 1000, so after a
 * trim the lists show every stored row. The caller supplies and owns the open database handle.
 */
package com.eltarix.pudding.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoCompleteDAO {

	PuddingSQLiteOpenHelper mDbHelper 	= null;
	SQLiteDatabase mDb 					= null;
	Context mContext					= null;

	public SearchAutoCompleteDAO(Context context, SQLiteDatabase db) {
		
		this.mContext 	= context;
		this.mDb 		= db;
	}

		
	/* I N S E R T   d a t a */
	/* ===================================================================== */
	
	public boolean insertTag( String text ) throws Exception {
		
		// Returns true whenever insert does not throw. A text already present hits the unique
		// index, which SQLiteDatabase.insert reports by returning -1 rather than by throwing, so
		// true comes back then as well.
		boolean ret = false;	
		
		ContentValues values = new ContentValues();

		values.put("AUTO_TEXT", text );
		mDb.insert("TAG_TOKEN", null, values );
		ret = true;
			
			
		
		return ret;
	}
	
	
	/**
	 * Same as insertTag, for MUSIC_TOKEN.
	 */
	public boolean insertMusic( String text ) throws Exception {
		
		boolean ret = false;	
		
		ContentValues values = new ContentValues();

		values.put("AUTO_TEXT", text );
		mDb.insert("MUSIC_TOKEN", null, values );
		ret = true;
			
			
		
		return ret;
	}
	
	
	/* S E L E C T   d a t a */
	/* ===================================================================== */

	public String getSelectTag( String name ) throws Exception {
		// Works as an existence check: it returns the stored text, equal to name, when the text
		// exists, and an empty string when it does not. It returns null only when rawQuery yields
		// no cursor.
		String strRet = null;
		String sql = "select  AUTO_TEXT  from TAG_TOKEN where AUTO_TEXT = ?  ";
		String[] selectionArgs = new String[] {name};
		Cursor c = mDb.rawQuery( sql, selectionArgs );
		if ( c == null ) {
			
			strRet = null;
		} else {
			
			strRet = "";
			if (c.moveToNext()) {

				strRet = c.getString(c.getColumnIndex("AUTO_TEXT"));
			}
			c.close();
		}
		return strRet;
	}
	
	/**
	 * Mirror of getSelectTag for MUSIC_TOKEN.
	 */
	public String getSelectMusic( String name ) throws Exception {
		String strRet = null;
		String sql = "select  AUTO_TEXT  from MUSIC_TOKEN where AUTO_TEXT = ?  ";
		String[] selectionArgs = new String[] {name};
		Cursor c = mDb.rawQuery( sql, selectionArgs );
		if ( c == null ) {
			
			strRet = null;
		} else {
			
			strRet = "";
			if (c.moveToNext()) {

				strRet = c.getString(c.getColumnIndex("AUTO_TEXT"));
			}
			c.close();
		}
		return strRet;
	}

	public List<String> getTagList( ) throws Exception {

		// Newest entries first, capped at 1000 rows; an empty table gives an empty list, not null.
		String sql = "select  AUTO_TEXT  from TAG_TOKEN order by AUTO_NO DESC limit 1000 ";
		String[] selectionArgs = null;

		Cursor c = mDb.rawQuery( sql, selectionArgs );
		if ( c == null ) {
			return null;
		} else {
			List<String> ret = new ArrayList<String>();
			String result = "";
			while (c.moveToNext()) {

				result = c.getString(c.getColumnIndex("AUTO_TEXT"));
				ret.add(result);
			}
			c.close();
			return ret;
		}
		
	}
	
	public List<String> getMusicList( ) throws Exception {

		String sql = "select  AUTO_TEXT  from MUSIC_TOKEN order by AUTO_NO DESC limit 1000 ";
		String[] selectionArgs = null;

		Cursor c = mDb.rawQuery( sql, selectionArgs );
		if ( c == null ) {
			return null;
		} else {
			List<String> ret = new ArrayList<String>();
			String result = "";
			while (c.moveToNext()) {

				result = c.getString(c.getColumnIndex("AUTO_TEXT"));
				ret.add(result);
			}
			c.close();
			return ret;
		}
		
	}
	
	
	/* D E L E T E */
	/* ===================================================================== */
	
	public boolean deleteTag( String name ) throws Exception {
		
		// Returns true even when no row matched, because the delete count is not used.
		boolean ret = false;
		String whereClause = "AUTO_TEXT= ?";
		String[] whereArgs = new String[] {name};
		mDb.delete( "TAG_TOKEN", whereClause, whereArgs );
		ret = true;
		
		return ret;
	}
	
	public boolean deleteMusic( String name ) throws Exception {
		
		boolean ret = false;
		String whereClause = "AUTO_TEXT = ?";
		String[] whereArgs = new String[] {name};
		mDb.delete( "MUSIC_TOKEN", whereClause, whereArgs );
		ret = true;
		
		return ret;
	}
	
	
	/**
	 * A null where clause removes every row; the return value is the number of rows deleted.
	 */
	public int deleteTagAll( ) throws Exception {
		
		int resultCount = 0;
		
		String whereClause = null;
		String[] whereArgs = null;

		resultCount = mDb.delete( "TAG_TOKEN", whereClause, whereArgs );
			
		return resultCount;
	}
	
	/**
	 * Keeps the 1000 highest AUTO_NO values and deletes the rest. With AUTO_NO 1 to 1500, the
	 * inner query yields 1500 down to 501, its minimum is 501, and rows 1 to 500 are removed. With
	 * 1000 rows or fewer nothing matches. On an empty table min gives NULL, so the comparison
	 * removes nothing.
	 */
	public int deleteOldTag( ) throws Exception {
		
		int resultCount = 0;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append( " AUTO_NO < ( " );
		sb.append( " \t(select min(AUTO_NO) from " );
		sb.append( " \t(select  AUTO_NO  from TAG_TOKEN order by AUTO_NO DESC limit 1000) " );
		sb.append( " ) ) " );
		
		String whereClause = sb.toString();
		String[] whereArgs = null;

		resultCount = mDb.delete( "TAG_TOKEN", whereClause, whereArgs );
			
		return resultCount;
	}
	
	
	/**
	 * Same as deleteTagAll, for MUSIC_TOKEN.
	 */
	public int deleteMusicAll( ) throws Exception {
		
		int resultCount = 0;
		
		String whereClause = null;
		String[] whereArgs = null;

		resultCount = mDb.delete( "MUSIC_TOKEN", whereClause, whereArgs );
			
		return resultCount;
	}
	
	/**
	 * Same trim as deleteOldTag, applied to MUSIC_TOKEN with the same 1000-row cap as
	 * getMusicList.
	 */
	public int deleteOldMusic( ) throws Exception {
		
		int resultCount = 0;
		
		StringBuffer sb = new StringBuffer();
		
		sb.append( " AUTO_NO < ( " );
		sb.append( " \t(select min(AUTO_NO) from " );
		sb.append( " \t(select  AUTO_NO  from MUSIC_TOKEN order by AUTO_NO DESC limit 1000) " );
		sb.append( " ) ) " );
		
		String whereClause = sb.toString();
		String[] whereArgs = null;

		resultCount = mDb.delete( "MUSIC_TOKEN", whereClause, whereArgs );
			
		return resultCount;
	}
	/* ===================================================================== */
	
}
