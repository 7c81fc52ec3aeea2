/*
 * Shows which of four social networks (Facebook, Twitter, Tumblr, Flickr) are linked to the user's
 * account and lets the user link or unlink each one. A click on a service's label either asks to
 * unlink a linked service or starts that service's login. Login results come back through
 * onActivityResult or a Manager listener and are then registered with the server through
 * ProfileSettingController. The server's replies arrive as messages on three Handler subclasses:
 * connect, disconnect and connected-status query. A successful connect triggers a fresh status
 * query, whose handler rebuilds the four connected flags and the labels of linked services, then
 * closes the progress dialog.
 */
package com.eltarix.pudding;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.ConnectedUser;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.sns.DialogError;
import com.eltarix.pudding.sns.FacebookError;
import com.eltarix.pudding.sns.Manager;
import com.eltarix.pudding.util.DialogUtils;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

/***
 * 연동설정
 */
public class ExtenalserviceNativeActivity extends BaseActivity{

	private final static PLog Log = new PLog("ExtenalserviceNativeActivity");
	
	/**
	 * Each label shows the linked screen name, or the sns_connection string when unlinked, and
	 * also acts as the button for its service.
	 */
	private TextView mFacebookIdTv = null;
	private TextView mTwitterIdTv = null;
	private TextView mTumblrIdTv = null;
	private TextView mFLickrIdTv = null;
	
	private Manager manager = null;
	private ProfileSettingController mProfileSettingController = null;
	
	/**
	 * Holds the last list returned by the connected-status query. The connected*Status methods
	 * read entries from it by index, so it must be set before they run.
	 */
	private List<ConnectedUser> mConnectedUser = null;
	/**
	 * These four flags decide what a label click does: true opens the unlink confirmation and
	 * false starts a login. They are rebuilt from the server list on every successful status
	 * query.
	 */
	private boolean mIsTwitterConnected = false;
	private boolean mIsFacebookConnected = false;
	private boolean mIsTumblrConnected = false;
	private boolean mIsFlickrConnected = false;
	
	private String mFacebookScreenName = null;
	private String mTwitterScreenName = null;
	private String mTumblrScreenName = null;
	private String mFlickrScreenName = null;
	
	/**
	 * Request codes passed to startActivityForResult. onActivityResult matches on them, and any
	 * other code is handed to the Manager.
	 */
	private final static int CALL_TWITTER_LOGIN_REQUEST = 100;
	private final static int CALL_TUMBLR_LOGIN_REQUEST = 200;
	private final static int CALL_FLICKR_LOGIN_REQUEST = 300;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.extenal_service_native_activity);

		mFacebookIdTv = (TextView)findViewById(R.id.FacebookIdTv);
		mTwitterIdTv = (TextView)findViewById(R.id.TwitterIdTv);
		mTumblrIdTv = (TextView)findViewById(R.id.TumblrIdTv);
		mFLickrIdTv = (TextView)findViewById(R.id.FlickrIdTv);
		// 'manager' holds the per-service ids, tokens and secrets that the result paths read back
		// when registering a link.
		manager = new Manager(this, this);
		
		// The title menu and all click listeners are set up before super.onCreate, which is called
		// last in this method.
		super.setCurrentActivityClass(this.getClass());
		super.setTopTitleMenu();
		
		/** facebook 연동 **/
		mFacebookIdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsFacebookConnected) {
					logoutConfirm("fb");
				}
				else {
					// The progress dialog opened here stays up until a login listener callback or
					// one of the handlers closes it.
					openProgressDialog();
					facebookLogin();
				}
				
			}
		});
		
		/** twitter 연동 **/
		mTwitterIdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsTwitterConnected) {
					logoutConfirm("tw");
				}
				else {
					openProgressDialog();
					
					// Twitter and Tumblr share one login activity. The LOGIN_TYPE extra ("TW" or
					// "TB") selects the service, and the request code tells the two results apart.
					Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
					intent.putExtra("LOGIN_TYPE", "TW");
					startActivityForResult(intent, CALL_TWITTER_LOGIN_REQUEST);
				}
			}
		});

		/** tumblr 연동 **/
		mTumblrIdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsTumblrConnected) {
					logoutConfirm("tb");
				}
				else {
					openProgressDialog();
					
					Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
					intent.putExtra("LOGIN_TYPE", "TB");
					startActivityForResult(intent, CALL_TUMBLR_LOGIN_REQUEST);
				}
			}
		});
		
		/** flickr 연동 **/
		mFLickrIdTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsFlickrConnected) {
					logoutConfirm("fk");
				}
				else {
					openProgressDialog();
					// No request code is passed here. onActivityResult handles the Flickr result
					// under CALL_FLICKR_LOGIN_REQUEST and reads the callback URL from the "URL"
					// extra.
					manager.flickrOauthPreProsess();
				}
			}
		});

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == CALL_TWITTER_LOGIN_REQUEST) {
			if(resultCode == RESULT_OK) {
				// After a successful Twitter login, the credentials stored in Manager are sent to
				// the server as a "TW" link. The label shows the id at once, before the server
				// replies.
				mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
				mProfileSettingController.connectSns("TW",
					   manager.getTwitterUniqueId(),
					   manager.getTwitterId(),
					   manager.getTwitterTokenSecret(),
					   manager.getTwitterToken());
				mTwitterIdTv.setText(manager.getTwitterId());
			}
		} else if(requestCode == CALL_TUMBLR_LOGIN_REQUEST) {
			if(resultCode == RESULT_OK) {
				mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
				mProfileSettingController.connectSns("TB",
					   manager.getTumblrUniqueId(),
					   manager.getTumblrId(),
					   manager.getTumblrSecret(),
					   manager.getTumblrToken());
				mTumblrIdTv.setText(manager.getTumblrId());
			}
		} else if(requestCode == CALL_FLICKR_LOGIN_REQUEST) {
			if(resultCode == RESULT_OK) {
				// If the URL is missing, or post-processing returns false, the flow ends and
				// nothing is sent to the server.
				String oauthUrl = data.getStringExtra("URL");
				if(oauthUrl != null){
					if(manager.flickrOauthPostProcess(Uri.parse(oauthUrl))){
						mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
						mProfileSettingController.connectSns("FK", manager.getFlickrId(), manager.getFlickrUserName(), manager.getFlickrTokenSecret(), manager.getFlickrToken());
					}
				}
			}
		}
		else {
			// Results for request codes this activity does not define are passed to Manager
			// unchanged.
			manager.authorizeCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Clears all four flags so that a service absent from the next server list reads as unlinked.
	 */
	public void diconnectedSnsServiceValue(){
		mIsFacebookConnected = false;
		mIsTwitterConnected = false;
		mIsTumblrConnected = false;
		mIsFlickrConnected = false;
	}
	
	/**
	 * Copies the screen name of the list entry at index value into Manager and the label, and
	 * marks Facebook linked. Unlike the other three services, no token or secret is copied.
	 */
	public void connectedFacebookStatus(int value){
		mFacebookScreenName = mConnectedUser.get(value).getScreen_name();
		manager.setFacebookId(mFacebookScreenName);
		mFacebookIdTv.setText(mFacebookScreenName);
		mIsFacebookConnected = true;
	
	}
	
	/**
	 * Works the same way for Twitter, and also loads the entry's token and secret key into
	 * Manager.
	 */
	public void connectedTwitterStatus(int value){
		mTwitterScreenName = mConnectedUser.get(value).getScreen_name();
		manager.setTwitterId(mTwitterScreenName);
		mTwitterIdTv.setText(mTwitterScreenName);
		manager.setTwitterToken(mConnectedUser.get(value).getToken());
		manager.setTwitterSecret(mConnectedUser.get(value).getSecret_key());
		mIsTwitterConnected = true;
	}
	
	public void connectedTumblrStatus(int value){
		mTumblrScreenName = mConnectedUser.get(value).getScreen_name();
		manager.setTumblrUserName(mTumblrScreenName);
		mTumblrIdTv.setText(mTumblrScreenName);
		manager.setTumblrToken(mConnectedUser.get(value).getToken());
		manager.setTumblrTokenSecret(mConnectedUser.get(value).getSecret_key());
		mIsTumblrConnected = true;
	}
	
	public void connectedFlickrStatus(int value){
		mFlickrScreenName = mConnectedUser.get(value).getScreen_name();
		manager.setFlickrUserName(mFlickrScreenName);
		mFLickrIdTv.setText(mFlickrScreenName);
		manager.setFLickrToken(mConnectedUser.get(value).getToken());
		manager.setFlickrTokenSecret(mConnectedUser.get(value).getSecret_key());
		mIsFlickrConnected = true;
	}
	
	@Override
	public void onResume() {
		// The status query replies through a handler, so the labels set below reflect the flags as
		// they stand now. IsConnectedSnsHandler overwrites them and closes this dialog when the
		// reply arrives.
		openProgressDialog();
		
		mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
		mProfileSettingController.isConnectedSns();
		
		if(mIsTwitterConnected) {
			mTwitterIdTv.setText(manager.getTwitterId());
		}
		else {
			mTwitterIdTv.setText(R.string.sns_connection);
		}
		if(mIsFacebookConnected) {
			mFacebookIdTv.setText(manager.getFacebookId());
		}
		else {
			mFacebookIdTv.setText(R.string.sns_connection);
		}
		if(mIsTumblrConnected) {
			mTumblrIdTv.setText(manager.getTumblrId());
		}
		else {
			mTumblrIdTv.setText(R.string.sns_connection);
		}
		if(mIsFlickrConnected) {
			mFLickrIdTv.setText(manager.getFlickrId());
		}
		else {
			mFLickrIdTv.setText(R.string.sns_connection);
		}
			
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/** SNS 로그아웃 confirm alert 창
	 * @param sns : 로그아웃 할 SNS 파라미터
	 */
	public void logoutConfirm(final String sns){
		// Shows a confirmation dialog. On confirm, it clears the chosen service's flag and asks
		// the server to unlink it. The sns argument uses the lowercase codes "tw", "fb", "tb" and
		// "fk", which map to the server's uppercase "TW", "FB", "TB" and "FK".
		DialogUtils.confirmAlert(this, 
				"LOGOUT", 
				getString(R.string.sns_logout_confirm_message), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openProgressDialog();
						if(sns.equals("tw")){
							mIsTwitterConnected = false;
							mProfileSettingController = new ProfileSettingController(new disconnectSnsHandler());
							mProfileSettingController.disconnectSns("TW");
							// Twitter, Tumblr and Flickr also clear their Manager session here.
							// The Facebook branch only unlinks on the server.
							manager.twitterLogout();
							mTwitterIdTv.setText(R.string.sns_connection);
						} else if(sns.equals("fb")){
							mIsFacebookConnected = false;
							mProfileSettingController = new ProfileSettingController(new disconnectSnsHandler());
							mProfileSettingController.disconnectSns("FB");
						} else if(sns.equals("tb")) {
							mIsTumblrConnected = false;
							mProfileSettingController = new ProfileSettingController(new disconnectSnsHandler());
							mProfileSettingController.disconnectSns("TB");
							manager.tumblrLogout();
						} else if(sns.equals("fk")) {
							mIsFlickrConnected = false;
							mProfileSettingController = new ProfileSettingController(new disconnectSnsHandler());
							mProfileSettingController.disconnectSns("FK");
							manager.flickrLogout();
						}
					}
				});
	}
	
	/**
	 * facebook 로그인
	 */
	public void facebookLogin() {
		// Runs the Facebook login through Manager. The cancel and error callbacks only close the
		// progress dialog and log.
		manager.facebookLogin(new Manager.RequestLoginListener() {
			
			@Override
			public void onCancel() {
				closeProgressDialog();
			}
			
			@Override
			public void onLoginComplete(String userName, String uniqueId, String token, long tokenExpires) {
				Log.d("userName: " + userName + " uniqueId" + uniqueId + " token: " + token + " tokenExpires: " + tokenExpires);
				
				/** connect 처리 **/
				openProgressDialog();
				// The Facebook id is requested before connectSns reads getFacebookId and
				// getFacebookUniqueId. Facebook has no token secret, so an empty string is sent in
				// its place.
				manager.facebookRequestIdInfo();
				mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
				mProfileSettingController.connectSns("FB", manager.getFacebookUniqueId(), manager.getFacebookId(), "", manager.getFacebookToken());
				mFacebookIdTv.setText(manager.getFacebookId());
			}
			
			@Override
			public void onError(DialogError e) {
				closeProgressDialog();
				Log.d("onError: " + e);
			}
			
			@Override
			public void onFacebookError(FacebookError e) {
				closeProgressDialog();
				Log.d("onFacebookError: " + e);
			}
		});
	}
	
	/**
	 * facebook 로그아웃
	 */
	public void facebookLogout() {
		// The label is reset first, whatever the outcome. Every listener callback only logs.
		mFacebookIdTv.setText(R.string.sns_connection);
		
		manager.facebookLogout(new Manager.RequestLogoutListener() {
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				Log.d("MalformedURLException: " + e + " Object: " + state);
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
				Log.d("IOException: " + e + " Object: " + state);
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				Log.d("FileNotFoundException: " + e + " Object: " + state);
			}
			
			@Override
			public void onFacebookError(FacebookError e, Object state) {
				Log.d("FacebookError: " + e + " Object: " + state);
			}
			
			@Override
			public void onComplete(String response, Object state) {
				Log.d("response: " + response + " Object: " + state);
			}
		});
	}
	
	/**
	 * Handles the server's reply to connectSns. Each success sets the SNS-changed setting and
	 * starts a new status query instead of closing the dialog, so the dialog stays up until
	 * IsConnectedSnsHandler closes it.
	 */
	public class connectSnsHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what) {
			case PuddingSettings.CONNECT_TWITTER_SUCCESS:
				Log.d("CONNECT_TWITTER_SUCCESS");
				PuddingSettings.setSNSConnection(true); /** sns 변경되었으므로 설정 **/
				mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
				mProfileSettingController.isConnectedSns();
				break;
				
			case PuddingSettings.CONNECT_FACEBOOK_SUCCESS:
				Log.d("CONNECT_FACEBOOK_SUCCESS");
				PuddingSettings.setSNSConnection(true); /** sns 변경되었으므로 설정 **/
				mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
				mProfileSettingController.isConnectedSns();
				break;
				
			case PuddingSettings.CONNECT_TUMBLR_SUCCESS:
				Log.d("CONNECT_TUMBLR_SUCCESS");
				PuddingSettings.setSNSConnection(true); /** sns 변경되었으므로 설정 **/
				mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
				mProfileSettingController.isConnectedSns();
				break;
				
			case PuddingSettings.CONNECT_FLICKR_SUCCESS:
				Log.d("CONNECT_FLICKR_SUCCESS");
				PuddingSettings.setSNSConnection(true); /** sns 변경되었으므로 설정 **/
				mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
				mProfileSettingController.isConnectedSns();
				break;
				
			case PuddingSettings.CONNECT_SNS_FAIL:
				Log.d("CONNECT_SNS_FAIL");
				// A failure message may carry a PuddingNetException in obj. It is reported only
				// when present, and the dialog closes either way.
				PuddingNetException pne = (PuddingNetException)msg.obj;
				if(pne != null) {
					PuddingUtil.applyPuddingNetException(getApplicationContext(), PuddingSettings.CONNECT_SNS_FAIL, pne);
				}
				closeProgressDialog();
				break;
				
			default:
				closeProgressDialog();
				break;
			}
		}
	};
	
	/**
	 * Handles the server's reply to disconnectSns. On success it resets that service's label and
	 * closes the dialog; the connected flag was already cleared when the user confirmed.
	 */
	public class disconnectSnsHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what) {
			case PuddingSettings.DISCONNECT_TWITTER_SUCCESS:
				PuddingSettings.setSNSConnection(true); /** sns 변경되었으므로 설정 **/
				Log.d("DISCONNECT_TWITTER_SUCCESS");
				mTwitterIdTv.setText(R.string.sns_connection);
				closeProgressDialog();
				break;
				
			case PuddingSettings.DISCONNECT_FACEBOOK_SUCCESS:
				PuddingSettings.setSNSConnection(true); /** sns 변경되었으므로 설정 **/
				Log.d("DISCONNECT_FACEBOOK_SUCCESS");
				mFacebookIdTv.setText(R.string.sns_connection);
				closeProgressDialog();
				break;
				
			case PuddingSettings.DISCONNECT_TUMBLR_SUCCESS:
				PuddingSettings.setSNSConnection(true); /** sns 변경되었으므로 설정 **/
				Log.d("DISCONNECT_TUMBLR_SUCCESS");
				mTumblrIdTv.setText(R.string.sns_connection);
				closeProgressDialog();
				break;
				
			case PuddingSettings.DISCONNECT_FLICKR_SUCCESS:
				PuddingSettings.setSNSConnection(true); /** sns 변경되었으므로 설정 **/
				Log.d("DISCONNECT_FLICKR_SUCCESS");
				mFLickrIdTv.setText(R.string.sns_connection);
				closeProgressDialog();
				break;
				
			case PuddingSettings.DISCONNECT_SNS_FAIL:
				Log.d("DISCONNECT_SNS_FAIL");
				PuddingNetException pne = (PuddingNetException)msg.obj;
				if(pne != null) {
					PuddingUtil.applyPuddingNetException(getApplicationContext(), PuddingSettings.DISCONNECT_SNS_FAIL, pne);
				}
				
				closeProgressDialog();
				break;
				
			default:
				closeProgressDialog();
				break;
				
			}
		}
	};
	
	/**
	 * 연동설정시 서버에게서 연동된 sns 정보를 받아 처리하는 handler 
	 */
	public class IsConnectedSnsHandler extends Handler{
		/**
		 * Rebuilds the linked state from the server list: all flags are cleared, then each entry
		 * sets the flag matching its site type. For example, a list [FB, TW] leaves Facebook and
		 * Twitter linked and Tumblr and Flickr unlinked. If two entries share a type, the later
		 * one wins, and entries with any other site type are ignored.
		 */
		@Override
		public void handleMessage(Message msg) 
		{
			int what = msg.what;
			switch(what) {
			case PuddingSettings.IS_CONNECTED_SUCCESS:
				Log.d("IS_CONNECTED_SUCCESS");
				// obj is cast unchecked to a list of ConnectedUser, and the loop then reads each
				// entry's site type.
				mConnectedUser = (List<ConnectedUser>) msg.obj;
				diconnectedSnsServiceValue();
				for(int i = 0; mConnectedUser.size() > i; i++)
				{
					if(mConnectedUser.get(i).getSite_type().equals("FB")){
						connectedFacebookStatus(i);
					}
					
					if(mConnectedUser.get(i).getSite_type().equals("TW")){
						connectedTwitterStatus(i);
					}
					
					if(mConnectedUser.get(i).getSite_type().equals("TB")){
						connectedTumblrStatus(i);
					}
					
					if(mConnectedUser.get(i).getSite_type().equals("FK")){
						connectedFlickrStatus(i);
					}
				}
				
				closeProgressDialog();
				break;
				
			case PuddingSettings.IS_CONNECTED_FAIL:
				Log.d("IS_CONNECTED_FAIL");
				PuddingNetException pne = (PuddingNetException)msg.obj;
				if(pne != null) {
					PuddingUtil.applyPuddingNetException(getApplicationContext(), PuddingSettings.IS_CONNECTED_FAIL, pne);
				}
				closeProgressDialog();
				break;
				
			default:
				closeProgressDialog();
				break;
			}
		}
	};

}
