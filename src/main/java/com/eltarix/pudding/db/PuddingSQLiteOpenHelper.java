/*
 * Creates and upgrades the app's SQLite schema: a Test table, T_FILE_UPLOAD, T_PROFILE, and four
 * token tables with a unique index on their text column. onCreate builds everything in a fresh
 * database, while onUpgrade reruns only the token-table helpers and the column-adding helper. Each
 * private helper wraps its statements in one try block. The first statement that fails, such as
 * creating a table that already exists, skips the rest of that helper and is only logged.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltarix.pudding.util.PLog;

//*****************************************************************
// . file : PuddingSQLiteOpenHelper
//*****************************************************************
public class PuddingSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static final PLog Log = new PLog("DB");

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * is opened.
	 */
	protected static final int DATABASE_VERSION = 16;
	protected static final String DATABASE_NAME = "pudding_v1.sqlite";
	
	public PuddingSQLiteOpenHelper(Context context ) {
        super( context, DATABASE_NAME, null, DATABASE_VERSION );  
        Log.d("PuddingSQLiteOpenHelper");
	}

	/**
	 * Runs once, when the database file is first created. The Test table is created outside any
	 * try block, so a failure there leaves onCreate by exception. The ALTER step runs last because
	 * the CREATE for T_FILE_UPLOAD lacks the two enable columns it adds.
	 */
	@Override public void onCreate(SQLiteDatabase db) {
	
		StringBuffer query = new StringBuffer();
		
		Log.d("onCreate start");
		
		query.append( "CREATE TABLE Test  ( " 		)
			 .append( " id   INTEGER PRIMARY KEY" 	)
			 .append( " AUTOINCREMENT"				)
			 .append( " NOT NULL , " 				)
			 .append( " name  VARCHAR(32) " 		)
			 .append( ");" 							);

		db.execSQL(query.toString());

		/* Create */
		createFileUploadTable( db );
		
		createProfileTable( db );

		createAutoCompleteTable( db );
		
		createSearchAutoCompleteTable( db );

		/* ALTER */
		
		alterFileUploadTable( db );

		Log.d("onCreate end");

	}
		
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.d( "oldVersion=>"+ oldVersion+":"+"newVersion=>"+newVersion );
		
		// Every version step takes the same path: the token tables are created again and the two
		// columns added again. Where they already exist, the CREATE or ALTER throws inside the
		// helper and is logged. T_PROFILE and T_FILE_UPLOAD are not recreated here.
		if ( newVersion > oldVersion ){
			
			Log.d( "DB Upgrade" );
			
			createAutoCompleteTable( db );
			alterFileUploadTable( db );
			createSearchAutoCompleteTable( db );
		}
		
		return;
		
	}

	
	/**
	 * Adds two columns declared NOT NULL DEFAULT 0, so existing rows get 0. If TAG_FLICKER_ENABLE
	 * already exists, its ALTER throws and TAG_TUMBLR_ENABLE is not attempted.
	 */
	private void alterFileUploadTable( SQLiteDatabase db ) {
		
		Log.d("createProfileTable");
		
		try {	
			String alterFlickerColumnSql = "ALTER TABLE T_FILE_UPLOAD ADD COLUMN TAG_FLICKER_ENABLE integer NOT NULL DEFAULT 0;";
			db.execSQL( alterFlickerColumnSql );
			
			String alterTumblrColumnSql = "ALTER TABLE T_FILE_UPLOAD ADD COLUMN TAG_TUMBLR_ENABLE integer NOT NULL DEFAULT 0;";
			db.execSQL( alterTumblrColumnSql );
			
		} catch (Exception e) {
			Log.e(e.getMessage(),e);
		}
	}

	/**
	 * IF NOT EXISTS makes this a no-op on a database that already has the table. Most columns are
	 * NOT NULL with no default, so every insert must supply each of them.
	 */
	private void createFileUploadTable( SQLiteDatabase db ) {
		/*
		 * Init Query
		 */
		StringBuffer q = new StringBuffer();
		try{
			q.append("CREATE TABLE IF NOT EXISTS \"T_FILE_UPLOAD\" (");
			q.append("\"FILE_KEY\" long,");
			q.append("\"FILE_NAME\" varchar(50,0),");
			q.append("\"FILE_PATH\" varchar(150,0),");
			q.append("\"FILE_SIZE\" integer NOT NULL DEFAULT 0,");
			q.append("\"UPLOAD_MODE\" integer NOT NULL DEFAULT 0,");
			q.append("\"TAG_CAPTION\" varchar(150,0) NOT NULL,");
			q.append("\"TAG_LOCATION_ID\" varchar(20,0) NOT NULL,");
			q.append("\"TAG_LOCATION_NAME\" varchar(50,0) NOT NULL,");
			q.append("\"TAG_LATITUDE\" double NOT NULL,");
			q.append("\"TAG_LONGITUDE\" double NOT NULL,");
			q.append("\"TAG_MUSIC_TITLE\" varchar(20,0) NOT NULL,");
			q.append("\"TAG_MUSIC_ARTIST\" varchar(20,0) NOT NULL,");
			q.append("\"TAG_EMOTION_ID\" integer NOT NULL,");
			q.append("\"TAG_FILTER_ID\" integer NOT NULL,");
			q.append("\"TAG_FACEBOOK_ENABLE\" integer NOT NULL,");
			q.append("\"TAB_TWITTER_ENABLE\" integer NOT NULL,");
			q.append("\"TAG_SERVER_FILE_CODE\" varchar(10,0) NOT NULL,");
			q.append("\"TAG_SERVER_FILE_NAME\" varchar(50,0) NOT NULL,");
			q.append("PRIMARY KEY(\"FILE_KEY\") ");
			q.append(");");
		 	
		 	db.execSQL( q.toString() );
		} catch (Exception e) {
			Log.e(e.getMessage(),e);
		}
	}

	private void createProfileTable( SQLiteDatabase db ) {
		
		Log.d("createProfileTable");
		
		try {	
			// PROFILE_ID is the primary key, giving one row per id; ProfileDAO fills DATE with
			// Unix seconds.
			String createquery = "CREATE TABLE IF NOT EXISTS \"T_PROFILE\" (\"PROFILE_ID\" long(50,0) PRIMARY KEY ,\"PROFILE_NAME\" varchar(50,0),\"DATE\" datetime);";
			db.execSQL( createquery );
		} catch (Exception e) {
			Log.e(e.getMessage(),e);
		}
	}
	
	/**
	 * Plain CREATE TABLE without IF NOT EXISTS: on a database that already has AT_TOKEN, the first
	 * statement throws and the other three are skipped.
	 */
	private void createAutoCompleteTable( SQLiteDatabase db ) {
		
		try {	
			
			
			db.execSQL( "CREATE TABLE  AT_TOKEN  ( "									+
						" AUTO_NO  integer PRIMARY KEY "								+
						" AUTOINCREMENT " 												+
						" NOT NULL , "													+
						" AUTO_TEXT  VARCHAR(50) NOT NULL"								+
						")"																);		
			// The unique index stops the same AUTO_TEXT from being stored twice in the table.
			db.execSQL( "CREATE UNIQUE INDEX AT_TOKEN_IDX_01 ON AT_TOKEN(AUTO_TEXT) "	);	
			
			db.execSQL( "CREATE TABLE  HASH_TOKEN  ( "									+
						" AUTO_NO  integer PRIMARY KEY "								+
						" AUTOINCREMENT " 												+
						" NOT NULL , "													+
						" AUTO_TEXT  VARCHAR(100) NOT NULL"								+
						")"																);		
			db.execSQL( "CREATE UNIQUE INDEX HASH_TOKEN_IDX_01 ON HASH_TOKEN(AUTO_TEXT) "	);	
			
		} catch (Exception e) {
			Log.e(e.getMessage(),e);
		}
	}
	
	
	
	/**
	 * Same layout as the AT_TOKEN pair, for the TAG_TOKEN and MUSIC_TOKEN tables that
	 * SearchAutoCompleteDAO reads and writes.
	 */
	private void createSearchAutoCompleteTable( SQLiteDatabase db ) {
		
		try {	
			
			
			db.execSQL( "CREATE TABLE  TAG_TOKEN  ( "									+
						" AUTO_NO  integer PRIMARY KEY "								+
						" AUTOINCREMENT " 												+
						" NOT NULL , "													+
						" AUTO_TEXT  VARCHAR(50) NOT NULL"								+
						")"																);		
			db.execSQL( "CREATE UNIQUE INDEX TAG_TOKEN_IDX_01 ON TAG_TOKEN(AUTO_TEXT) "	);	
			
			db.execSQL( "CREATE TABLE  MUSIC_TOKEN  ( "									+
						" AUTO_NO  integer PRIMARY KEY "								+
						" AUTOINCREMENT " 												+
						" NOT NULL , "													+
						" AUTO_TEXT  VARCHAR(100) NOT NULL"								+
						")"																);		
			db.execSQL( "CREATE UNIQUE INDEX MUSIC_TOKEN_IDX_01 ON MUSIC_TOKEN(AUTO_TEXT) "	);	
		} catch (Exception e) {
			Log.e(e.getMessage(),e);
		}
	}
}
