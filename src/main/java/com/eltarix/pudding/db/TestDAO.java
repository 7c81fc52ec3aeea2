/*
 * Runs insert, select, update and delete statements against the Test table, mapping rows to
 * TestItem through the id and name columns. The database is handed in by the caller, who also owns
 * opening and closing it.
 */
package com.eltarix.pudding.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltarix.pudding.data.TestItem;

import java.util.ArrayList;
import java.util.List;

public class TestDAO {

	PuddingSQLiteOpenHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;

	public TestDAO(Context context, SQLiteDatabase db) {
		this.mContext = context;
		this.mDb = db;
	}

	/**
	 * Only the name is written. SQLiteDatabase.insert reports failure by returning -1 rather than
	 * throwing, and that value is ignored, so this method returns true regardless.
	 */
	public boolean insertTest(TestItem item) throws Exception {
		ContentValues values = new ContentValues();

		values.put("name", item.getName());

		// 인서트문 실행
		mDb.insert("Test", null, values);

		return true;
	}

	public TestItem getSelectTest(int id) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("select");
		sql.append("  * ");
		sql.append(" from Test where");
		sql.append(" id = ? ");
		sql.append(" ");

		// The id is bound as text through the ? placeholder, e.g. id 7 becomes the argument "7".
		String[] strWhereArgs ={""+id };

		Cursor c = mDb.rawQuery(sql.toString(), strWhereArgs);

		TestItem tagItem = null;

		if (c == null) {
			return null;
		} else {
			// Only the first matching row is read; with no match the method returns null.
			if (c.moveToNext()) {
				tagItem = new TestItem();

				tagItem.setId(c.getInt(c.getColumnIndex("id")));
				tagItem.setName(c.getString(c.getColumnIndex("name")));

			}
			c.close();
		}
			return tagItem;
	}

	public List<TestItem> getListTest() throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("select");
		sql.append("  * ");
		sql.append(" from Test");
		sql.append(" ");

		String[] strWhereArgs =null;

		Cursor c = mDb.rawQuery(sql.toString(), strWhereArgs);

		List<TestItem> TagItemList = null;

		if (c == null) {
			return null;
		} else {
			// The list is created before any row is read, so a table with no rows yields an empty
			// list rather than null.
			TagItemList = new ArrayList<TestItem>();
			while (c.moveToNext()) {
				TestItem tagItem = new TestItem();

				tagItem.setId(c.getInt(c.getColumnIndex("id")));
				tagItem.setName(c.getString(c.getColumnIndex("name")));

				TagItemList.add(tagItem);
			}
			c.close();
		}
			return TagItemList;

	}

	/**
	 * Rows are matched on the item's id and only name is changed. True is returned even if no row
	 * had that id.
	 */
	public boolean updateTest(TestItem tagitem) throws Exception {
		ContentValues values = new ContentValues();
		values.put("name", tagitem.getName());
		String where = "id= ?";
		String[] whereArgs ={""+tagitem.getId() };

		// 업데이트문 실행
		mDb.update("Test", values, where, whereArgs);

		return true;
	}

	public boolean deleteTest(int id) throws Exception {

		String where = "id= ?";
		String[] whereArgs ={""+id };

		// 딜리트문 실행
		mDb.delete("Test", where, whereArgs);

		return true;
	}



}
