/*
 * Runs each profile, notification, withdrawal, protection, social-network and external-friend
 * request on a new background thread and reports the outcome to the Handler given at construction.
 * Each public method copies its arguments into instance fields and then starts a Runnable inner
 * class. That Runnable's run reads the fields, calls the matching static ProfileSettingApi method
 * and posts one Message. On success the Message carries a success code, with the result in obj
 * when there is one; on failure it carries a failure code with the PuddingNetException in obj.
 * Because parameters travel through shared fields, a call's values are only certain to be used
 * when no other call writing the same fields runs before its thread reads them.
 */
package com.eltarix.pudding.controller;

import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.ProfileSettingApi;
import com.eltarix.pudding.data.ConnectedUser;
import com.eltarix.pudding.data.ExternalFriends;
import com.eltarix.pudding.data.ProfileSetting;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;

import java.util.List;

public class ProfileSettingController {
	private static final PLog Log = new PLog("ProfileSettingController");
	
	/**
	 * Receives every result Message. Since each Message comes from obtainMessage on this Handler,
	 * the codes from PuddingSettings are handled on the Handler's own thread, not on the worker
	 * threads.
	 */
	Handler mProfileSettingHandler = null;
	ProfileSetting mProfileSetting = null;
	List<ExternalFriends> mExternalFriends = null;
	ImageLoader imageLoader = null;
	ImageLoader profileImageLoader;
	/**
	 * Holds the last boolean returned by a set, connect, disconnect, invitation or logout call;
	 * only the connect and disconnect threads forward it to the Handler.
	 */
	private boolean mResult = false;
	private String mPush = null;
	private String mSleep = null;
	private String mSHour = null;
	private String mEHour = null;
	private String mUDID = null;
	private String mNickName = null;
	private String mToken = null;
	private String mClientId = null;
	private String mSavePath = null;
	private String mName = null;
	private String mBio = null;
	private String mFileParamName = null;
	private String mRevocation_id = null;
	private String mProtection = null;
	private String mSns = null;
	private String mUnqueId = null;
	private String mUserName = null;
	private String mSecretToken = null;
	private String mSnsToken = null;
	private String mEmailName = null;
	private String mCursor = null;
	private String mCount = null;
	private String mFriendId = null;
	private String mMsg = null;

	List<ConnectedUser> mConnectedUser = null;
	ConnectedUser connectedUser = null;
	
	
	
	/**
	 * Every request reports to this handler, so it must not be null: each thread calls
	 * obtainMessage on it.
	 */
	public ProfileSettingController(Handler handler) {
		mProfileSettingHandler = handler;
	}

	
	
	/**
	 * Requests profile settings with whatever nickname an earlier call stored, which is null if
	 * none did.
	 */
	public void ProfileSetting() {
		ProfileSettingThread thread = new ProfileSettingThread();
		new Thread(thread).start();
	}
	public void ProfileSetting(String NickName) {
		mNickName = NickName;
		ProfileSettingThread thread = new ProfileSettingThread();
		new Thread(thread).start();
	}
	/**
	 * Despite sharing the name, this overload starts a logout request rather than a profile fetch.
	 * The token field it writes is also written by NotificationServerSetting.
	 */
	public void ProfileSetting(String Token,String clientId) {
		mToken = Token;
		mClientId = clientId;
		LogoutSettingThread thread = new LogoutSettingThread();
		new Thread(thread).start();
	}
	public void isConnectedSns() {
		isConnectedSnsThread thread = new isConnectedSnsThread();
		new Thread(thread).start();
	}
	/**
	 * Stores the four values the login thread passes to facebookLogin. The secret token field is
	 * not read on this path.
	 */
	public void FacebookLogin(String UnqueId, String UserName, String EmailName, String Token) {
		mUnqueId = null;
		mUserName = null;
		mSnsToken = null;
		mUnqueId = UnqueId;
		mUserName = UserName;
		mEmailName = EmailName;
		mSnsToken = Token;
		facebookLoginThread thread = new facebookLoginThread();
		new Thread(thread).start();
	}
	/**
	 * The sns code also decides which success code the thread posts, so only the codes checked in
	 * connectSnsThread produce a network-specific success message.
	 */
	public void connectSns(String sns, String unqueId, String userName, String secretToken, String snsToken) {
		mSns = null;
		mUnqueId = null;
		mUserName = null;
		mSnsToken = null;
		mSns = sns;
		mUnqueId = unqueId;
		mUserName = userName;
		mSecretToken = secretToken;
		mSnsToken = snsToken;
		connectSnsThread thread = new connectSnsThread();
		new Thread(thread).start();
	}
	public void disconnectSns(String sns) {
		mSns = null;
		mSns = sns;
		disconnectSnsThread thread = new disconnectSnsThread();
		new Thread(thread).start();
	}
	public void withdrawalSetting() {
		withdrawalSettingThread thread = new withdrawalSettingThread();
		new Thread(thread).start();
	}
	public void LastwithdrawalSetting(String RevocationId) {
		mRevocation_id = RevocationId;
		LastwithdrawalSettingThread thread = new LastwithdrawalSettingThread();
		new Thread(thread).start();
	}
	public void AroundMenSetting(String Protection) {
		mProtection = Protection;
		SetProtectionSettingThread thread = new SetProtectionSettingThread();
		new Thread(thread).start();
	}
	public void SetProfileSetting(String SavePath,String FileParamName,String NickName,String Name,String Bio) {
		mSavePath = SavePath;
		mNickName = NickName;
		mName = Name;
		mBio = Bio;
		mFileParamName = FileParamName;
		SetProfileSettingThread thread = new SetProfileSettingThread();
		new Thread(thread).start();
	}
	public void NotificationSetting() {
		NotificationSettingThread thread = new NotificationSettingThread();
		new Thread(thread).start();
	}
	/**
	 * The token stored here shares a field with the logout overload, so whichever of the two calls
	 * runs later decides the token that any still-unstarted thread of either kind sends.
	 */
	public void NotificationServerSetting(String Push,String Sleep,String SHour,String EHour,String Token,String UDID) {
		mPush = Push;
		mSleep = Sleep;
		mSHour = SHour;
		mEHour = EHour;
		mUDID = UDID;
		mToken = Token;		
		NotificationServerSettingThread thread = new NotificationServerSettingThread();
		new Thread(thread).start();
	}
	/**
	 * The cursor and count strings are handed unchanged to the API. Success also starts profile
	 * image loading, as traced in ExternalPuddingUserThread.
	 */
	public void externalPuddingUser(String sns, String cursor, String count) {
		mSns = null;
		mSns = sns;
		mCursor = cursor;
		mCount = count;
		ExternalPuddingUserThread externalPuddingUserThread = new ExternalPuddingUserThread();
		new Thread(externalPuddingUserThread).start();
	}
	public void invitationPuddingUser(String sns, String friendId, String msg) {
		mSns = null;
		mSns = sns;
		mFriendId = friendId;
		mMsg = msg;
		InvitationPuddingUserThread invitationPuddingUserThread = new InvitationPuddingUserThread();
		new Thread(invitationPuddingUserThread).start();
	}
//setting
	public class ProfileSettingThread implements Runnable {

		/**
		 * Success posts the ProfileSetting returned by the API; failure posts the caught
		 * exception. Only PuddingNetException is caught, so any other exception ends the thread
		 * with no message. The other request threads follow the same pattern.
		 */
		@Override
		public void run() {
			try {
			    mProfileSetting = ProfileSettingApi.getProfileSetting(mNickName);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.PROFILE_NICKNAME_SUCCESS;
				msg.obj = mProfileSetting;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.PROFILE_NICKNAME_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}

	public class NotificationSettingThread implements Runnable {

		@Override
		public void run() {
			try {
			    mProfileSetting = ProfileSettingApi.getNotificationSetting();
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.GET_NOTIFICATION_SUCCESS;
				msg.obj = mProfileSetting;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.GET_NOTIFICATION_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
	public class NotificationServerSettingThread implements Runnable {

		@Override
		public void run() {
			try {
			    // Only the success code is posted. The boolean result stays in mResult and is not
			    // sent, as in the other set, logout and invitation threads.
			    mResult = ProfileSettingApi.setNotificationServerSetting(mPush,mSleep,mSHour,mEHour,mToken,mUDID);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.SET_NOTIFICATION_SUCCESS;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.SET_NOTIFICATION_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}

	public class LogoutSettingThread implements Runnable {

		@Override
		public void run() {
			try {
			    mResult = ProfileSettingApi.getLogoutServerSetting(mToken,mClientId);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.PROFILE_LOGOUT_SUCCESS;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.PROFILE_LOGOUT_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
//Protection
	public class SetProtectionSettingThread implements Runnable {

		@Override
		public void run() {
			try {
			    mResult = ProfileSettingApi.SetProtectionSetting(mProtection);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.PROTECTION_LOCATION_SUCCESS;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.PROTECTION_LOCATION_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
//lastWithdrawal
	public class LastwithdrawalSettingThread implements Runnable {

		@Override
		public void run() {
			try {
			    mResult = ProfileSettingApi.LastwithdrawalSetting(mRevocation_id);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.WITHDRAWAL_LAST_SUCCESS;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.WITHDRAWAL_LAST_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
//withdrawal
	public class withdrawalSettingThread implements Runnable {

		@Override
		public void run() {
			try {
			    // This first withdrawal step returns a ProfileSetting, which is posted as obj. The
			    // final step, by contrast, posts no result.
			    mProfileSetting = ProfileSettingApi.withdrawalSetting();
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.WITHDRAWAL_PRE_SUCCESS;
				msg.obj = mProfileSetting;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.WITHDRAWAL_PRE_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
//Setting
	public class SetProfileSettingThread implements Runnable {

		@Override
		public void run() {
			try {
			    mResult = ProfileSettingApi.setProfileSetting(mSavePath,mFileParamName,mNickName,mName,mBio);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.PROFILE_MODIFY_SUCCESS;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.PROFILE_MODIFY_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}

//Sns is Connected
	public class isConnectedSnsThread implements Runnable {

		@Override
		public void run() {
			try {
				// Posts the whole list of connected accounts as obj.
				mConnectedUser = ProfileSettingApi.isConnectedSns();
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.IS_CONNECTED_SUCCESS;
				msg.obj = mConnectedUser;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.IS_CONNECTED_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
	public class facebookLoginThread implements Runnable {

		@Override
		public void run() {
			try {
				connectedUser = ProfileSettingApi.facebookLogin(mUnqueId,mUserName,mEmailName,mSnsToken);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.IS_FACEBOOK_LOGIN_SUCCESS;
				msg.obj = connectedUser;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.IS_FACEBOOK_LOGIN_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
	public class connectSnsThread implements Runnable {

		@Override
		public void run() {
			try {
				mResult = ProfileSettingApi.connectSns(mSns,mUnqueId,mUserName,mSecretToken,mSnsToken);
				Message msg = mProfileSettingHandler.obtainMessage();
				// Maps the sns code to a per-network success code; for example, "TB" gives
				// CONNECT_TUMBLR_SUCCESS. Any other code leaves what as obtainMessage set it.
				// Failures use the single CONNECT_SNS_FAIL for every network.
				if("TW".equals(mSns))
					msg.what = PuddingSettings.CONNECT_TWITTER_SUCCESS;
				else if("FB".equals(mSns))
					msg.what = PuddingSettings.CONNECT_FACEBOOK_SUCCESS;
				else if("TB".equals(mSns))
					msg.what = PuddingSettings.CONNECT_TUMBLR_SUCCESS;
				else if("FK".equals(mSns))
					msg.what = PuddingSettings.CONNECT_FLICKR_SUCCESS;
				// The boolean is autoboxed into obj, so the receiver reads a Boolean.
				msg.obj = mResult;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.CONNECT_SNS_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
	public class disconnectSnsThread implements Runnable {

		@Override
		public void run() {
			try {
				mResult = ProfileSettingApi.disconnectSns(mSns);
				Message msg = mProfileSettingHandler.obtainMessage();
				// Uses the same mapping as connectSnsThread but with DISCONNECT codes; for
				// example, "FK" gives DISCONNECT_FLICKR_SUCCESS.
				if("TW".equals(mSns))
					msg.what = PuddingSettings.DISCONNECT_TWITTER_SUCCESS;
				else if("FB".equals(mSns))
					msg.what = PuddingSettings.DISCONNECT_FACEBOOK_SUCCESS;
				else if("TB".equals(mSns))
					msg.what = PuddingSettings.DISCONNECT_TUMBLR_SUCCESS;
				else if("FK".equals(mSns))
					msg.what = PuddingSettings.DISCONNECT_FLICKR_SUCCESS;
				msg.obj = mResult;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.DISCONNECT_SNS_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
	
	public class ExternalPuddingUserThread implements Runnable {

		@SuppressWarnings("unused")
		@Override
		public void run() {
			try {
				// After posting the list, this thread goes on to start loading each friend's
				// profile picture.
				mExternalFriends = ProfileSettingApi.externalPuddingUser(mSns,mCursor,mCount);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.FIND_EXTERNAL_PUDDING_USER_SUCCESS;
				msg.obj = mExternalFriends;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.FIND_EXTERNAL_PUDDING_USER_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			// Image loading is skipped while the list field is null.
			if(mExternalFriends == null)
				return;
			{
				int listSize = mExternalFriends.size();

				// Gives one slot per friend, so url index i matches list position i for the
				// ImageLoader.
				String[] urls = new String[mExternalFriends.size()];

				for (int i = 0; i < listSize; i++) {

					// Guards the get below. If the list holds fewer than i+1 entries at this
					// point, the thread returns before any ImageLoader is built.
					if (mExternalFriends.size() - 1 < i) {
						return;
					}

					
					ExternalFriends news = mExternalFriends.get(i);
					Log.d("news:" + news + ":" + i);
					// A missing picture becomes an empty string rather than null, so the array has
					// no null slots. For example, three friends with the middle one lacking a
					// picture give {url0, "", url2}.
					if (news.getProfile_picture() != null) {
						urls[i] = news.getProfile_picture();
					} else {
						urls[i] = "";
					}

				}
				// photoDecodeCount starts at 0, Math.max raises it to 1, and Math.min(4, 1) gives
				// 1. So threadPoolPhotoDecodeCount is always 1, and it is only logged below, not
				// passed to the loader.
				int photoDecodeCount = 0;
				final int MIN_THREAD_POOL = 4;

				photoDecodeCount = Math.max(1, photoDecodeCount);

				int threadPoolPhotoDecodeCount = Math.min(MIN_THREAD_POOL,
						photoDecodeCount);


				Log.d("news", "" + threadPoolPhotoDecodeCount);
				try {
					
					// The loader gets the same Handler as the API results. Any exception from
					// building or starting it is only printed, and no message is posted.
					profileImageLoader = new ImageLoader(mProfileSettingHandler, urls,
							2);
					profileImageLoader.processImageDecode(
							1, 1);

				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		}

	}
	
	public class InvitationPuddingUserThread implements Runnable {

		@Override
		public void run() {
			try {
				mResult = ProfileSettingApi.invitationPuddingUser(mSns,mFriendId,mMsg);
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.INVITATION_SUCCESS;
				mProfileSettingHandler.sendMessage(msg);
			    
			} catch (PuddingNetException pe) {
				Message msg = mProfileSettingHandler.obtainMessage();
				msg.what = PuddingSettings.INVITATION_FAIL;
				msg.obj = pe;
				mProfileSettingHandler.sendMessage(msg);
			}

			if(mProfileSetting == null)
				return;

		}

	}
}
