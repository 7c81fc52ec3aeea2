/*
 * Runs the login and sign-up screens as local HTML pages in a PuddingWebView and turns the actions
 * those pages send back into native steps. onCreate picks the first step from the LOGIN_TYPE and
 * FURL extras, and LoginWebViewListener.callBackWeb then routes each page action by its prefix.
 * The Facebook path runs FacebookLoginListener, then uiHandler, then facebookLogin and Manager,
 * then ProfileSettingController and FacebookLoginHandler, which either opens a sign-up or mapping
 * page or logs in directly. Every successful path sets validState to 200, calls onKpns and
 * setIsLogin(true), starts initAppServerCall and then finishes the activity.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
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
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.web.FacebookWebLoginListener;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 로그인 / 회원가입
 *
 */
public class LoginNativeActivity extends BaseActivity
{
	private static final PLog Log = new PLog("LoginNativeActivity");
	
	/**
	 * Set only in the fallback branch of onCreate; the back-key handling reloads it to return to
	 * the login page.
	 */
	String url;					// 로그인 화면 URL 저장변수
	/**
	 * Compared against "register", "mapping", "login" and "facebook" in onCreate, in the LOGINOK
	 * branch and in onKeyDown; it stays null when the extra is absent.
	 */
	String login_type;			// 로컬에서 수신할 타입
	String facebook_url;		// 페이스북 연동 URL

	PuddingWebView		mPuddingWebView	= null;		// PuddingWebView
	private Manager		manager 		= null;		// 페이스북 Manager
	
	private ProfileSettingController	mProfileSettingController			= null;
	private ConnectedUser 				connectedUser	=	null;		//페이스북 연동시 접속유저

	/**
	 * True when the activity was opened for register or mapping. The LOGINOK branch then returns a
	 * result to the caller instead of starting TimeLineActivity itself.
	 */
	boolean enterNewHereActivity 		= false;		// 가입, 로그인 화면 시퀀스

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setCurrentActivityClass(getClass());
		
		// 쿠키동기화
		CookieSyncManager.createInstance(this);
		// Facebook Manager
		manager = new Manager(this, this);
		
		Intent intent = getIntent();
		login_type	= 	intent.getStringExtra("LOGIN_TYPE");
		facebook_url	= intent.getStringExtra("FURL");

		mPuddingWebView =	(PuddingWebView)findViewById(R.id.wv_login_view);
		
		String cid = PuddingUtil.getDeviceID(getApplicationContext());
		
		// 타임라인 메인화면에서 회원가입버튼을 눌렀을때는 회원가입페이지를 먼저 열던가
		// 기존 사용자에 대한 페이스북 계정과 매핑을 수락하는경우 회원가입페이지를 연다. 
		// 만약 로그인화면에서 페이스북 연동으로 회원가입하는 경우 페이지를 위해서 facebook_url 값을 가지고있다.(FURL)
		// 이값으로 페이스북 연동절차를 UI스레드를 띄워서 처리한다.
		if(login_type != null && login_type.equals("register"))
		{
			if(facebook_url != null)
			{
				try{
					Log.e("LOGIN_TYPE","register");
					enterNewHereActivity = true;
					mPuddingWebView.clearCache(true);
					mPuddingWebView.loadUrl(facebook_url);
					
				}catch(Exception e) {
					Log.e(e.getMessage() , e);
				}
			}
		}
		else if(login_type != null && login_type.equals("mapping"))
		{
			if(facebook_url != null)
			{
				try{
					Log.e("LOGIN_TYPE","mapping");
					enterNewHereActivity = true;
					mPuddingWebView.clearCache(true);
					mPuddingWebView.loadUrl(facebook_url);
					
				}catch(Exception e) {
					Log.e(e.getMessage() , e);
				}
			}
			
		}
		else if(login_type != null && login_type.equals("login"))
		{
			Log.e("LOGIN_TYPE","login");
			// login() finishes the activity with result 33333, but onCreate still goes on to wire
			// the web view below.
			login();
		}		
		else{

			// URL 생성
			url = PuddingSettings.getCurrentHtmlSroageDir() + "/logIn.html?client_id=" + cid + "&os=Android" + URLEncoder.encode(PuddingUtil.getOSVersion()) + "&terminal=" + StringUtil.getUrlEncodeString(PuddingUtil.getModel());
		}
		
		// The dialog handler, the Facebook web-login listener and the page-action listener must
		// all be attached before loadUrl so that callbacks from the first page are caught.
		PuddingWebViewClient puddingWebViewClient = new PuddingWebViewClient(getApplicationContext());
		mPuddingWebView.setDlgHandler(openDlgHandler);		// 웹 공통 다이얼로그 핸들러
		mPuddingWebView.setFacebookWebLoginListener(new FacebookLoginListener());
		puddingWebViewClient.setPuddingWebListener(new LoginWebViewListener());
		mPuddingWebView.setWebViewClient(puddingWebViewClient);
		
		Log.d("url:" + url);
		mPuddingWebView.clearCache(true);
		mPuddingWebView.loadUrl(url);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Clears the shared sign-up flag so that a later login in a new instance is not handled as
		// a sign-up.
		PuddingSettings.mIsSignUp = false;

		mPuddingWebView = null;
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
    { 
        // Returning false keeps the options menu from being shown.
        return false; 
    } 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Passes activity results to the Facebook Manager first, so that its authorization dialog
		// can finish the login started in facebookLogin.
		manager.authorizeCallback(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inside callBackWeb the url parameter shadows the field, so the reload branches reload the
	 * URL the callback received, not the login page.
	 */
	public class LoginWebViewListener implements PuddingWebListener
	{
		@Override
		public void callBackWeb(WebView webView, final String url, PuddingWebMessage webMessage)
		{
			Log.d("url=>" + url);
			Log.d("WebMessage.getActionName()=>" + webMessage.getActionName());
			Log.d("user_id=>" + webMessage.getParamValue("user_id"));
			Log.d("client_id=>" + webMessage.getParamValue("client_id"));
			Log.d("webMessage_url=>" + webMessage.getParamValue("url"));
			Log.d("email=>" + webMessage.getParamValue("email"));
			Log.d("webMessage_next=>" + webMessage.getParamValue("next"));
			
			// 서비스약관동의 화면
			if (webMessage.getActionName().startsWith("request"))
			{
				if (webMessage.getParamValue("url") != null)
				{
					// The first piece becomes the page name and the second its query. For example,
					// terms?x=1 split into terms and x=1 loads terms.html?x=1 under the HTML
					// storage directory, so a value without a query part leaves no second piece.
					String[] resultPars = StringUtil.getParseString(webMessage.getParamValue("url"), "?");
					Log.d("resultPars.length=>" + resultPars.length);
					
					String lurl = PuddingSettings.getCurrentHtmlSroageDir() + "/" + resultPars[0] + ".html?" + resultPars[1];
					Log.d("lurl=>" + lurl);
					try{
						mPuddingWebView.loadUrl(lurl);
					}
					catch (Exception e) {
						Log.e(e.getMessage(), e);
					}
				}
			}
			// 실패페이지
			else if (webMessage.getActionName().startsWith("loginfail"))
			{
				// The failure message arrives URL-encoded and is decoded before being shown. The
				// page is then reset to logIn.html carrying only the device id.
				String msg = URLDecoder.decode(webMessage.getParamValue("msg"));
				MessageUtil.AlertShow2(LoginNativeActivity.this, msg);
				
				String reurl = PuddingSettings.getCurrentHtmlSroageDir() + "/logIn.html?client_id=" + PuddingUtil.getDeviceID(getApplicationContext());
				try{
					mPuddingWebView.loadUrl(reurl);
				}
				catch (Exception e) {
					Log.e(e.getMessage(), e);
				}
			}
			// 로그인성공페이지
			else if (webMessage.getActionName().startsWith("LOGINOK") || webMessage.getActionName().startsWith("loginok"))
			{
				// Turning off popular-photo mode stops onBackPressed from sending the user to the
				// camera screen after a login.
				PuddingSettings.setPucaPopularPhotoMode(false);
				if(login_type != null && webMessage.getActionName().startsWith("loginok") && "facebook".equals(login_type)  )
				{
					
					
				}
				// Each session value is stored only when the page sent it, so a missing parameter
				// keeps the earlier stored value.
				if (webMessage.getParamValue("token") != null)
					PuddingPreference.setUserToken(webMessage.getParamValue("token"));
				if (webMessage.getParamValue("user_id") != null)
					PuddingPreference.setUserId(webMessage.getParamValue("user_id"));
				if (webMessage.getParamValue("user_name") != null)
					PuddingPreference.setUserName(webMessage.getParamValue("user_name"));
				if (webMessage.getParamValue("profile_picture") != null)
					PuddingPreference.setProfilePicture(webMessage.getParamValue("profile_picture"));
				
				Log.d("PuddingPreference.getClientId():" + PuddingPreference.getClientId());
				Log.d("PuddingPreference.getUserId():" + PuddingPreference.getUserId());
				Log.d("user_name=>" + webMessage.getParamValue("user_name"));
				Log.d("profile_picture=>" + webMessage.getParamValue("profile_picture"));
				
				PuddingSettings.validState = 200;
				
				// KPNS 등록
				PuddingSettings.onKpns();
				PuddingPreference.setIsLogin(true);

				// 서버콜 로딩
				initAppServerCall();
				
				
				// 가입처리
				if(PuddingSettings.mIsSignUp) {
					
					Log.e("LoginWebViewListener", ""+PuddingSettings.mIsSignUp);
					
					PuddingSettings.mIsSignUp = false;
					
					 
					// 로그인화면에서 가입한 경우 업로드 서비스를 띄우고 TimeLine으로 연결되어진다.
					// 로그인 화면은 가입과 페이스북 로그인 화면을 띄우는 시쿼스로 나타난다.
					if(!enterNewHereActivity)
					{
						Log.e("LoginWebViewListener", "로그인 페이지에서 가입할 경우");
						startService(new Intent(getApplicationContext(), UploadService.class));
						Intent intent = new Intent(getApplicationContext(), TimeLineActivity.class);
						intent.putExtra("SIGNUP", "FIRST");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						Log.e("LoginWebViewListener", "가입 페이지에서 가입할 경우");
						setResult(RESULT_OK);
					}
					
				}
				else {
					
					// 가입 또는 로그인 페이지를 띄우는 경우
					if(!enterNewHereActivity)
					{
						Log.e("LoginWebViewListener", "로그인 페이지에서 맵핑할 경우");
						Intent intent = new Intent(getApplicationContext(), TimeLineActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						Log.e("LoginWebViewListener", "가입 페이지에서 맵핑할 경우");
						// Result code 66666 tells the caller that a register or mapping screen
						// ended in a plain login rather than a new sign-up, as opposed to
						// RESULT_OK for a sign-up and 33333 from login().
						setResult(66666);
					}
				}
				// Cleared before finish so that no later callback on this instance follows the
				// register or mapping path.
				enterNewHereActivity = false;	// 로그인 액티비티의 시퀀스 초기화
				finish();	// 로그인 액티비티 종료
				
			}
			// 닫기(참여페이지로 이동)
			else if (webMessage.getActionName().startsWith("CLOSE"))
			{
				// CLOSE leaves the login screen for AppStartActivity and removes this activity
				// from the back stack.
				Intent intent = new Intent(getApplicationContext(), AppStartActivity.class);
				startActivity(intent);
				finish();
			}

			else if (webMessage.getActionName().indexOf("www.facebook.com/dialog/permissions.request") != -1)
			{
				Log.d("next=>" + webMessage.getParamValue("next"));
				Log.d("redirect_uri=>" + webMessage.getParamValue("redirect_uri"));
				Log.d("state=>" + webMessage.getParamValue("state"));
				Log.d("perms=>" + webMessage.getParamValue("perms"));
				
				try{
					mPuddingWebView.loadUrl(url);
				}
				catch (Exception e) {
					Log.e(e.getMessage(), e);
				}
			}
			else if (webMessage.getActionName().indexOf("request") != -1)
			{
				try{
					mPuddingWebView.loadUrl(url);
				}
				catch (Exception e) {
					Log.e(e.getMessage(), e);
				}
			}
			else if (webMessage.getActionName().startsWith("www.pudding.to/user/facebook/init.kth"))
			{
				// 회원가입 페이지에서 페이스북 가입버튼을 눌렀을때 발생하는 리턴값
				// 페이스북 가입절차 프로세스를 실행한다.
				facebookLogin();
			}
			else
			{
				try{
					mPuddingWebView.loadUrl(url);
				}
				catch (Exception e) {
					Log.e(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * A completed Facebook login is passed to ProfileSettingController.FacebookLogin, whose result
	 * arrives in FacebookLoginHandler. The error paths clear all web cookies so the next attempt
	 * starts without the old Facebook session, and every failure path closes the progress dialog.
	 */
	public void facebookLogin()
	{
		// 페이스북 로그인 처리
		this.manager.facebookLogin(new Manager.RequestLoginListener()
		{
			@Override
			public void onLoginComplete(String userName, String uniqueId, String token, long tokenExpires)
			{
				// The progress dialog opened here is closed by FacebookLoginHandler in every case
				// it handles.
				openProgressDialog();
				
				manager.facebookRequestIdInfo();			// 유저 정보 요청합니다.
					
				// A new controller is created with a fresh FacebookLoginHandler for each login
				// attempt, replacing any earlier one.
				mProfileSettingController	=	new ProfileSettingController(new FacebookLoginHandler());
				// 유저 토큰을 받아옵니다.
				mProfileSettingController.FacebookLogin(manager.getFacebookUniqueId(), manager.getFacebookId(), manager.getFacebookEmailId(), manager.getFacebookToken() );
			}

			@Override
			public void onFacebookError(FacebookError e)
			{
				// Facebook 로그인시 오류가 발생할 경우, 모든 쿠키를 초기화 해줍니다.
				CookieManager.getInstance().removeAllCookie();
				closeProgressDialog();
			}

			@Override
			public void onError(DialogError e)
			{
				// 로그인창 종료 시 오류가 발생할 경우, 모든 쿠키를 초기화 해줍니다.
				CookieManager.getInstance().removeAllCookie();
				closeProgressDialog();

			}

			@Override
			public void onCancel()
			{
				closeProgressDialog();
			}
		});
	}

	/**
	 * Only the exact string "Login" starts the native Facebook login; any other value is ignored.
	 */
	public class FacebookLoginListener implements FacebookWebLoginListener
	{
		@Override
		public void callBack(String facebookLogin)
		{
			if("Login".equals(facebookLogin))
			{
				
				Log.e("facebookLogin");
				uiHandler.sendEmptyMessage(0);
				
			}
		}
	}

	/**
	 * Created during construction on the main thread, so facebookLogin always runs on the UI
	 * thread even when the web view's callback arrives elsewhere.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				facebookLogin();
			}
		
			return false;
		}
	});
	
	/**
	 * Applies the server's answer to a Facebook login. The type "register" opens the Facebook
	 * sign-up page, "mapping" opens the page that links to an existing account, and "login" signs
	 * in directly. Any other type, including null, only closes the progress dialog.
	 */
	public class FacebookLoginHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				
				case PuddingSettings.IS_FACEBOOK_LOGIN_FAIL: 			// 로그인 시 실패 했을때
					Log.d("IS_FACEBOOK_LOGIN_FAIL");
					PuddingNetException pne = (PuddingNetException) msg.obj;
					if (pne != null)
					{
						Toast.makeText(getApplicationContext(), pne.getMessage(), Toast.LENGTH_LONG).show();
						PuddingUtil.applyPuddingNetException(getApplicationContext(), PuddingSettings.IS_FACEBOOK_LOGIN_FAIL, pne);
					}
					
					closeProgressDialog();
					break;
				case PuddingSettings.IS_FACEBOOK_LOGIN_SUCCESS: 				// 로그인시 성공했을때
					
					Log.d("IS_FACEBOOK_LOGIN_SUCCESS");
					// 접속유저 정보
					connectedUser = (ConnectedUser) msg.obj;
					
					// The user's Facebook email, client id, register id and Facebook token are
					// passed to the sign-up page in its query string.
					if("register".equals(connectedUser.getType())) {
					
						// 가입페이지 주소=>이메일이 가입이 안되었을 때
						
						String lurl = PuddingSettings.getCurrentHtmlSroageDir() + "/singupFacebook.html?email=" + manager.getFacebookEmailId() 
													+ "&client_id=" + PuddingPreference.getClientId() 
													+ "&register_id=" + connectedUser.getRegister_id()
													+ "&fb=" + manager.getFacebookToken();
						
						try{
							mPuddingWebView.loadUrl(lurl);
						}
						catch (Exception e) {
							Log.e(e.getMessage(), e);
						}
						
					}
					else if("mapping".equals(connectedUser.getType())) {
						
						// 매핑페이지 주소=>가입된 이메일 때문에 기존 사용자와 매핑을 수권해야하는 페이지 
						
						String lurl = PuddingSettings.getCurrentHtmlSroageDir() + "/singupFacebookAlready.html?email=" + manager.getFacebookEmailId() 
													+ "&client_id=" + PuddingPreference.getClientId() 
													+ "&register_id=" + connectedUser.getRegister_id()
													+ "&fb=" + manager.getFacebookToken()
													+ "&user_id=" + connectedUser.getAuthorize().getUid();

						
						try{
							mPuddingWebView.loadUrl(lurl);
						}
						catch (Exception e) {
							Log.e(e.getMessage(), e);
						}
					}
					else if("login".equals(connectedUser.getType())) {

						// 가입이 되어있고 매핑을 수권한경우가 해당되며 자동로그인 처리
						
						if (connectedUser.getAuthorize().getToken() != null)
							PuddingPreference.setUserToken(connectedUser.getAuthorize().getToken());
						if (connectedUser.getAuthorize().getUid() != null)
							PuddingPreference.setUserId(connectedUser.getAuthorize().getUid());
						if (connectedUser.getAuthorize().getUsername() != null)
							PuddingPreference.setUserName(connectedUser.getAuthorize().getUsername());
						if (connectedUser.getAuthorize().getProfile_picture() != null)
							PuddingPreference.setProfilePicture(connectedUser.getAuthorize().getProfile_picture());
						
						Log.d("PuddingPreference.getClientId():" + PuddingPreference.getClientId());
						Log.d("PuddingPreference.getUserId():" + PuddingPreference.getUserId());
						Log.d("user_name=>" + connectedUser.getAuthorize().getUsername());
						Log.d("profile_picture=>" + connectedUser.getAuthorize().getProfile_picture());
						
						// KPNS 등록
						PuddingSettings.validState = 200;
						PuddingSettings.onKpns();
						PuddingPreference.setIsLogin(true);
						
						// 서버콜 로딩
						initAppServerCall();
						
						Log.e("FacebookLoginHandler", "로그인 페이지에서 페이스북으로 로그인 성공 경우");
						
						// connectSns is started after login is marked, but the activity finishes
						// right after, so connectSnsHandler's result is handled after finish().
						mProfileSettingController	=	new ProfileSettingController(new connectSnsHandler());
						
						mProfileSettingController.connectSns("FB", manager.getFacebookUniqueId(), manager.getFacebookId(), "", manager.getFacebookToken());
						
						// 현 로그인페이지 종료
						Intent intent = new Intent(getApplicationContext(), TimeLineActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					
					
					// Closing the dialog here covers register, mapping and login, and also any
					// other type.
					closeProgressDialog();			// background progress dialog를 중지합니다.
					
					break;
				default:
					closeProgressDialog();
				break;
			}
		}
	}
	
	/**
	 * Both SNS success results are only logged. On failure, the exception is handed to PuddingUtil
	 * when one is attached, and the progress dialog is closed.
	 */
	public class connectSnsHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case PuddingSettings.CONNECT_TWITTER_SUCCESS:							//트위터 연동 성공시
					Log.d("CONNECT_TWITTER_SUCCESS");
						
					break;

				case PuddingSettings.CONNECT_FACEBOOK_SUCCESS:							//페이스북 연동 성공시
					Log.d("CONNECT_FACEBOOK_SUCCESS");

					break;

				case PuddingSettings.CONNECT_SNS_FAIL: 							//연동 실패 및 에러발생시
					
					Log.d("CONNECT_SNS_FAIL");
					
					PuddingNetException pne = (PuddingNetException) msg.obj;
					if (pne != null)
					{
						PuddingUtil.applyPuddingNetException(getApplicationContext(), PuddingSettings.CONNECT_SNS_FAIL, pne);
					}
					
					closeProgressDialog();			// background progress dialog를 중지합니다.
					
					break;

				default:
					closeProgressDialog(); // background progress dialog를 중지합니다.
					break;
			}
		}
	}
	
	
	/**
	 * Clears the app cache, then fetches and stores the app-init info on a new thread. Network and
	 * other errors are only logged, so the stored app-init info is left unchanged when the call
	 * fails.
	 */
	public void initAppServerCall()
	{
		// 이곳에서 앱초기화 서버콜이 이뤄져야 한다.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try{
					
					// 이미지 캐쉬를 삭제한다.
					PuddingUtil.clearPuddingAppCache();

					Log.d("initAppServerCall", "start");

					// appinit을 해서 데이터를 가져온다.
					PuddingAppInit newPuddingAppInit = PuddingAppInitApi.getAppInitInfo(getApplicationContext());
					PuddingSettings.setPuddingAppInitInfo(newPuddingAppInit);

					Log.d("initAppServerCall", "stop");

				}
				catch (PuddingNetException pe) {
					Log.e(pe.getMessage(), pe);
				}
				catch (Exception e) {
					Log.e(e.getMessage(), e);
				}
			}
		}).start();
	}
	
	/**
	 * This path is used when a caller opens the activity with LOGIN_TYPE "login". It marks the
	 * session as logged in, starts the app-init call and returns 33333 to the caller.
	 */
	public void login()
	{
		Log.e("login()", "가입페이지에서 로그인 성공할 경우");
		PuddingSettings.validState = 200;
		
		// KPNS 등록
		PuddingSettings.onKpns();
		PuddingPreference.setIsLogin(true);

		// 서버콜 로딩
		initAppServerCall();
		setResult(33333);
		finish();
		
	}
	
	@Override
	public void onBackPressed()
	{
		// In popular-photo mode the camera screen is opened and finish() is called, but
		// super.onBackPressed() still runs afterwards.
		if(PuddingSettings.isPucaPopularPhotoMode())
		{
			Intent intent = new Intent(getApplicationContext(), PuddingCameraPopularActivity.class);
			intent.putExtra("EXTRA", "PUDDINGCAMERA");
			startActivity(intent);
			finish();
		}
		
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed only while the web view has history. Otherwise it reaches super
		// and then onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mPuddingWebView.canGoBack() )
		{
			Log.d("mPuddingWebView.getUrl():" + mPuddingWebView.getUrl());
			
			// On the Facebook sign-up pages, back closes the activity when LOGIN_TYPE is
			// "facebook". Otherwise it clears the history and reloads the login page, so going
			// back cannot reach the Facebook pages again.
			if(mPuddingWebView.getUrl().contains("singupFacebook.html") || mPuddingWebView.getUrl().contains("singupFacebookAlready.html")) {
				
				if(login_type != null && login_type.equals("facebook"))
				{
					finish();
				}else{
					mPuddingWebView.clearHistory();
					mPuddingWebView.loadUrl(url);
				}
			}else if(mPuddingWebView.getUrl().contains("logIn.html")) {
				finish();
			}else{
				mPuddingWebView.goBack();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
