/*
 * Extracts @mentions and #hashtags from text and loads saved ones, with each request running on a
 * new worker thread that posts its result to the Handler given at construction. The public methods
 * only build an AutoCompleteThread with an action code and start it. run() branches on that code,
 * reads or writes through AutoCompleteService, and sends a Message whose what is the action, obj
 * the token list and, for loads, arg1 the list type. Results arrive asynchronously, in no set
 * order when calls overlap.
 */
package com.eltarix.pudding.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoCompleteController {
	private static final PLog	Log		= new PLog(AutoCompleteController.class.getSimpleName());

	/**
	 * Action codes double as the Message.what values sent back to the handler, so the receiver
	 * switches on these same constants.
	 */
	public static final int		LOAD_AT_LIST_ACTION		= 1;
	public static final int		INSERT_AT_ACTION		= 2;
	public static final int		INSERT_HASH_ACTION		= 3;
	public static final int		LOAD_HASH_LIST_ACTION	= 4;

	/**
	 * Sent as arg1 with load results: BASIC means the list was read from the database, CURRENT
	 * means the caller's own list was handed back.
	 */
	public static final int		LOAD_BASIC_LIST_TYPE	= 1;
	public static final int		LOAD_CURRENT_LIST_TYPE	= 2;

	Handler						mHandler				= null;
	/**
	 * Used only to construct AutoCompleteService on the worker thread.
	 */
	Context						mContext				= null;

	public AutoCompleteController(Context context, Handler handler) {
		this.mContext = context;
		mHandler = handler;
	}

	/**
	 * Hands the given list straight back through the handler without touching the database, tagged
	 * with LOAD_CURRENT_LIST_TYPE.
	 */
	public void loadAtList(List<String> autoList) {
		Log.d("auto", "loadAtList");
		AutoCompleteThread thread = new AutoCompleteThread(LOAD_AT_LIST_ACTION, autoList, LOAD_CURRENT_LIST_TYPE);
		new Thread(thread).start();
	}

	/**
	 * The one-argument constructor leaves the list type at LOAD_BASIC_LIST_TYPE, so run() reads
	 * the saved list from the database.
	 */
	public void loadAtList() {
		Log.d("auto", "loadAtList");
		AutoCompleteThread thread = new AutoCompleteThread(LOAD_AT_LIST_ACTION);
		new Thread(thread).start();
	}

	public void loadHashList(List<String> autoList) {
		Log.d("auto", "loadAtList");
		AutoCompleteThread thread = new AutoCompleteThread(LOAD_HASH_LIST_ACTION, autoList, LOAD_CURRENT_LIST_TYPE);
		new Thread(thread).start();
	}

	public void loadHashList() {
		Log.d("auto", "loadAtList");
		AutoCompleteThread thread = new AutoCompleteThread(LOAD_HASH_LIST_ACTION);
		new Thread(thread).start();
	}

	public void insertAt(String str, boolean isSave) {
		AutoCompleteThread thread = new AutoCompleteThread(INSERT_AT_ACTION, str, isSave);
		new Thread(thread).start();
	}

	public void insertHash(String str, boolean isSave) {
		AutoCompleteThread thread = new AutoCompleteThread(INSERT_HASH_ACTION, str, isSave);
		new Thread(thread).start();
	}

	private class AutoCompleteThread implements Runnable {
		public static final int	AUTO_AT_TOKEN		= 1;
		public static final int	AUTO_HASH_TOKEN		= 2;
		/**
		 * These defaults cover whichever constructor is used: mData and mAutoList are read only by
		 * the actions whose constructor sets them.
		 */
		int						mActionType			= 1;
		String					mData				= "";
		boolean					mIsSave				= false;
		List<String>			mAutoList			= null;
		int						mLoadListType		= LOAD_BASIC_LIST_TYPE;

		public AutoCompleteThread(int actionType) {
			mActionType = actionType;
		}

		public AutoCompleteThread(int actionType, String str, boolean isSave) {
			mActionType = actionType;
			mData = str;
			mIsSave = isSave;
		}

		public AutoCompleteThread(int actionType, List<String> autoList, int loadListType) {
			mActionType = actionType;
			mAutoList = autoList;
			mLoadListType = loadListType;
		}

		@Override
		public void run() {
			// Any Throwable in a branch is logged and swallowed, so the handler receives no
			// message at all for a failed request.
			if (mActionType == LOAD_AT_LIST_ACTION) {
				try {
					List<String> list = null;

					if (mLoadListType == LOAD_CURRENT_LIST_TYPE) {
						list = mAutoList;
					} else {
						Log.d("auto", "load at db");
						AutoCompleteService autoCompleteService = new AutoCompleteService(mContext);
						list = autoCompleteService.getAtList();
					}

					Message msg = mHandler.obtainMessage();
					msg.what = LOAD_AT_LIST_ACTION;
					msg.obj = list;
					msg.arg1 = mLoadListType;
					mHandler.sendMessage(msg);
				} catch (Throwable e) {
					Log.e("pudding.to.err", e.getMessage(), e);
				}
			} else if (mActionType == LOAD_HASH_LIST_ACTION) {
				try {
					List<String> list = null;

					if (mLoadListType == LOAD_CURRENT_LIST_TYPE) {
						list = mAutoList;
					} else {
						Log.d("auto", "load hash db");
						AutoCompleteService autoCompleteService = new AutoCompleteService(mContext);
						list = autoCompleteService.getHashList();
					}

					Message msg = mHandler.obtainMessage();
					msg.what = LOAD_HASH_LIST_ACTION;
					msg.obj = list;
					msg.arg1 = mLoadListType;
					mHandler.sendMessage(msg);
				} catch (Throwable e) {
					Log.e("pudding.to.err", e.getMessage(), e);
				}
			} else if (mActionType == INSERT_AT_ACTION) {
				try {
					AutoCompleteService autoCompleteService = new AutoCompleteService(mContext);
					List<String> list = getAutoCompleteToken(mData, AUTO_AT_TOKEN);

					// When str holds no @token the list is null, nothing is saved, and a message
					// with a null obj is still sent.
					if (mIsSave && list != null && list.size() > 0) {
						for (String s : list) {
							autoCompleteService.deleteAt(s);
							autoCompleteService.insertAt(s);
						}
					}

					Message msg = mHandler.obtainMessage();
					msg.what = INSERT_AT_ACTION;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (Throwable e) {
					Log.e("pudding.to.err", e.getMessage(), e);
				}
			} else if (mActionType == INSERT_HASH_ACTION) {
				try {
					AutoCompleteService autoCompleteService = new AutoCompleteService(mContext);
					List<String> list = getAutoCompleteToken(mData, AUTO_HASH_TOKEN);

					if (mIsSave && list != null && list.size() > 0) {
						for (String s : list) {
							Log.d("token", s);
							autoCompleteService.deleteHash(s);
							autoCompleteService.insertHash(s);
						}
					}

					Message msg = mHandler.obtainMessage();
					msg.what = INSERT_HASH_ACTION;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (Throwable e) {
					Log.e("pudding.to.err", e.getMessage(), e);
				}
			}
		}

		private List<String> getAutoCompleteToken(String str, int action) {
			Pattern pattern = Pattern.compile("(@[\\w]+)");
			if (action == AUTO_AT_TOKEN) {
				// Without flags, \w matches ASCII letters, digits and underscore, so "@ann."
				// yields "ann" and a bare "@" yields nothing.
				pattern = Pattern.compile("(@[\\w]+)");
			} else if (action == AUTO_HASH_TOKEN) {
				pattern = Pattern.compile("(#[\\w]+)");
			} else {
				return null;
			}

			// A null str makes matcher throw; run() catches that as a Throwable and only logs it.
			Matcher m = pattern.matcher(str);
			int start = 0;
			int end = 0;
			List<String> list = null;

			while (m.find()) {
				if (list == null) {
					list = new ArrayList<String>();
				}

				start = m.start();
				end = m.end();
				String token = str.substring(start, end);

				// strip the leading '@' or '#'
				if (token != null && token.length() > 1) {
					token = token.substring(1);
				}
				list.add(token);
			}

			// drop consecutive duplicate tokens
			List<String> disList = null;
			if (list != null && list.size() > 0) {
				// Starting from "" is enough because every token has at least one word character,
				// so the first token always differs and is kept.
				String preToken = "";
				disList = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					String token = list.get(i);
					if (token.equals(preToken) == false) {
						disList.add(token);
						preToken = token;
					}
				}
			}

			return disList;
		}
	}
}
