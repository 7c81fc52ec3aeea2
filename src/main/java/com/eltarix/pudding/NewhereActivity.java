/*
 * Runs the first screen for a new user, which offers native sign-up or Facebook login and then
 * routes to the next screen based on the outcome. A Facebook login goes through the sns Manager,
 * and then a ProfileSettingController posts the server's answer to FacebookLoginHandler. That
 * handler opens LoginNativeActivity under one of three request codes, chosen by the returned user
 * type. onActivityResult matches those codes, refreshes app init info on a background thread and
 * moves on to the timeline or friend recommendation screen; any other request code is forwarded to
 * the Manager.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltarix.pudding.api.PuddingAppInitApi;
import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.ConnectedUser;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.service.UploadService;
import com.eltarix.pudding.sns.DialogError;
import com.eltarix.pudding.sns.FacebookError;
import com.eltarix.pudding.sns.Manager;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

public class NewhereActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shared by every method here and by both inner handler classes.
	 */
	private static final PLog Log = new PLog("AppStartActivity");
	
	/**
	 * Both button layouts are looked up in onCreate and cleared again in onDestroy.
	 */
	LinearLayout mSignup = null;
	LinearLayout mLoginFaceBook = null;
	
	/** Manager **/
	private Manager manager = null;
	
	/** Controller **/
	private ProfileSettingController mProfileSettingController = null;
	
	/** object **/
	private ConnectedUser connectedUser = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.new_here_activity);
		// Created before anything else, because facebookLogin, the handlers and the
		// onActivityResult fallback all call into this Manager.
		manager = new Manager(this, this);
		
		mSignup = (LinearLayout)findViewById(R.id.btn_signup);
		mSignup.setOnClickListener(this);		
		
		mLoginFaceBook = (LinearLayout)findViewById(R.id.btn_facebooklogin);
		mLoginFaceBook.setOnClickListener(this);		
		
		// Set before super.onCreate, so the value is already in place when the base class's
		// onCreate runs.
		super.setCurrentActivityClass(getClass());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}
		
	@Override
	protected void onDestroy() {
		mSignup = null;
		mLoginFaceBook = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Only these two ids are handled; clicks from any other view fall through and do nothing.
		switch (v.getId()) {
		
			case R.id.btn_facebooklogin:
				facebookLogin();
			break;
		
			case R.id.btn_signup:
				Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);			
				// This request code is answered by the first branch of onActivityResult.
				startActivityForResult(intent, 11111);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch acts only on its own request code with its expected result code; any other
		// result for a known code just falls through to the super call.
		if(requestCode == 11111) {
			if (resultCode == RESULT_OK) {
				// The sign-up and Facebook "register" paths start UploadService, but the "login"
				// and "mapping" paths do not.
				startService(new Intent(this, UploadService.class));
				
				// Not awaited, so the next screen can start before the refreshed init info has
				// been stored.
				initAppServerCall();
				Intent intent = new Intent(getApplicationContext(), TimeLineActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// This extra is added only on paths that create a new account (11111 here and
				// 44444 below).
				intent.putExtra("SIGNUP", "FIRST");
				startActivity(intent);
				finish();
			}
		}
		else if (requestCode == 22222) {
			// Comes back from the "login" path, where success is signalled by the custom result
			// code 33333 rather than RESULT_OK.
			if (resultCode == 33333) {
				Log.e("22222", "33333");	
				initAppServerCall();
				Intent intent = new Intent(getApplicationContext(), TimeLineActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);				
				finish();
			}
		}
		else if (requestCode == 44444) {
			if (resultCode == RESULT_OK) {
				startService(new Intent(this, UploadService.class));
				
				initAppServerCall();
				Log.e("44444", "RESULT_OK");				
				Intent intent = new Intent(getApplicationContext(), StartRecommendationFriendsActivity.class);
				intent.putExtra("SIGNUP", "FIRST");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		else if (requestCode == 55555) {
			// Comes back from the "mapping" path, where success is signalled by the custom result
			// code 66666.
			if (resultCode == 66666) {
				Log.e("55555", "666666");	
				initAppServerCall();
				Intent intent = new Intent(getApplicationContext(), TimeLineActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		else {
			// Request codes not listed above, such as one from the Facebook login flow, are handed
			// to the Manager.
			manager.authorizeCallback(requestCode, resultCode, data);
		}
		
		// Reached after every branch, including the Manager fallback.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Facebook Login를 시작 한다.
	 */
	public void facebookLogin(){
		// On success, the progress dialog opens, id info is requested, and the Facebook unique id,
		// id, email and token go to the server; the reply arrives in FacebookLoginHandler. Errors
		// and cancel only close the dialog.
		manager.facebookLogin(new Manager.RequestLoginListener() {
			@Override
			public void onLoginComplete(String userName, String uniqueId, String token, long tokenExpires) {
				openProgressDialog();
				manager.facebookRequestIdInfo();
				
				mProfileSettingController = new ProfileSettingController(new FacebookLoginHandler());				
				mProfileSettingController.FacebookLogin(manager.getFacebookUniqueId(), manager.getFacebookId(), manager.getFacebookEmailId(), manager.getFacebookToken());
			}

			@Override
			public void onFacebookError(FacebookError e) {
				closeProgressDialog();
			}

			@Override
			public void onError(DialogError e) {
				closeProgressDialog();
			}

			@Override
			public void onCancel() {
				closeProgressDialog();
			}
		});
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	public void initAppServerCall(){
		// Runs on its own thread: it clears the app cache, fetches init info and stores it in
		// PuddingSettings. Any exception is only logged, so callers carry on navigating either
		// way.
		new Thread(new Runnable() {
			public void run() {
				try{
					PuddingUtil.clearPuddingAppCache();
					Log.d("initAppServerCall", "start");
					PuddingAppInit puddingAppInit = PuddingAppInitApi.getAppInitInfo(getApplicationContext());
					PuddingSettings.setPuddingAppInitInfo(puddingAppInit);
					Log.d("initAppServerCall", "stop");
				}catch(PuddingNetException pe){
					Log.e(pe.getMessage(), pe);	
				}catch(Exception e){
					Log.e(e.getMessage(), e);
				}
			}
		}).start();		
	}
	
	@Override
	public void onBackPressed() {
		// In popular-photo mode, back opens the popular camera screen and finishes;
		// super.onBackPressed still runs afterwards.
		if (PuddingSettings.isPucaPopularPhotoMode()) {
			Intent puddingCameraPopularIntent = new Intent(getApplicationContext(), PuddingCameraPopularActivity.class);
			puddingCameraPopularIntent.putExtra("EXTRA", "PUDDINGCAMERA");
			startActivity(puddingCameraPopularIntent);
			finish();
		}
		super.onBackPressed();
	}
	
	/*******************************************************************************
	 * 
	 * Handler
	 * 
	 *******************************************************************************/
	/**
	 * SNS connect handler class.
	 */
	public class connectSnsHandler extends Handler{		
		@Override
		public void handleMessage(Message msg) {			
			// Both success cases only log; the failure and default cases close the progress
			// dialog.
			int resp_msg_what = msg.what;

			switch (resp_msg_what) {
				case PuddingSettings.CONNECT_TWITTER_SUCCESS:
					Log.d("CONNECT_TWITTER_SUCCESS");
				break;
				case PuddingSettings.CONNECT_FACEBOOK_SUCCESS:
					Log.d("CONNECT_FACEBOOK_SUCCESS");
				break;
				case PuddingSettings.CONNECT_SNS_FAIL:
					Log.d("CONNECT_SNS_FAIL");

					// On failure, msg.obj is expected to hold the exception, and a null skips the
					// reporting.
					PuddingNetException pne = (PuddingNetException)msg.obj;
					if(pne != null) PuddingUtil.applyPuddingNetException(getApplicationContext(), PuddingSettings.CONNECT_SNS_FAIL, pne);
					closeProgressDialog();
				break;
				default:
					closeProgressDialog();
				break;
			}
		}
	}
	
	/**
	 * Facebook Login handler class.
	 */
	public class FacebookLoginHandler extends Handler{		
		@Override
		public void handleMessage(Message msg) {			
			int resp_msg_what = msg.what;

			switch (resp_msg_what) {
				case PuddingSettings.IS_FACEBOOK_LOGIN_SUCCESS:
					Log.d("IS_FACEBOOK_LOGIN_SUCCESS");
					// The user type chooses the route: "register" opens the Facebook sign-up page
					// (44444), "mapping" opens the already-registered page with the user id
					// (55555), and "login" stores credentials and opens the login screen (22222).
					// Any other type only closes the dialog.
					connectedUser = (ConnectedUser) msg.obj;
					
					if ("register".equals(connectedUser.getType())) {
						// The page is a local HTML file under the current storage dir, with email,
						// client id, register id and Facebook token as query parameters.
						String url = PuddingSettings.getCurrentHtmlSroageDir() + "/singupFacebook.html?email=" +
								manager.getFacebookEmailId() + "&client_id=" + PuddingPreference.getClientId() + "&register_id=" + 
								connectedUser.getRegister_id() + "&fb=" + manager.getFacebookToken();
						
						Intent facebookSignupIntent = new Intent(getApplicationContext(), LoginNativeActivity.class);
						facebookSignupIntent.putExtra("LOGIN_TYPE", "register");
						facebookSignupIntent.putExtra("FURL", url);
						
						startActivityForResult(facebookSignupIntent, 44444);
					}
					else if("mapping".equals(connectedUser.getType())){
						String url = PuddingSettings.getCurrentHtmlSroageDir() + "/singupFacebookAlready.html?email=" +
								manager.getFacebookEmailId() + "&client_id=" + PuddingPreference.getClientId() + "&register_id=" + 
								connectedUser.getRegister_id() + "&fb=" + manager.getFacebookToken() + "&user_id=" + connectedUser.getAuthorize().getUid();
						
						Intent facebookSignupIntent = new Intent(getApplicationContext(), LoginNativeActivity.class);
						facebookSignupIntent.putExtra("LOGIN_TYPE", "mapping");
						facebookSignupIntent.putExtra("FURL", url);
						
						startActivityForResult(facebookSignupIntent, 55555);
					}					
					else if("login".equals(connectedUser.getType())){
						// Only non-null authorize fields overwrite the stored preferences, so a
						// missing field keeps its earlier value.
						if(connectedUser.getAuthorize().getToken() != null) PuddingPreference.setUserToken(connectedUser.getAuthorize().getToken());
						if(connectedUser.getAuthorize().getUid() != null) PuddingPreference.setUserId(connectedUser.getAuthorize().getUid());
						if(connectedUser.getAuthorize().getUsername() != null) PuddingPreference.setUserName(connectedUser.getAuthorize().getUsername());
						if(connectedUser.getAuthorize().getProfile_picture() != null) PuddingPreference.setProfilePicture(connectedUser.getAuthorize().getProfile_picture());
						
						Log.d("PuddingPreference.getClientId():" + PuddingPreference.getClientId());
						Log.d("PuddingPreference.getUserId():" + PuddingPreference.getUserId());
						Log.d("PuddingPreference.getUserToken() set:" + (PuddingPreference.getUserToken() != null));
						Log.d("user_name=>" + connectedUser.getAuthorize().getUsername());
						Log.d("profile_picture=>" + connectedUser.getAuthorize().getProfile_picture());
						
						// The SNS connect reply goes to connectSnsHandler, which runs alongside
						// the login screen opened just below.
						mProfileSettingController = new ProfileSettingController(new connectSnsHandler());				
						mProfileSettingController.connectSns("FB", 
								manager.getFacebookUniqueId(), 
								manager.getFacebookId(), 
								"", 
								manager.getFacebookToken());
						
						Intent facebookSignupIntent = new Intent(getApplicationContext(), LoginNativeActivity.class);
						facebookSignupIntent.putExtra("LOGIN_TYPE", "login");
						startActivityForResult(facebookSignupIntent, 22222);
					}					
					// Reached for every user type, after any next screen has been started.
					closeProgressDialog();
				break;
				case PuddingSettings.IS_FACEBOOK_LOGIN_FAIL:
					Log.d("IS_FACEBOOK_LOGIN_FAIL");
					
					PuddingNetException pne = (PuddingNetException)msg.obj;
					
					if(pne != null){ 
						// The failure message is shown as a long toast before it is passed on for
						// the app's standard exception handling.
						Toast.makeText(getApplicationContext(), pne.getMessage(), Toast.LENGTH_LONG).show();		
						PuddingUtil.applyPuddingNetException(getApplicationContext(), PuddingSettings.IS_FACEBOOK_LOGIN_FAIL, pne);
					}	
					closeProgressDialog();
				break;
				default:
					// Any unexpected message code still closes the dialog, so it is not left open.
					closeProgressDialog();
				break;
			}
		}
	}

}
