/*
 * Reads and writes rows of the T_PROFILE table, which maps a numeric profile id to a name and a
 * DATE stamp, through a SQLiteDatabase handed in by the caller. Each method builds its SQL, runs
 * it, reads the first row or loops over all rows, and closes its cursor before returning. Inserts
 * and updates stamp DATE with the current Unix time in seconds. The lookup, oldest-first list and
 * date-based delete read that stamp back as a long. No method here opens or closes the connection,
 * so the caller owns the handle and its lifetime.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;

//*****************************************************************
// .   file : ProfileDAO
//*****************************************************************
public class ProfileDAO {
	
	private static final PLog Log = new PLog("DB");
	
	/**
	 * Connection supplied by the constructor and used by every query; it must stay open for as
	 * long as this object is used.
	 */
	SQLiteDatabase mDb 			= null;
	Context mContext			= null;
	
    public ProfileDAO( Context context,SQLiteDatabase db ){
    	this.mDb 		= db;
    	this.mContext 	= context;
	}
    
    /**
     * Returns true when a row with this id exists; PROFILE_ID is the primary key, so the count is
     * 0 or 1.
     */
    public boolean isUserId( long uid){
    	Log.d("isUserId:" + uid );
     	String query = "SELECT PROFILE_ID FROM T_PROFILE WHERE PROFILE_ID = %d";
 		String cmd = String.format( query,uid );
 		
 		Cursor rs = mDb.rawQuery(cmd, null);
 		rs.moveToFirst();
 		int cnt = rs.getCount();
 		rs.close();
 		
 		Log.d("isUserId-cnt:" + cnt );
 		if( cnt == 0 ){
 			return false;
 		}
 		return true;
    }
    
    /**
     * Returns the id stored for an exact name as a decimal string, or an empty string when nothing
     * matches; if several rows share the name, only the first is read. String.valueOf turns a null
     * name into the text "null", so that text is what gets searched for.
     */
    public String SelectUserId( String name ){
    	String rtn = "";
     	String query = "SELECT PROFILE_ID FROM T_PROFILE WHERE PROFILE_NAME = ?";
 		Log.d("SelectUserId-query:" + query );
 		Cursor rs = mDb.rawQuery(query, new String[] { String.valueOf(name) });
 		rs.moveToFirst();
 		int cnt = rs.getCount();
 		if( cnt != 0 ){
 			rtn = String.valueOf( rs.getLong( 0 ) );
 		}
 		
 		Log.d("SelectUserId-rtn:" + rtn );
 		rs.close();
 		
 		return rtn;
    }
    /**
     * Returns the DATE of the given id read as a long, e.g. "1700000000" for a row stamped at that
     * second, or an empty string when the id is absent.
     */
    public String SelectIdDate( long uid ){
    	String rtn = "";
     	String query = "SELECT DATE FROM T_PROFILE WHERE PROFILE_ID = '%d'";
 		String cmd = String.format( query,uid );
 		Log.d("SelectIdDate-query:" + cmd );
 		Cursor rs = mDb.rawQuery(cmd, null);
 		rs.moveToFirst();
 		int cnt = rs.getCount();
 		if( cnt != 0 ){
 			rtn = String.valueOf( rs.getLong( 0 ) );
 		}
 		
 		Log.d("SelectIdDate-rtn:" + rtn );
 		rs.close();
 		
 		return rtn;
    }
    
/**
 * count(*) without GROUP BY yields exactly one row, so the result is the number of profiles, and 0
 * for an empty table.
 */
public int SelectIdCount(){
    	int rtn = 0;
     	String query = "SELECT count(*) as cnt FROM T_PROFILE";
 		String cmd = String.format( query );
 		Log.d("SelectIdCount()-query:" + cmd );
 		Cursor rs = mDb.rawQuery(cmd, null);
 		rs.moveToFirst();
 		int cnt = rs.getCount();
 		if( cnt != 0 ){
 			rtn = rs.getInt(0);
 		}
 		
 		Log.d("SelectIdCount()-rtn:" + rtn );
 		rs.close();
 		
 		return rtn;
    }
/**
 * Returns up to 100 ids ordered oldest DATE first, or null if rawQuery gives no cursor.
 */
public ArrayList<Long> SelectOldId(){
	ArrayList<Long> idlist =  new ArrayList<Long>();
 	String query = "SELECT PROFILE_ID FROM T_PROFILE ORDER BY DATE ASC LIMIT 100";
	String cmd = String.format( query );
	Log.d("SelectOldId-query:" + cmd );
	Cursor cursor = mDb.rawQuery(cmd, null);
	if( cursor == null ){
		return null;
	}else{
		int cnt = cursor.getCount();
		if( cnt != 0 ){
			// A fresh cursor sits before the first row, so moveToNext visits every row starting
			// with the first.
			while (cursor.moveToNext()){
				idlist.add( cursor.getLong(cursor.getColumnIndex("PROFILE_ID")) );
            }
		}
		
		Log.d("SelectOldId-rtn:" + idlist );
		cursor.close();

		return idlist;
	}	

}
    
    /**
     * Returns the stored name for the id, or an empty string when there is no row; the DATE in the
     * second column is only logged. ProfileDBService.addUserId uses the empty string to choose
     * insert over update.
     */
    public String SelectUserName( long uid) throws Exception{
    	
    	String rtn = "";
     	String query = "SELECT PROFILE_NAME,DATE FROM T_PROFILE WHERE PROFILE_ID = %d";
 		String cmd = String.format( query,uid);
 		Cursor rs = mDb.rawQuery(cmd, null);
 		rs.moveToFirst();
 		int cnt = rs.getCount();
 		
 		Log.d("SelectUserName-cnt-query:" + cnt+":" + cmd );
 		if( cnt != 0 ){
 			Log.d("DATE:"+ rs.getString(1) );
 			rtn = rs.getString(0);
 		}
 		
 		Log.d("SelectUserName-rtn:" + rtn );
 		rs.close();
 		
 		return rtn;
    }
    
    public boolean InsertUserInfo( long userid , String username ) throws Exception{
    	
    	Log.d("InsertUserInfo-userid:" + userid+ "-name:" +username);
    	String query = "INSERT INTO \"T_PROFILE\" (" +
    					" \t\"PROFILE_ID\", " +
    					" \t\"PROFILE_NAME\", " +
    					" \t\"DATE\"" +
    					" )"+
    					" values (%d,?,strftime('%s','now')) ";

 		// "%s" is passed through so strftime keeps its own format specifier
 		String cmd = String.format( query,userid,"%s" );
 		// The name goes in as a bound argument, so quotes in it need no escaping; inserting an id
 		// that already exists fails on the primary key, and the SQLException propagates.
 		mDb.execSQL(cmd, new Object[] { String.valueOf(username) });
 	return true;	
    }
    public boolean UpdateUserInfo( long userid , String username ) throws Exception{
    	
    	Log.d("UpdateUserInfo-userid:" + userid+ "-name:" +username);
    	String query = "UPDATE \"T_PROFILE\" " +
 					   "SET " +
 					   " \t\"PROFILE_NAME\" = ?, " +
 					   " \t\"DATE\" = strftime('%s','now') " +
 					   " WHERE " +
 					   " \t\"PROFILE_ID\" = %d";
 		// Arguments follow the order in which the specifiers appear, "%s" first for strftime and
 		// then the id for %d; for id 7 the WHERE becomes PROFILE_ID = 7. Passing them the other
 		// way round throws IllegalFormatConversionException.
 		String cmd = String.format( query,"%s",userid );
 		mDb.execSQL(cmd, new Object[] { String.valueOf(username) });
 		return true;	
    }
    
    /**
     * Uses the DATE of the given id as a cutoff and deletes every row stamped strictly earlier;
     * the given row and any row with the same stamp remain. With stamps 900, 1000 and 1100 and the
     * id at 1000, only the 900 row goes. Returns false, deleting nothing, when the id is absent.
     */
    public boolean DeleteIdlist( long uid) throws Exception{
    	boolean isSuccess = false;
    	
     	String query = "SELECT DATE FROM T_PROFILE WHERE PROFILE_ID = %d";
 		String cmd = String.format( query,uid);
 		Cursor rs = mDb.rawQuery(cmd, null);
 		rs.moveToFirst();
 		int cnt = rs.getCount();
 		
 		Log.d("DeleteIdlist-cnt-query:" + cnt+":" + cmd );
 		if( cnt != 0 ){
 			long date = rs.getLong(0);
 	 		// The cursor is closed before the delete runs, and the else branch closes it too.
 	 		rs.close();
 	 		String delquery = "DELETE FROM T_PROFILE WHERE DATE < %d";
 	 		Log.d("DeleteIdlist-del-query:" + cnt+":" + delquery );
 			cmd = String.format( delquery,date);
 			
 			mDb.execSQL(cmd);
 			isSuccess = true;
 			Log.d("DeleteIdlist:" + isSuccess );
 		} else {
 			rs.close();
 		}
 		 	
 		return isSuccess;
    }
    /**
     * Removes the row for one id; a failing statement is printed and swallowed, so callers never
     * see the error.
     */
    public void DeleteProfileData(long userid){
		Log.d("DeleteUserData:"+userid);
		
    	String query = "DELETE FROM T_PROFILE " +
    						" WHERE " +			
    						" PROFILE_ID = %d ";
	
		String cmd = String.format( query,userid);
		try {
			mDb.execSQL(cmd);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	  
	}
    /**
     * Deletes every profile row, with the same print-and-swallow handling of failures.
     */
    public void ClearProfileData(){
		Log.d("ClearProfileData:");
		
    	String query = "DELETE FROM T_PROFILE ";
					
		try {
			mDb.execSQL(query);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	  
	}
}

//-----------------------------------------------------------------
// end of ProfileDAO
//-----------------------------------------------------------------
