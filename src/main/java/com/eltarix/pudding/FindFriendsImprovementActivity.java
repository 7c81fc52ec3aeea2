/*
 * Builds a friend-finding screen that joins a web view for searching the service's own users with
 * a list of friends pulled from a linked Facebook or Twitter account, plus invite shortcuts
 * through contacts SMS and a messenger link. On creation it asks ProfileSettingController which
 * networks are linked. IsConnectedSnsHandler then calls connectedServiceStatus, which requests the
 * external friend list that IsUsedPuddingHandler loads into the adapter. Row buttons report to
 * FollowStatus, which stores the row in mCurrentPosition before sending a follow or invite
 * request, so ProfileHandler and InvitationFriendsHandler later update that same row. The flags
 * mIsFacebookConnected, mIsTwitterConnected and mCallFacebook, together with whichever arrow icon
 * is visible, decide which network each reload uses. Every server result arrives as a Message code
 * on a Handler subclass created on the UI thread.
 */
package com.eltarix.pudding;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltarix.pudding.adapter.FindFriendsImprovementAdapter;
import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.ConnectedUser;
import com.eltarix.pudding.data.ExternalFriends;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.receiver.PuddingNewsReceiver;
import com.eltarix.pudding.sns.DialogError;
import com.eltarix.pudding.sns.FacebookError;
import com.eltarix.pudding.sns.Manager;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.AesUtil;
import com.eltarix.pudding.util.KakaoLink;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.web.FollowStatusListener;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the top title menu callbacks so the left and right title buttons can open the news
 * and profile screens.
 */
public class FindFriendsImprovementActivity extends BaseActivity implements TopTitleMenu.OnTopTitleAreaClickListener{
	static final PLog Log = new PLog( "FindFriendsImprovementActivity" );
	/**
	 * Request code for the Twitter login activity; onActivityResult passes every code other than
	 * this and PICK_CONTACT to manager as a Facebook login result.
	 */
	private static final int CALL_REQUEST = 123;
	/**
	 * Values passed to connectedServiceStatus. They are plain sequential codes, not bit flags: the
	 * combined Facebook and Twitter case is 0x5, while 0x1 | 0x2 gives 0x3, the contacts value.
	 */
	public static final int IS_CONNECTED_FACEBOOK			= 0x1;
	public static final int IS_CONNECTED_TWITTER 			= 0x2;
	public static final int IS_CONNECTED_CONTACTS 		= 0x3;
	public static final int IS_CONNECTED_CACAO 				= 0x4;
	public static final int IS_CONNECTED_FACEBOOK_TWITTER = 0x5;
	/**
	 * Request code for the contact picker started from the contacts icon.
	 */
	public static final int PICK_CONTACT = 6;
	
	private EditText mFindFriendsEt				= null;
	private TextView mNoneListData 					= null;
	private ImageView mfacebookIv 					= null;
	private ImageView mTwitterIv 					= null;
	private ImageView mContactsIv 					= null;
	private ImageView mCacaoIv                    = null;
	private ImageView mfacebookArrowIv 			= null;
	private ImageView mTwitterArrowIv 			= null;
	
	private LinearLayout mCacaoLl                 = null;
	
	/**
	 * Social login helper bound to this activity; after a login it also holds the Twitter and
	 * Facebook ids and tokens that are read back when the account is linked.
	 */
	private Manager manager 							= null;
	/**
	 * Whether each network is linked; an icon tap loads that network's friends when true and
	 * starts a login when false.
	 */
	private boolean mIsTwitterConnected 			= false;
	private boolean mIsFacebookConnected 			= false;
	/**
	 * True when the latest external friend request was for Facebook; IsUsedPuddingHandler reads it
	 * to choose which arrow to show.
	 */
	private boolean mCallFacebook 					= false;
	/**
	 * Action name last sent through FollowStatus; ProfileHandler passes it to followChanger when a
	 * follow succeeds.
	 */
	private String mFollowStatus 						= null;
	
	/**
	 * A new controller is made for every request, each bound to the handler that should receive
	 * that request's result.
	 */
	private ProfileSettingController mProfileSettingController   = null;
	private List<ConnectedUser> mConnectedUser         = null;
	PuddingNewsReceiver mPushNewsReceiver   = null;
	
	private ListView mFindFriendsImprovementListView = null;
	private FindFriendsImprovementAdapter  mFindFriendsImprovementAdapter = null;
	private List<ExternalFriends> mExternalFriends = null;
	
	/**
	 * Adapter count, read again at the start of every message IsUsedPuddingHandler receives.
	 */
	private int mCurrentListSize = 0;
	/**
	 * Size of the last external friend list loaded; together with mCurrentListSize it shifts image
	 * positions.
	 */
	private int mAddListItem = 0;

	
	/**
	 * Adapter row of the latest follow or invite action. The loading and changer methods all act
	 * on this one row, so only the result of the latest action is tracked.
	 */
	int mCurrentPosition = 0;
	ProfileController mProfileController		   = null;
    
	private PuddingWebView mPuddingWebView		   = null;
	private String strMessage = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_friends_improvement_main_activity);
        
        // Both header views are added before setAdapter, which older platform versions require.
        // The list view counts them in its own positions but not in the adapter's.
        mFindFriendsImprovementAdapter = new FindFriendsImprovementAdapter(this);
        mFindFriendsImprovementListView = (ListView) findViewById(R.id.lv_findfriendsList);
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout findyourselfHeaderView = (FrameLayout)inflater.inflate(R.layout.find_friends_improvement_yourself_header, null);
        FrameLayout externalHeaderView = (FrameLayout)inflater.inflate(R.layout.find_friends_improvement_external_header, null);
        mFindFriendsImprovementListView.addHeaderView(findyourselfHeaderView);
        mFindFriendsImprovementListView.addHeaderView(externalHeaderView);
        mFindFriendsImprovementListView.setAdapter(mFindFriendsImprovementAdapter);

        manager = new Manager(this, this);
        // Row buttons in the adapter report their actions through FollowStatus.
        mFindFriendsImprovementAdapter.setOnFollowStatusListener(new FollowStatus());
        mFindFriendsEt = (EditText) findViewById(R.id.et_searchFriends);
        mfacebookIv = (ImageView) findViewById(R.id.iv_facebook);
        mfacebookArrowIv = (ImageView) findViewById(R.id.iv_facebook_arrow);
        mTwitterIv = (ImageView) findViewById(R.id.iv_twitter);
        mTwitterArrowIv = (ImageView) findViewById(R.id.iv_twitter_arrow);
        mContactsIv = (ImageView) findViewById(R.id.iv_contacts);
        mCacaoIv = (ImageView) findViewById(R.id.iv_cacao);
        mCacaoLl = (LinearLayout)findViewById(R.id.ll_cacao);
        mNoneListData  = (TextView) findViewById(R.id.tv_noneListDate);
        mPuddingWebView = (PuddingWebView) findViewById(R.id.wv_findYourself);
		
        // The client forwards page messages to FindYourselfWebViewListener, and the web view sends
        // its dialogs through openDlgHandler.
        PuddingWebViewClient puddingWebViewClient= new PuddingWebViewClient(getApplicationContext());
        mPuddingWebView.setDlgHandler(openDlgHandler);
        puddingWebViewClient.setPuddingWebListener(new FindYourselfWebViewListener());
		mPuddingWebView.setWebViewClient(puddingWebViewClient);
		// The cache is cleared before each load so the page is read fresh; onKeyDown reloads it
		// the same way.
		mPuddingWebView.clearCache(true);
		// Loads the search page from local HTML storage, with the user's token and id added as
		// query parameters.
		String url = PuddingSettings.getCurrentHtmlSroageDir()+"/findFriendsSearch.html?" + "token=" + PuddingPreference.getUserToken() + "&user_id=" + PuddingPreference.getUserId();


		mPuddingWebView.loadUrl(url);
		
        
        // Receiver for news badge counts; it is registered in onResume and unregistered in
        // onPause, not here.
        mPushNewsReceiver = new PuddingNewsReceiver(new MessagePushHandler());
        
        // This progress dialog is closed by IsConnectedSnsHandler, or by the friend list handler
        // when a network is linked.
        openProgressDialog();
        mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
        mProfileSettingController.isConnectedSns();
        // Shown until a linked network is found.
        mNoneListData.setVisibility(View.VISIBLE);

        
        mFindFriendsEt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// Keywords shorter than two characters only get a toast; returning true
					// consumes the action, so no search runs.
					if(mFindFriendsEt.getText().length() < 2){
						MessageUtil.PhotoSNSToastShort(getApplicationContext(), getString(R.string.find_friends));
						return true;
					}
					// The list and the empty text are hidden so the web view's results fill the
					// screen; onKeyDown checks for this GONE state to go back.
					mFindFriendsImprovementListView.setVisibility(View.GONE);
					mNoneListData.setVisibility(View.GONE);
					hideKeyboard();
	
					// escape the keyword so it stays inside the JavaScript string literal
					String keyword = mFindFriendsEt.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
					// For the input O'Neil the call becomes javascript:searchFriends('O\'Neil'),
					// so the quote stays inside the argument.
					String url = "javascript:searchFriends('"+keyword+"')";
					mPuddingWebView.loadUrl(url);
				}
				// Returning false, even after a search, lets the default editor handling still
				// run.
				return false;
			}
		});
        
        
        
        
		mfacebookIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A linked account loads its friend list with the fixed arguments "0" and "200"
				// used by every list request in this class; an unlinked one starts the Facebook
				// login.
				if(mIsFacebookConnected){
					openProgressDialog();
					// Set before the request so the result handler shows the Facebook arrow.
					mCallFacebook = true;
					mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
					mProfileSettingController.externalPuddingUser("FB", "0", "200");
				}else{
					facebookLogin();
				}
			}
		});

        mTwitterIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mIsTwitterConnected){
					openProgressDialog();
					mCallFacebook = false;
					mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
					mProfileSettingController.externalPuddingUser("TW", "0", "200");
				}else{
					// Twitter login runs in its own activity; its result comes back to
					// onActivityResult under CALL_REQUEST.
					Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
					intent.putExtra("LOGIN_TYPE", "TW");
					startActivityForResult(intent, CALL_REQUEST);
				}
			}
		});

        mContactsIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens only after the user confirms the alert.
				MessageUtil.AlertShowYesNo(FindFriendsImprovementActivity.this,  getString(R.string.find_friends_contract_alert), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This dialog is closed as soon as the picker returns, whatever the
						// result.
						openProgressDialog();
			    		// Picking from the phone data URI returns a single phone row whose last
			    		// path segment is that row's id.
			    		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
						startActivityForResult(intent, PICK_CONTACT);
					}
				});
			}
		});
        
        mCacaoIv.setOnClickListener(new View.OnClickListener() {

           public void onClick(View v) {
        	  // encrypt runs on every tap and returns an empty string when there is no user id or
        	  // a step throws.
        	  final String encryptUrl = encrypt();
        	  // The event invitation is offered only when the language is Korean, isEventDay holds
        	  // and the encrypted id is not null; otherwise the standard invitation is offered.
        	  if(PuddingSettings.getCurrentLanguage().equals("ko") && isEventDay() && encryptUrl != null){
	        	  MessageUtil.AlertShowYesNo(FindFriendsImprovementActivity.this,  "현재 카카오톡 초대 이벤트가 진행되고 있습니다. 계속 하시겠습니까?", new DialogInterface.OnClickListener() {
                 
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                 // The event message puts the user's name in front of fixed text, and the link
	                 // carries the encrypted, URL-encoded user id at its end.
	                 strMessage = PuddingPreference.getUserName() + "님이 푸딩.투로 초대합니다.\n지금 푸딩.투로 초대하거나 가입하면 경품의 행운이!\n";	                 
	                 cacaoSendMSG(strMessage, "http://event.service.example/kakao/" + encryptUrl);

	              }
	           });
        	  }else{
        		  MessageUtil.AlertShowYesNo(FindFriendsImprovementActivity.this,  getString(R.string.find_friends_cacao_alert), new DialogInterface.OnClickListener() {
	                  
	                  @Override
	                  public void onClick(DialogInterface dialog, int which) {
	                     // The non-event path sends the common invitation string with a fixed
	                     // short link.
	                     cacaoSendMSG(getString(R.string.find_friends_invitation_text_common), "http://short.example");

	                  }
	               });
        	  }
           }
        });
   
        // Registers this screen and its title menu with BaseActivity and adds the bottom
        // navigation; an analytics event then records the visit.
        super.setCurrentActivityClass(getClass());
        super.setTopTitleMenu(this);
        super.setBottomGNB();
        callKissMatrics(KissMetrics.FIND_FRIENDS_EVENT);
    }
    
    
    /**
     * Records a named analytics event with no extra properties; FollowStatus also uses it to
     * record follow events per network.
     */
    public void callKissMatrics(String msg){
       KissMetrics.getInstance(getApplicationContext()).recordEventWithID(msg, null);
    }
    
    /**
     * Builds a messenger link from the message, link, package id, app version and display name in
     * UTF-8. It is started only when isAvailable says the messenger can take it, and any exception
     * is only printed, so the user sees nothing on failure.
     */
    public void cacaoSendMSG(String strMessage, String strURL){
       
       String strAppId  = "com.eltarix.pudding"; 
       String strAppVer = PuddingSettings.getAppVersion(); 
       String strAppName = getString(R.string.find_friends_cacao_app_name); 
       
       try {
          KakaoLink link = new KakaoLink(this, strURL, strAppId, strAppVer, strMessage, strAppName, "UTF-8");
          if (link.isAvailable()) {
             startActivity(link.getIntent());
             
          }
       } catch (Exception e) {
          e.printStackTrace();
       }
    }

	/**
	 * Back first leaves search results: when the list is GONE after a search, it reloads the
	 * search page, shows the list again and shows the empty text only if neither network is
	 * linked. Otherwise back finishes the activity.
	 */
	public  boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is always consumed by returning true; other keys go to BaseActivity.
        boolean retval = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mFindFriendsImprovementListView.getVisibility() == View.GONE){
            	mPuddingWebView.clearCache(true);
            	// Same URL as built in onCreate.
            	String url = PuddingSettings.getCurrentHtmlSroageDir()+"/findFriendsSearch.html?" + "token=" + PuddingPreference.getUserToken() + "&user_id=" + PuddingPreference.getUserId();
        		mPuddingWebView.loadUrl(url);
            	mFindFriendsImprovementListView.setVisibility(View.VISIBLE);
            	mNoneListData.setVisibility(View.GONE);
            	if(!mIsTwitterConnected && !mIsFacebookConnected){
            		mNoneListData.setVisibility(View.VISIBLE);
            	}
            }else{
            	finish();
            }
        }else {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
	}


    
    @Override
	protected void onDestroy() {
		Log.d("onDestroy");
		if(mFindFriendsImprovementAdapter != null){
			
		}
		// The receiver was already unregistered in onPause, which the lifecycle runs before
		// onDestroy; only the reference is dropped here.
		mPushNewsReceiver = null;
		super.onDestroy();
	}
	
	
	
	@Override
	protected void onResume() {
		// Registered on every resume and removed in onPause, so badge counts only arrive while
		// this screen is in front.
		registerReceiver(mPushNewsReceiver, new IntentFilter(
				"com.eltarix.pudding.receiver.NEWS"));
		
		// The badge starts from the stored count, because the receiver is not registered while the
		// screen is paused.
		setLeftTitleNewsCnt(PuddingPreference.getNowBadgeCount());
		
		// Scans every installed app and shows the messenger invite row only if that package is
		// present; nothing here hides the row again.
		final List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo info : packages) {
        	if("com.kakao.talk".equals(info.packageName)){
        		mCacaoLl.setVisibility(View.VISIBLE);
        	}
		}
		
		// A flag in PuddingSettings asks for the linked networks to be read again on return; it is
		// cleared right after the request so the check runs only once.
		if(PuddingSettings.isSNSConnection()){
        	openProgressDialog();
        	mProfileSettingController = new ProfileSettingController(new IsConnectedSnsHandler());
            mProfileSettingController.isConnectedSns();
            PuddingSettings.setSNSConnection(false);
        }
		
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mPushNewsReceiver);
		super.onPause();
	}
	
	
	protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful Twitter login, the ids and tokens held by manager are sent to the server
        // through connectSns, and the reply goes to connectSnsHandler; a cancelled login does
        // nothing.
        if(requestCode == CALL_REQUEST) {
            if(resultCode == RESULT_OK) {
                ///////////////////////////////로그인이 성공했을때
            	openProgressDialog();
        		mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
        		mProfileSettingController.connectSns("TW", manager.getTwitterUniqueId(),
        				manager.getTwitterId(), 
        				manager.getTwitterTokenSecret(), 
        				manager.getTwitterToken());
            }
        }else if(requestCode == PICK_CONTACT){
        	// Closes the dialog opened before the picker for every result, including a cancel.
        	closeProgressDialog();
	         if (resultCode == RESULT_OK) {
	             // The picked row's id is used to query the phone table for that row; an SMS
	             // starts only when exactly one row matches.
	             String id = data.getData().getLastPathSegment();
	             Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{ id }, null);
	             // Phone.DATA is the column that holds the phone number.
	             int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
	             if (c.getCount() == 1 && c.moveToFirst()) {
	                 String phone = c.getString(phoneIdx);
	 				// The smsto: address opens a messaging app with the number filled in, and the
	 				// sms_body extra fills in the common invitation text.
	 				Uri uri   = Uri.parse( "smsto:" + phone);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", getString(R.string.find_friends_invitation_text_common));
					startActivity(it);
	             }
	         }
	     }else {
        	// Any other request code is taken as part of the Facebook login flow and handed to
        	// manager.
        	manager.authorizeCallback(requestCode, resultCode, data);
        }
    }
	
	
	/**
	 * Starts a Facebook login through manager. On success it opens the dialog and links the
	 * account on the server with an empty token secret, where the Twitter link passes one. Errors
	 * close the dialog, and a cancel does nothing because no dialog is open yet.
	 */
	public void facebookLogin(){
		manager.facebookLogin(new Manager.RequestLoginListener() {
			
			public void onLoginComplete(final String userName, String uniqueId, String token, long tokenExpires){
				Log.d("userName: "+userName + " tokenExpires: " + tokenExpires);
                openProgressDialog();
				// Called before getFacebookUniqueId and getFacebookId are read for the link
				// request below.
				manager.facebookRequestIdInfo();
				mProfileSettingController = new ProfileSettingController(new connectSnsHandler());
				mProfileSettingController.connectSns("FB", manager.getFacebookUniqueId(), 
						manager.getFacebookId(), "", manager.getFacebookToken());

			}
			
			public void onError(DialogError e){
				closeProgressDialog();
				Log.d("onError: "+e);
			}
			
			public void onFacebookError(FacebookError e){
				closeProgressDialog();
				Log.d("onFacebookError: "+e);
			}
			
			public void onCancel(){
				
			}
		});
	}
	
	
    
	//////////////////////////////////////////////////////////////////////////////////////////
	public class connectSnsHandler extends android.os.Handler{
		/**
		 * Receives the result of linking an account. On success it marks that network as linked
		 * and current, shows its arrow and at once requests its friends, leaving the progress
		 * dialog for IsUsedPuddingHandler to close.
		 */
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
				case PuddingSettings.CONNECT_TWITTER_SUCCESS:
					Log.d("CONNECT_TWITTER_SUCCESS");
					mNoneListData.setVisibility(View.GONE);
					mIsTwitterConnected = true;
					mCallFacebook = false;
					mTwitterIv.setImageResource(R.drawable.friend_search_twitter_on);
					mTwitterArrowIv.setVisibility(View.VISIBLE);
					mfacebookArrowIv.setVisibility(View.INVISIBLE);
				    mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
				    mProfileSettingController.externalPuddingUser("TW", "0", "200");
					break;
					
				case PuddingSettings.CONNECT_SNS_FAIL:
					Log.d("CONNECT_SNS_FAIL");
					// The exception may be missing; it is reported only when present, and the
					// dialog is closed either way.
					PuddingNetException pne = (PuddingNetException)msg.obj;
					if(pne != null){
						PuddingUtil.applyPuddingNetException(getApplicationContext(), msg.what, pne);
					}
					closeProgressDialog();
				break;
					
				case PuddingSettings.CONNECT_FACEBOOK_SUCCESS:
					Log.d("CONNECT_FACEBOOK_SUCCESS");
					mNoneListData.setVisibility(View.GONE);
					mCallFacebook = true;
					mIsFacebookConnected = true;
					mfacebookIv.setImageResource(R.drawable.friend_search_facebook_on);
					mTwitterArrowIv.setVisibility(View.INVISIBLE);
					mfacebookArrowIv.setVisibility(View.VISIBLE);
				    mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
				    mProfileSettingController.externalPuddingUser("FB", "0", "200");
				break;
					
				default:
					closeProgressDialog();
				break;
			}	
		}
	}
	
	/**
	 * Applies the linked state that IsConnectedSnsHandler found: it sets flags and icons, shows
	 * the list and requests one network's friends, Facebook first when both are linked. It never
	 * clears the other network's flag, so callers reset that flag themselves.
	 */
	public void connectedServiceStatus(int ConnectedService){
		switch(ConnectedService){
			case IS_CONNECTED_FACEBOOK:
				mIsFacebookConnected = true;
				mFindFriendsImprovementListView.setVisibility(View.VISIBLE);
				mfacebookIv.setImageResource(R.drawable.friend_search_facebook_on);
				mTwitterIv.setImageResource(R.drawable.friend_search_twitter_off);
				mCallFacebook = true;
				mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
			    mProfileSettingController.externalPuddingUser("FB", "0", "200");
			break;
			
			case IS_CONNECTED_TWITTER:
				mIsTwitterConnected = true;
				mFindFriendsImprovementListView.setVisibility(View.VISIBLE);
				mfacebookIv.setImageResource(R.drawable.friend_search_facebook_off);
				mTwitterIv.setImageResource(R.drawable.friend_search_twitter_on);
				mCallFacebook = false;
				mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
			    mProfileSettingController.externalPuddingUser("TW", "0", "200");
			break;
			
			case IS_CONNECTED_FACEBOOK_TWITTER:
				mIsFacebookConnected = true;
				mIsTwitterConnected = true;
				mFindFriendsImprovementListView.setVisibility(View.VISIBLE);
				mfacebookIv.setImageResource(R.drawable.friend_search_facebook_on);
				mTwitterIv.setImageResource(R.drawable.friend_search_twitter_on);
				mCallFacebook = true;
								mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
			    mProfileSettingController.externalPuddingUser("FB", "0", "200");
			break;
			
			default:
			break;
		}
	}
    
	/**
	 * Sets only the Twitter flag; value is not read.
	 */
	public void connectedTwitterStatus(int value){
		mIsTwitterConnected = true;
	}
	
	/**
	 * Marks the row at mCurrentPosition as loading, writes it back to the adapter and redraws;
	 * FollowStatus calls it before every request.
	 */
	public void startLoading(){
		ExternalFriends external = (ExternalFriends)mFindFriendsImprovementAdapter.getItem(mCurrentPosition);
		external.setLoding(true);
		mFindFriendsImprovementAdapter.setNews(mCurrentPosition, external);
		mFindFriendsImprovementAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the loading mark on the same row, and does nothing when the adapter has no item
	 * there.
	 */
	public void stopLoading(){
		ExternalFriends external = (ExternalFriends)mFindFriendsImprovementAdapter.getItem(mCurrentPosition);
		if(external != null){
		external.setLoding(false);
		mFindFriendsImprovementAdapter.setNews(mCurrentPosition, external);
		mFindFriendsImprovementAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Turns the action name into the follow code stored on the row: "unFollow" gives 0, "Follow"
     * gives 1 and "privacy" gives 4, while any other name only clears loading. For example, a
     * successful follow with mFollowStatus "Follow" stores 1 and redraws the row.
     */
    public void followChanger(String status){
        ExternalFriends external = (ExternalFriends)mFindFriendsImprovementAdapter.getItem(mCurrentPosition);
        if(external != null){
         external.setLoding(false);
         if("unFollow".equals(status)){
         	external.setFollow(0);
         }else if("Follow".equals(status)){
         	external.setFollow(1);
         }else if("privacy".equals(status)){
         	external.setFollow(4);
         }
         mFindFriendsImprovementAdapter.setNews(mCurrentPosition, external);
     	 mFindFriendsImprovementAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * After a successful invitation, marks the row as invited (1) and clears loading.
     */
    public void inviteChanger(){
        ExternalFriends external = (ExternalFriends)mFindFriendsImprovementAdapter.getItem(mCurrentPosition);
        if(external != null){
      	 external.setLoding(false);
      	 external.setInvited(1);
      	 mFindFriendsImprovementAdapter.setNews(mCurrentPosition, external);
      	 mFindFriendsImprovementAdapter.notifyDataSetChanged();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    public class FollowStatus implements FollowStatusListener{

		/**
		 * Called by the adapter for a row action. Row and action are stored first because the
		 * response handlers read them later, and the row shows as loading before any request is
		 * sent.
		 */
		@Override
		public void callBack(String followStatus, String userId, int currrentPosition, String friendId) {

			Log.d("followStatus", "followStatus : " + followStatus);
			mCurrentPosition = currrentPosition;
			mFollowStatus = followStatus;
						
			startLoading();
			// The setFollow request codes are 2 for unFollow and 1 for Follow, which differ from
			// the 0 and 1 that followChanger stores on the row.
			if("unFollow".equals(followStatus)){
				mProfileController  = new ProfileController(new ProfileHandler());
				mProfileController.setFollow(userId, 2);
			}else if("Follow".equals(followStatus)){

				// The visible arrow shows which network's list is on screen, so the follow event
				// is recorded for that network.
				if(mfacebookArrowIv.getVisibility() == View.VISIBLE){
				      callKissMatrics(KissMetrics.FIND_FRIENDS_FB_FOLLOW_EVENT);
				   }else if(mTwitterArrowIv.getVisibility() == View.VISIBLE){
				      callKissMatrics(KissMetrics.FIND_FRIENDS_TW_FOLLOW_EVENT);
				   }
				
				mProfileController  = new ProfileController(new ProfileHandler());
				mProfileController.setFollow(userId, 1);
			}else if("invitationTW".equals(followStatus)){
				// The Twitter and Facebook invitations differ only in site code and message
				// string; the friend id comes from the row.
				mProfileSettingController = new ProfileSettingController(new InvitationFriendsHandler());
				mProfileSettingController.invitationPuddingUser("TW", friendId, getString(R.string.find_friends_invitation_text_tw));
			}else if("invitationFB".equals(followStatus)){
				mProfileSettingController = new ProfileSettingController(new InvitationFriendsHandler());
				mProfileSettingController.invitationPuddingUser("FB", friendId, getString(R.string.find_friends_invitation_text_common));
			}
		}
    
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    private class FindYourselfWebViewListener implements PuddingWebListener {
    	
    	/**
    	 * Handles only the GOPROFILE action from the page, opening the profile screen for its
    	 * user_id parameter; null and all other messages are ignored.
    	 */
    	public void callBackWeb(WebView webView, String url, PuddingWebMessage msg){

    		if (msg != null && "GOPROFILE".equals(msg.getActionName())) {
    			Log.d("user_id=>"+msg.getParamValue("user_id"));
                Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
                intent.putExtra("USER_ID", msg.getParamValue("user_id"));
                startActivity(intent);
    		}
    	}
    	
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    public class ProfileHandler extends android.os.Handler{
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			try{
				switch(what){
					case PuddingSettings.PROFILE_FOLLOW_SUCCESS:
						Log.d("PROFILE_FOLLOW_SUCCESS");
						followChanger(mFollowStatus);
						break;
						
					case PuddingSettings.PROFILE_FOLLOW_REQUESTED:
						Log.d("PROFILE_FOLLOW_REQUESTED");
						// A requested follow is stored as the privacy state 4, whichever action
						// was sent.
						followChanger("privacy");
						break;
						
					case PuddingSettings.PROFILE_FOLLOW_FAIL:
						Log.d("PROFILE_FOLLOW_FAIL");
						// On failure the network list on screen is requested again from the
						// server, and an alert explains the error: meta code 433 gives the block
						// message, any other code the general follow error. No alert shows when
						// the exception or its meta code is missing.
						PuddingNetException pne = (PuddingNetException)msg.obj;
						openProgressDialog();
				    	if(mfacebookArrowIv.getVisibility() == View.VISIBLE){
				    		mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
						   	mProfileSettingController.externalPuddingUser("FB", "0", "200");
				    	}else if(mTwitterArrowIv.getVisibility() == View.VISIBLE){
				    		mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
						   	mProfileSettingController.externalPuddingUser("TW", "0", "200");
				    	}
				    	if(pne != null && pne.getMetaCode() != null){
				    		String metaCode = pne.getMetaCode();
				    		String err_msg = null;
				    		if(metaCode.equals(String.valueOf(PuddingSettings.HTML_RESPONSE_META_CODE_433))){
				    			err_msg = getString(R.string.err_profile_block);
				    		}else{
					    		err_msg = getString(R.string.err_profile_follow);
				    		}
				    		if(err_msg != null){
				    			MessageUtil.AlertShow(FindFriendsImprovementActivity.this, err_msg);
				    		}
				    	}
			    		// Loading is cleared right after the reload request starts; the reload's
			    		// result then replaces the rows.
			    		stopLoading();
					break;
					
					default: 
						
					break;
				}
			}catch(Exception e){
				stopLoading();
				Log.e("exception:" + e.getMessage(), e);
			}
		}
    }
    public class InvitationFriendsHandler extends android.os.Handler{
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
				case PuddingSettings.INVITATION_SUCCESS:
					Log.d("INVITATION_SUCCESS");
					inviteChanger();
					break;
					
				case PuddingSettings.INVITATION_FAIL:
					Log.d("INVITATION_FAIL");
					PuddingNetException pne = (PuddingNetException)msg.obj;
					if(pne != null){
						PuddingUtil.applyPuddingNetException(getApplicationContext(), msg.what, pne);
						if("403".equals(pne.getMetaCode())){
							String errMsg = pne.getMessage();
							Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
						}
					}
					openProgressDialog();
					if(mfacebookArrowIv.getVisibility() == View.VISIBLE){
						mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
						mProfileSettingController.externalPuddingUser("FB", "0", "200");
				    }else if(mTwitterArrowIv.getVisibility() == View.VISIBLE){
				    	mProfileSettingController = new ProfileSettingController(new IsUsedPuddingHandler());
				    	mProfileSettingController.externalPuddingUser("TW", "0", "200");
				    }
				break;
					
				default: 
				break;
			}
		}
    }
    /////////////////////////////////////////////////////////////////////////////
    public class IsConnectedSnsHandler extends android.os.Handler{
    	
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
				case PuddingSettings.IS_CONNECTED_SUCCESS:
					Log.d("IS_CONNECTED_SUCCESS");
					mConnectedUser = (List<ConnectedUser>)msg.obj;
					if(mConnectedUser.size() == 0){
						mIsTwitterConnected = false;
						mIsFacebookConnected = false;
						mfacebookIv.setImageResource(R.drawable.friend_search_facebook_off);
						mTwitterIv.setImageResource(R.drawable.friend_search_twitter_off);
						mfacebookArrowIv.setVisibility(View.INVISIBLE);
						mTwitterArrowIv.setVisibility(View.INVISIBLE);
						mNoneListData.setVisibility(View.VISIBLE);
						mFindFriendsImprovementAdapter.clearAll();
						mFindFriendsImprovementAdapter.notifyDataSetChanged();
						closeProgressDialog();
					}else{
						
						if(mConnectedUser.size() > 0){
							boolean facebookLoginStatus = false;
							boolean twitterLoginStatus = false;
							for(int i = 0 ; mConnectedUser.size() > i ; i++){
								if(mConnectedUser.get(i).getSite_type().equals("FB")){
									facebookLoginStatus = true;
								}
								if(mConnectedUser.get(i).getSite_type().equals("TW")){
									twitterLoginStatus = true;
								}
							}
							if(facebookLoginStatus || twitterLoginStatus){
								mNoneListData.setVisibility(View.GONE);
							}else{
								// When entries exist but none is FB or TW, no list is requested,
								// so the dialog is closed here; in the other cases the friend list
								// handler closes it.
								closeProgressDialog();
							}
							
							if(facebookLoginStatus && twitterLoginStatus){
								connectedServiceStatus(IS_CONNECTED_FACEBOOK_TWITTER);
							}else if(facebookLoginStatus){
								connectedServiceStatus(IS_CONNECTED_FACEBOOK);
								// connectedServiceStatus only sets flags to true, so the flag of
								// the network that is no longer linked is cleared here.
								mIsTwitterConnected = false;
							}else if(twitterLoginStatus){
								connectedServiceStatus(IS_CONNECTED_TWITTER);
								mIsFacebookConnected = false;
							}
						}
					}
					break;
					
				case PuddingSettings.IS_CONNECTED_FAIL:
					Log.d("IS_CONNECTED_FAIL");
					PuddingNetException pne = (PuddingNetException)msg.obj;
					if(pne != null){
						PuddingUtil.applyPuddingNetException(getApplicationContext(), msg.what, pne);
					}
					closeProgressDialog();
				break;
					
				default:
					closeProgressDialog();
				break;
			}
			
		}
    }
    /////////////////////////////////////////////////////////////////////////////
    public class MessagePushHandler extends android.os.Handler{
    	@Override
    	public void handleMessage(Message msg) {
    		final int what = msg.what;
    		// msg.obj is cast to Integer before the switch, so every message sent here has to
    		// carry a count; only the news count code updates the badge.
    		int  msgCnt  = (Integer)msg.obj;

    		switch(what) {
    		case PuddingSettings.KPNS_RECEIVER_HANDLER_NEWS_COUNT:
    			setLeftTitleNewsCnt(msgCnt);
    			break;
    		default:
    			break;
    		}

    	}
    }
    
    
	/////////////////////////////////////////////////////////////////////////////
    public class IsUsedPuddingHandler extends android.os.Handler{

		@Override
		public void handleMessage(final Message msg) {
			final int what = msg.what;
			mCurrentListSize = mFindFriendsImprovementAdapter.getCount();
			switch (what) {


					case PuddingSettings.FIND_EXTERNAL_PUDDING_USER_FAIL:
						Log.d("IS_CONNECTED_FAIL");
						final PuddingNetException pne = (PuddingNetException)msg.obj;
						if(pne != null){
							PuddingUtil.applyPuddingNetException(getApplicationContext(), what, pne);
						}
						closeProgressDialog();
						break;
					
        			case PuddingSettings.FIND_EXTERNAL_PUDDING_USER_SUCCESS: {
        				Log.d("FIND_EXTERNAL_PUDDING_USER_SUCCESS");
        				// Success replaces the adapter rows with the new list and shows the arrow
        				// for the network named by mCallFacebook; mAddListItem keeps the new
        				// list's size.
        				mExternalFriends = (List<ExternalFriends>)msg.obj;
        				if(mExternalFriends != null){
        					
        				}

        				if(!mCallFacebook){
        					mfacebookArrowIv.setVisibility(View.INVISIBLE);
            				mTwitterArrowIv.setVisibility(View.VISIBLE);
        				}else{
        					mfacebookArrowIv.setVisibility(View.VISIBLE);
            				mTwitterArrowIv.setVisibility(View.INVISIBLE);
        				}
        				// Clearing first makes the new list replace the previous network's rows
        				// instead of adding to them.
        				mFindFriendsImprovementAdapter.clearAll();
        				mFindFriendsImprovementAdapter.setNewsList(mExternalFriends );
        				mFindFriendsImprovementAdapter.notifyDataSetChanged();
        				mAddListItem = mExternalFriends.size();
        			    closeProgressDialog();
        				break;
        			}
        			
        			case PuddingSettings.IMAGE_PHOTO_DECODING_FAIL:{
        				Log.d("IMAGE_PHOTO_DECODING_FAIL");
        				closeProgressDialog();
        				break;
        			}
        			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_FAIL:{
        				Log.d("IMAGE_PROFILE_DECODING_PHOTO_FAIL");
        				closeProgressDialog();
        				break;
        			}
        			
        			case PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS:{
        				Log.d("IMAGE_PROFILE_DECODING_PHOTO_SUCCESS");
        				
        				Bitmap profileBitmap= (Bitmap)msg.obj;
                        // arg1 is the row index from the image loader and arg2 its loading type.
                        int position = msg.arg1;
                        int imgLoadingType  = msg.arg2;	
                        if(mExternalFriends != null && mExternalFriends.size() != 0){
                        	// external items sit after the items already in the list
                        	if(imgLoadingType == ImageLoader.IMAGE_LOAING_MULTI_TYPE){
                        		// With 250 rows in the adapter and a last batch of 50, index 3
                        		// becomes 203; with 200 rows and a batch of 200, there is no
                        		// shift.
                        		position += mCurrentListSize - mAddListItem;
                        	}
                        	Log.d("IMAGE_PHOTO_DECxODING_SUCCESS" , mExternalFriends.size() + " " + position + " " + mCurrentListSize + " " + mAddListItem);
                        	// Indexes past the last row are ignored; with 200 rows, index 200 is
                        	// skipped.
                        	if((mCurrentListSize - 1) >= position){
                        		ExternalFriends externalFriends = (ExternalFriends)mFindFriendsImprovementAdapter.getItem(position);
                    			externalFriends.setProfileBitmap(profileBitmap);
            					mFindFriendsImprovementAdapter.downLoadCompleteImageSetting(position, profileBitmap );
                        	}
                        }
                        break;
        			}
        			
        			default:
        				closeProgressDialog();
        				break;
				}
		}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        menu.add(0, PuddingSettings.OPTION_MENU_TOP, 0,         getString(R.string.option_menu_top)).setIcon( R.drawable.optionm_top );
        menu.add(0, PuddingSettings.OPTION_MENU_SETTING, 0,     getString(R.string.option_menu_setting)).setIcon( R.drawable.optionm_setting );
        
        return super.onCreateOptionsMenu(menu);
    }

    
    /**
     * The top item moves to list position 1, which counts the header views added in onCreate, so
     * it lands on the second header; every item, settings included, then goes to BaseActivity.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
	    switch (itemId) {
	    	case PuddingSettings.OPTION_MENU_TOP:
	    		if(mFindFriendsImprovementListView != null ){
	    			mFindFriendsImprovementListView.setSelection(1);
	    		}
	    		break;
	    	default:
	    		break;
	    }
        return super.onOptionsItemSelected(item);
    }


	/**
	 * Sets fixed year, month and day fields on the current Calendar, keeping the current time of
	 * day, and compares in whole seconds with both ends included. Calendar months count from zero,
	 * so each month value is one less than the usual month number.
	 */
	private boolean isEventDay(){

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 2012);
		c.set(Calendar.MONTH, 5);
		c.set(Calendar.DAY_OF_MONTH, 26);
		long startTime = c.getTimeInMillis() / 1000;

		c.set(Calendar.YEAR, 2012);
		c.set(Calendar.MONTH, 6);
		c.set(Calendar.DAY_OF_MONTH, 17);
		long endTime = c.getTimeInMillis() / 1000;

		long curTime = System.currentTimeMillis() / 1000;
		Log.d("time",startTime +"," + curTime + ","+ endTime);
		if(curTime >= startTime && curTime <= endTime){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Encrypts the stored user id with AesUtil, trims it and URL-encodes it for the event link.
	 * With no user id, or if any step throws, the result stays an empty string. The one-argument
	 * URLEncoder.encode uses the platform's default charset.
	 */
	private String encrypt(){
		String _userId = PuddingPreference.getUserId();
		String e = "";
		if(_userId != null){
			try {
				String encodeStr = AesUtil.encrypt(_userId);
				if(encodeStr != null){
					encodeStr = encodeStr.trim();
				}
				e = URLEncoder.encode(encodeStr);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return e;
	}
	
	/**
	 * Focuses the search field and forces the soft keyboard open.
	 */
	public void showKeyboard(){
		mFindFriendsEt.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(mFindFriendsEt, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Hides the keyboard through the search field's window token; the search action calls it
	 * before running a query.
	 */
	public void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(mFindFriendsEt.getWindowToken(), 0);
	}
	
	
	@Override
	public void onLeftButtonClick(View view) {
		Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
    	startActivity(intent);
		
	}
	
	@Override
	public void onRightButtonClick(View view) {
		//My Profile
		Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
        startActivity(intent);
	}



}
