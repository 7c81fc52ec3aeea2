/*
 * Runs privacy-related PrivacyApi calls on new worker threads and reports each outcome to the
 * Handler given at construction. These cover the follow-request list and count, accepting or
 * rejecting a request, and the picture privacy status. Public methods store their argument in a
 * controller field where needed and start a Runnable inner class. Each run() makes one API call,
 * keeps the result in mPrivacy or mPrivacylist, and sends a success Message with the result in
 * obj, or on PuddingNetException a fail Message with the exception in obj. Because inputs sit in
 * shared fields, a worker reads whatever value is there when it runs.
 */
package com.eltarix.pudding.controller;

import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.PrivacyApi;
import com.eltarix.pudding.data.News;
import com.eltarix.pudding.data.Privacy;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.PLog;

import java.util.List;

public class PrivacyController {
	private static final PLog	Log				= new PLog(PrivacyController.class.getSimpleName());

	List<News>					mNews			= null;
	Handler						mPrivacyHandler	= null;

	List<Privacy>				mPrivacylist	= null;
	Privacy						mPrivacy		= null;

	/**
	 * Read by SetMyPicturePrivacyStatusThread when it runs, not when it is created, so a second
	 * call before the first worker starts can make both send the later status.
	 */
	String						mPrivacyStatus	= null;
	/**
	 * Friend id for the agree and reject workers built without a position, which read it when they
	 * run.
	 */
	long						mUserId			= 0;

	public PrivacyController(Handler handler) {
		mPrivacyHandler = handler;
	}

	public void setMyPicturePrivacyStatus(String privacyStatus) {
		this.mPrivacyStatus = privacyStatus;
		SetMyPicturePrivacyStatusThread thread = new SetMyPicturePrivacyStatusThread();

		new Thread(thread).start();
	}

	/**
	 * The position is sent back as arg1 of the success message, without the Privacy result;
	 * mUserId is also set, and the worker uses it if friendId is not above zero.
	 */
	public void agreePrivacyFollow(long friendId, int position) {
		this.mUserId = friendId;

		AgreePrivacyFollowThread thread = new AgreePrivacyFollowThread(friendId, position);

		new Thread(thread).start();
	}

	/**
	 * Without a position, the worker sends the Privacy result in obj and leaves arg1 at its
	 * default.
	 */
	public void agreePrivacyFollow(long friendId) {
		this.mUserId = friendId;

		AgreePrivacyFollowThread thread = new AgreePrivacyFollowThread();

		new Thread(thread).start();
	}

	public void rejectPrivacyFollow(long friendId) {
		this.mUserId = friendId;

		RejectPrivacyFollowThread thread = new RejectPrivacyFollowThread();

		new Thread(thread).start();
	}

	public void rejectPrivacyFollow(long friendId, int position) {
		this.mUserId = friendId;

		RejectPrivacyFollowThread thread = new RejectPrivacyFollowThread(friendId, position);

		new Thread(thread).start();
	}

	public void getMyPrivacyFollowList() {
		GetMyPrivacyFollowListThread thread = new GetMyPrivacyFollowListThread();

		new Thread(thread).start();
	}

	public void getMyPrivacyFollowListCount() {
		GetMyPrivacyFollowListCountThread thread = new GetMyPrivacyFollowListCountThread();

		new Thread(thread).start();
	}

	/**
	 * Overwrites mPrivacylist before posting it; GetMyPicturePrivacyStatusThread and
	 * RequestPrivacyFollowThread write the same field.
	 */
	public class GetMyPrivacyFollowListThread implements Runnable {

		@Override
		public void run() {
			try {
				mPrivacylist = PrivacyApi.getMyPrivacyFollowList();
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.PRIVACY_FOLLOW_LIST_SUCCESS;
				msg.obj = mPrivacylist;
				mPrivacyHandler.sendMessage(msg);
			} catch (PuddingNetException pe) {
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.PRIVACY_FOLLOW_LIST_FAIL;
				msg.obj = pe;
				mPrivacyHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Reports the request count with the same what codes as the list worker, so the receiver can
	 * tell the two apart only by what it finds in obj.
	 */
	public class GetMyPrivacyFollowListCountThread implements Runnable {

		@Override
		public void run() {
			try {
				mPrivacy = PrivacyApi.getMyPrivacyFollowRequestCount();
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.PRIVACY_FOLLOW_LIST_SUCCESS;
				msg.obj = mPrivacy;
				mPrivacyHandler.sendMessage(msg);
			} catch (PuddingNetException pe) {
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.PRIVACY_FOLLOW_LIST_FAIL;
				msg.obj = pe;
				mPrivacyHandler.sendMessage(msg);
			}

		}

	}

	public class SetMyPicturePrivacyStatusThread implements Runnable {

		@Override
		public void run() {
			try {
				mPrivacy = PrivacyApi.setMyPicturePrivacyStatus(mPrivacyStatus);
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.MY_PICTURE_PRIVACY_SUCCESS;
				msg.obj = mPrivacy;
				mPrivacyHandler.sendMessage(msg);
			} catch (PuddingNetException pe) {
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.MY_PICTURE_PRIVACY_FAIL;
				msg.obj = pe;
				mPrivacyHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Fetches the status into mPrivacylist and reuses the MY_PICTURE_PRIVACY codes of the setter.
	 */
	public class GetMyPicturePrivacyStatusThread implements Runnable {

		@Override
		public void run() {
			try {
				mPrivacylist = PrivacyApi.getMyPicturePrivacyStatus();
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.MY_PICTURE_PRIVACY_SUCCESS;
				msg.obj = mPrivacylist;
				mPrivacyHandler.sendMessage(msg);
			} catch (PuddingNetException pe) {
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.MY_PICTURE_PRIVACY_FAIL;
				msg.obj = pe;
				mPrivacyHandler.sendMessage(msg);
			}
		}
	}

	public class RequestPrivacyFollowThread implements Runnable {

		@Override
		public void run() {
			try {
				mPrivacylist = PrivacyApi.requestPrivacyFollow();
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.REQUEST_PRIVACY_FOLLOW_SUCCESS;
				msg.obj = mPrivacylist;
				mPrivacyHandler.sendMessage(msg);
			} catch (PuddingNetException pe) {
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.REQUEST_PRIVACY_FOLLOW_FAIL;
				msg.obj = pe;
				mPrivacyHandler.sendMessage(msg);
			}
		}
	}

	public class AgreePrivacyFollowThread implements Runnable {
		private long	mFriendId	= 0;
		private int		mPosition	= 0;
		/**
		 * Obtained when the worker is constructed, on the caller's thread, and filled in later by
		 * run(); the fail path obtains a separate Message instead.
		 */
		Message			msg			= mPrivacyHandler.obtainMessage();

		public AgreePrivacyFollowThread() {

		}

		public AgreePrivacyFollowThread(long friendId, int position) {

			mFriendId = friendId;
			mPosition = position;
		}

		@Override
		public void run() {
			try {
				// A positive mFriendId marks the positional constructor: the result is left out of
				// the message and arg1 carries the position. Otherwise mUserId is used and the
				// Privacy result goes in obj.
				if (mFriendId > 0) {
					mPrivacy = PrivacyApi.agreePrivacyFollow(mFriendId);
					msg.what = PuddingSettings.AGREE_PRIVACY_FOLLOW_SUCCESS;
					msg.arg1 = mPosition;
				} else {

					mPrivacy = PrivacyApi.agreePrivacyFollow(mUserId);
					msg.what = PuddingSettings.AGREE_PRIVACY_FOLLOW_SUCCESS;
					msg.obj = mPrivacy;
				}
				// Exceptions other than PuddingNetException are not caught and end the worker
				// without any message.
				mPrivacyHandler.sendMessage(msg);
			} catch (PuddingNetException pe) {
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.AGREE_PRIVACY_FOLLOW_FAIL;
				msg.obj = pe;
				mPrivacyHandler.sendMessage(msg);
			}
		}
	}

	public class RejectPrivacyFollowThread implements Runnable {
		private long	mFriendId	= 0;
		private int		mPosition	= 0;
		/**
		 * As in AgreePrivacyFollowThread, this Message is taken at construction, and the fail
		 * branch uses a new one.
		 */
		Message			msg			= mPrivacyHandler.obtainMessage();

		public RejectPrivacyFollowThread() {

		}

		public RejectPrivacyFollowThread(long friendId, int position) {

			mFriendId = friendId;
			mPosition = position;
		}

		@Override
		public void run() {
			try {
				// Same split as the agree worker: a positive mFriendId sends the position as arg1,
				// otherwise mUserId is used and obj carries the result.
				if (mFriendId > 0) {
					mPrivacy = PrivacyApi.rejectPrivacyFollow(mFriendId);
					msg.what = PuddingSettings.REJECT_PRIVACY_FOLLOW_SUCCESS;
					msg.arg1 = mPosition;

				} else {
					mPrivacy = PrivacyApi.rejectPrivacyFollow(mUserId);
					msg.what = PuddingSettings.REJECT_PRIVACY_FOLLOW_SUCCESS;
					msg.obj = mPrivacy;

				}
				mPrivacyHandler.sendMessage(msg);

			} catch (PuddingNetException pe) {
				Message msg = mPrivacyHandler.obtainMessage();
				msg.what = PuddingSettings.REJECT_PRIVACY_FOLLOW_FAIL;
				msg.obj = pe;
				mPrivacyHandler.sendMessage(msg);
			}

		}
	}
}
