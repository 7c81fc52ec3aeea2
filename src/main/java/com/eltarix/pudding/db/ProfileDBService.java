/*
 * Wraps ProfileDAO so each profile operation runs on its own short-lived connection. open() builds
 * a PuddingSQLiteOpenHelper and a writable database, and a new DAO is made on that handle. The
 * call runs, and close() in a finally block releases the connection. Errors are logged and
 * rethrown, except in the static ClearProfileData, which only logs them. clear() is the one
 * instance operation that does not open by itself, so open() must come first.
 */
package com.eltarix.pudding.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;

//*****************************************************************
// .   file : ProfileDBService
//*****************************************************************
public class ProfileDBService {
	
	private static final PLog Log = new PLog("DB");
	
	PuddingSQLiteOpenHelper mDbHelper 	= null;
	SQLiteDatabase mDb 					= null;
	Context mContext					= null;
	
	ProfileDAO mProfileDAO 				= null;
	
    public ProfileDBService( Context ctx ){
    	
    	this.mContext = ctx;
	}

    /**
     * Each call creates a new helper, so the previous one should be closed first; after close()
     * the mDb field still holds the now-closed database.
     */
    public void open() throws SQLException  {
    	mDbHelper = new PuddingSQLiteOpenHelper( mContext );
    	mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Does nothing to the database when open() never ran, because the helper is checked for null;
     * the DAO reference is dropped either way.
     */
    public void close() throws SQLException {
    	mProfileDAO = null;
        if( mDbHelper != null ){
        	mDbHelper.close();	
        }
    }

    public void clear()throws Exception{
    	try{
    		mProfileDAO = new ProfileDAO( mContext,mDb );
    		mProfileDAO.ClearProfileData();
    	}catch(Exception ex){
    		Log.e(ex.getMessage(),ex);
    		throw ex;
    	}
    }
    /**
     * Inserts the profile when no name is stored for the id, updates it when the stored name
     * differs, and returns false without writing when it is the same. With "amy" stored, passing
     * "bob" updates and returns true. username must be non-null once a row exists, or equals
     * throws.
     */
    public boolean addUserId( long userid , String username ) throws Exception{
    	
    	try{
    		this.open();
    		
	    	mProfileDAO = new ProfileDAO( mContext,mDb );
	    	
	    	String qusername = mProfileDAO.SelectUserName( userid );
	    	Log.d("qusername:" + qusername);
	    	
	    	if( qusername == null || "".equals(qusername) ){
	    		
	    		return mProfileDAO.InsertUserInfo( userid,username );
	    	}else{
	    		
	    		if(! username.equals(qusername) ) {
	    			return mProfileDAO.UpdateUserInfo( userid,username );
	    		}else{
	    			return false;
	    		}
	    		
	    	}
	    	
	    	
    	} catch (Exception ex) {
    		Log.e(ex.getMessage(),ex);
    		ex.printStackTrace();
    		throw ex;
    	} finally {
    		this.close();	
    	}

    }
    
    /**
     * Returns the id for the name as a string, or an empty string when none matches.
     */
    public String getUserId( String name ) throws Exception{
    	try{
    		this.open();
    		
	    	mProfileDAO = new ProfileDAO( mContext,mDb );
	    	
	    	return mProfileDAO.SelectUserId( name );
	    	
    	} catch (Exception ex) {
    		Log.e(ex.getMessage(),ex);
    		throw ex;
    	} finally {
    		this.close();	
    	}
    }
    /**
     * Deletes profiles stamped earlier than the given id's DATE; false when the id is unknown.
     */
    public boolean delIdlist( long id ) throws Exception{
    	try{
    		this.open();
    		
	    	mProfileDAO = new ProfileDAO( mContext,mDb );
	    	
	    	return mProfileDAO.DeleteIdlist( id );
	    	
    	} catch (Exception ex) {
    		Log.e(ex.getMessage(),ex);
    		throw ex;
    	} finally {
    		this.close();	
    	}
    }
    
    public int getIdCount() throws Exception{
    	try{
    		this.open();
    		
	    	mProfileDAO = new ProfileDAO( mContext,mDb );
	    	
	    	return mProfileDAO.SelectIdCount();
	    	
    	} catch (Exception ex) {
    		Log.e(ex.getMessage(),ex);
    		throw ex;
    	} finally {
    		this.close();	
    	}
    }
    
public ArrayList<Long>  getOldId() throws Exception{
    	try{
    		this.open();
    		
	    	mProfileDAO = new ProfileDAO( mContext,mDb );
	    	
	    	return mProfileDAO.SelectOldId();
	    	
    	} catch (Exception ex) {
    		Log.e(ex.getMessage(),ex);
    		throw ex;
    	} finally {
    		this.close();	
    	}
    }

/**
 * Opens, clears and closes its own instance; any failure is logged and not passed on to the
 * caller.
 */
public static void ClearProfileData(Context mContext){
	ProfileDBService pds = new ProfileDBService(mContext);
	try{
		pds.open();
		pds.clear();
	} catch (Exception ex) {
		Log.e(ex.getMessage(),ex);
	} finally {
		pds.close();	
	}
}
}

//-----------------------------------------------------------------
// end of ProfileDBService
//-----------------------------------------------------------------
