/*
 * Runs autocomplete list loads and inserts on worker threads and reports each result to the
 * Handler given at construction. Every public method builds an AutoCompleteThread with an action
 * code and starts it on a new Thread. run() branches on that code: it either hands a
 * caller-supplied list straight back or calls SearchAutoCompleteService. It then posts a Message
 * whose what is the action code and whose obj is a List of strings. Any Throwable is logged and no
 * message is posted.
 */
package com.eltarix.pudding.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.db.SearchAutoCompleteService;
import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAutoCompleteController 
{
	private static final PLog Log = new PLog("AutoCompleteController");
	
	Handler mHandler = null;
	Context mContext = null;
	/**
	 * Action codes double as Message.what values, so the receiving handler can tell which
	 * operation finished.
	 */
	public final static int LOAD_AT_LIST_ACTION = 1;
	public final static int INSERT_AT_ACTION = 2;
	public final static int INSERT_HASH_ACTION = 3;
	public final static int LOAD_HASH_LIST_ACTION = 4;
	
	/**
	 * Sent in arg1 of load messages: BASIC means the list was read from the database, CURRENT
	 * means the caller's own list was echoed back.
	 */
	public final static int LOAD_BASIC_LIST_TYPE = 1;
	public final static int LOAD_CURRENT_LIST_TYPE = 2;
	
	
	public SearchAutoCompleteController(Context context, Handler hdr)
	{
		mContext = context;
		mHandler = hdr;
	}
	
	/**
	 * Does not touch the database: the given list is posted as a LOAD_AT_LIST_ACTION message with
	 * arg1 LOAD_CURRENT_LIST_TYPE, and a null list is posted as null.
	 */
	public void loadTagList(List<String> autoList)
	{
		Log.d("auto", "loadTagList");
		AutoCompleteThread thread = new AutoCompleteThread(LOAD_AT_LIST_ACTION, autoList, LOAD_CURRENT_LIST_TYPE);
		new Thread(thread).start();
	}
	
	/**
	 * The one-argument constructor leaves the list type at LOAD_BASIC_LIST_TYPE, so run() reads
	 * the stored tag list from SearchAutoCompleteService.
	 */
	public void loadTagList()
	{
		Log.d("auto", "loadTagList");
		AutoCompleteThread thread = new AutoCompleteThread(LOAD_AT_LIST_ACTION);
		new Thread(thread).start();
	}
	
	/**
	 * Same pass-through as loadTagList(List), but the message carries LOAD_HASH_LIST_ACTION.
	 */
	public void loadMusicList(List<String> autoList)
	{
		Log.d("auto", "loadTagList");
		AutoCompleteThread thread = new AutoCompleteThread(LOAD_HASH_LIST_ACTION, autoList, LOAD_CURRENT_LIST_TYPE);
		new Thread(thread).start();
	}
	
	public void loadMusicList()
	{
		Log.d("auto", "loadTagList");
		AutoCompleteThread thread = new AutoCompleteThread(LOAD_HASH_LIST_ACTION);
		new Thread(thread).start();
	}
	
	/**
	 * The worker deletes and then inserts tagname, and posts a one-element list holding just that
	 * name under INSERT_AT_ACTION.
	 */
	public void insertTag(String tagname, boolean overwriteDB)
	{
		AutoCompleteThread thread = new AutoCompleteThread(INSERT_AT_ACTION, tagname, overwriteDB);
		new Thread(thread).start();
	}
	
	public void insertMusic(String tagname, boolean overwriteDB)
	{
		AutoCompleteThread thread = new AutoCompleteThread(INSERT_HASH_ACTION, tagname, overwriteDB);
		new Thread(thread).start();
	}
	
	
	private class AutoCompleteThread implements Runnable
	{
		public final static int AUTO_AT_TOKEN = 1;
		public final static int AUTO_HASH_TOKEN = 2;
		
		/**
		 * Defaults apply to whichever fields the chosen constructor leaves unset, so a
		 * one-argument instance loads from the database.
		 */
		int mActionType = LOAD_AT_LIST_ACTION;
		String mData = "";
		boolean mIsSave = false;
		List<String> mAutoList = null;
		int mLoadListType = LOAD_BASIC_LIST_TYPE;
		
		public AutoCompleteThread(int actionType) {
			mActionType = actionType;
		}
		
		public AutoCompleteThread(int actionType, String d, boolean saveDB) {
			mActionType = actionType;
			mData = d;
			mIsSave = saveDB;
		}
		
		public AutoCompleteThread(int actionType, List<String> aList, int listType) {
			mActionType = actionType;
			mAutoList = aList;
			mLoadListType = listType;
		}
		
		/**
		 * Each branch wraps its work in a try that catches Throwable, so a database or handler
		 * failure is logged and ends the thread without any message.
		 */
		public void run() {
			if(mActionType == LOAD_AT_LIST_ACTION) {
				try
				{
					List<String> list;
					if(mLoadListType == LOAD_CURRENT_LIST_TYPE) {
						list = mAutoList;
					}
					else {
						Log.d("auto", "load at db");
						SearchAutoCompleteService svc = new SearchAutoCompleteService(mContext);
						list = svc.getTagList();
					}
					
					// obtainMessage takes a pooled Message targeted at mHandler, and sendMessage
					// queues it for the handler's thread, so the list is consumed there rather
					// than on this worker.
					Message msg = mHandler.obtainMessage();
					msg.what = LOAD_AT_LIST_ACTION;
					msg.obj = list;
					msg.arg1 = mLoadListType;
					
					mHandler.sendMessage(msg);
					
				}
				catch (Throwable e) {
					Log.e("pudding.to.err",e.getMessage(), e);
				}
			}
			else if(mActionType == LOAD_HASH_LIST_ACTION) {
				try
				{
					List<String> list;
					if(mLoadListType == LOAD_CURRENT_LIST_TYPE) {
						list = mAutoList;
					}
					else {
						Log.d("auto", "load hash db");
						SearchAutoCompleteService svc = new SearchAutoCompleteService(mContext);
						list = svc.getMusicList();
					}
					
					Message msg = mHandler.obtainMessage();
					msg.what = LOAD_HASH_LIST_ACTION;
					msg.obj = list;
					msg.arg1 = mLoadListType;
					
					mHandler.sendMessage(msg);
					
				}
				catch (Throwable e) {
					Log.e("pudding.to.err",e.getMessage(), e);
				}
			}
			else if(mActionType == INSERT_AT_ACTION) {
				try
				{
					SearchAutoCompleteService svc = new SearchAutoCompleteService(mContext);
					// The delete runs first, so any entry deleteTag removes for this name is gone
					// before insertTag adds it again.
					svc.deleteTag(mData);
					svc.insertTag(mData);
					
					// The single name is wrapped in a list so insert and load messages share the
					// same List<String> obj shape.
					List<String> list = new ArrayList<String>();
					list.add(mData);
					
					Message msg = mHandler.obtainMessage();
					msg.what = INSERT_AT_ACTION;
					msg.obj = list;
					
					mHandler.sendMessage(msg);
					
				}
				catch (Throwable e) {
					Log.e("pudding.to.err",e.getMessage(), e);
				}
			}
			else if(mActionType == INSERT_HASH_ACTION) {
				try
				{
					SearchAutoCompleteService svc = new SearchAutoCompleteService(mContext);
					svc.deleteMusic(mData);
					svc.insertMusic(mData);
					
					List<String> list = new ArrayList<String>();
					list.add(mData);
					
					Message msg = mHandler.obtainMessage();
					msg.what = INSERT_HASH_ACTION;
					msg.obj = list;
					
					mHandler.sendMessage(msg);
					
				}
				catch (Throwable e) {
					Log.e("pudding.to.err",e.getMessage(), e);
				}
			}	
		}
		
		private List<String> getAutoCompleteToken(String msg, int tokenType)
		{
			Pattern p;
			p = Pattern.compile("(@[\\w]+)");
			if(tokenType == AUTO_AT_TOKEN) {
				p = Pattern.compile("(@[\\w]+)");
			}
			else if(tokenType == AUTO_HASH_TOKEN) {
				p = Pattern.compile("(#[\\w]+)");
			}
			else {
				return null;
			}
			
			Matcher m = p.matcher(msg);
			List<String> tagList = null;
			// Since \w+ needs at least one word character, every match is two or more characters
			// long, so the length check always strips the leading marker.
			while (m.find()) {
				if(tagList == null) {
					tagList = new ArrayList<String>();
				}
				int start = m.start();
				int end = m.end();
				String txt = msg.substring(start, end);
				if(txt != null && txt.length()>1) {
					txt = txt.substring(1);
				}
				tagList.add(txt);
			}
			
			// drop consecutive duplicate tokens
			List<String> rList = null;
			if(tagList != null && tagList.size()>0) {
				String dupeCheck = "";
				rList = new ArrayList<String>();
				// Only a token equal to the one just kept is skipped, so repeats that are not next
				// to each other survive.
				for(int i=0; i< tagList.size(); i++) {
					String token = tagList.get(i);
					
					if(!token.equals(dupeCheck)) {
						rList.add(token);
						dupeCheck = token;
					}
				}
			}
			
			return rList;
		}
	}
}
