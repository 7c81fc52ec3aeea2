/*
 * Shows the signed-in user's profile and lets the user log out or withdraw from the service, each
 * only after a yes/no confirmation. onCreate requests the profile through ProfileController, and
 * the result comes back as a Message on ProfileHandler, which fills the nickname, name and email
 * views. Logout sends one ProfileSettingController request, answered on LogoutHandler. Withdrawal
 * takes two requests: WithdrawalHandler receives a ProfileSetting, and its response feeds a second
 * request answered on LastWithdrawalHandler. The logout and withdrawal handlers call UserInfoInit
 * on their success and failure codes, which wipes local session data and restarts at
 * AppStartActivity.
 */
package com.eltarix.pudding;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.controller.ProfileSettingController;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.data.ProfileSetting;
import com.eltarix.pudding.db.FileUploadDBService;
import com.eltarix.pudding.db.ProfileDBService;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.sns.FacebookError;
import com.eltarix.pudding.sns.Manager;
import com.eltarix.pudding.util.FileUtil;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class LoginInfoActivity extends BaseActivity {
    private final static PLog Log       = new PLog( "LoginInfoActivity" );
    
    private TextView mNickNameTv = null;
    private TextView mNameTv = null;
    private TextView mEmailTv = null;
    private TextView mServiceTerminationTv = null;
    private Button mLogoutBtn = null;
    
    /**
     * Written as the mood name when UserInfoInit resets the mood selection.
     */
    private static final String DEFAULT_MOOD_SELECT_TEXT = "";
    
    ProfileController mProfileController = null;
    Profile mProfile = null;
    ProfileSetting mProfileSetting = null;
    ProfileSettingController mProfileSettingController = null;
    /**
     * Holds the ProfileSetting response from the first withdrawal step, which is passed to the
     * final withdrawal request.
     */
    private String revocation_id = null;
    
    /**
     * Built in onCreate. UserInfoInit uses it to delete stored Facebook and Twitter info, and
     * facebookLogout uses it too.
     */
    private  Manager manager = null;
    
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView( R.layout.login_info_activity );
        
        mNickNameTv = (TextView) findViewById( R.id.tv_nickName );
        mNameTv = (TextView) findViewById( R.id.tv_name );
        mEmailTv = (TextView) findViewById( R.id.tv_email );
        mServiceTerminationTv = (TextView) findViewById( R.id.tv_serviceTermination );
        mLogoutBtn = (Button) findViewById( R.id.btn_logout );
        // Created before any click listener can reach UserInfoInit, which needs it.
        manager = new Manager(this,this);
        // Sets up the cookie sync singleton, which older Android versions require before
        // CookieManager is used, as it is in UserInfoInit.
        CookieSyncManager.createInstance(this);
        
        mLogoutBtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                MessageUtil.AlertShowYesNo( LoginInfoActivity.this, 
                        
                        getBaseContext().getString( R.string.setting_log_out ),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                
                                // The dialog is closed inside UserInfoInit, which LogoutHandler
                                // runs for every message it receives.
                                openProgressDialog();
                                
                                // A new controller is made for each confirmation so that its
                                // result reaches a fresh LogoutHandler. Any earlier controller in
                                // the field is replaced.
                                mProfileSettingController = new ProfileSettingController( new LogoutHandler() );
                                //default send usertoken, client_id
                                mProfileSettingController.ProfileSetting( PuddingPreference.getUserToken(), PuddingPreference.getClientId() );                                
                                
                                dialog.dismiss();
                            }
                        }
                    );                
            }
        } );
        
        mServiceTerminationTv.setOnClickListener( new View.OnClickListener() {
            
            public void onClick ( View v ) {

                MessageUtil.AlertShowYesNo( LoginInfoActivity.this, 
                        
                        getBaseContext().getString( R.string.setting_service_fire ),
                        getBaseContext().getString( R.string.setting_service_fire_ok ),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                
                                openProgressDialog();
                                
                                // First withdrawal step. Its result goes to WithdrawalHandler,
                                // which may start the second step.
                                mProfileSettingController = new ProfileSettingController( new WithdrawalHandler() );
                                mProfileSettingController.withdrawalSetting();                                
                                
                                dialog.dismiss();
                            }
                        }
                    );
            }
        }) ;
        
        // The activity class is registered with BaseActivity before it builds the top title menu.
        super.setCurrentActivityClass( this.getClass() );
        super.setTopTitleMenu();
        
        // The dialog stays open until ProfileHandler gets DATA_UPDATE_SUCCESS or DATA_UPDATE_FAIL.
        // Any other code leaves it showing.
        openProgressDialog();
        
        mProfileController = new ProfileController( new ProfileHandler() );
        mProfileController.getProfile();
        
        // The base onCreate runs only after the views, listeners and profile request are in place.
        super.onCreate ( savedInstanceState );
    }
    
    @Override
    protected void onDestroy () {
        
        // All references are released so that late handler results hold nothing. ProfileHandler
        // checks mNickNameTv for null before touching the views.
        mNickNameTv = null;
        mNameTv = null;
        mEmailTv = null;
        mServiceTerminationTv = null;
        mLogoutBtn = null;
        
        mProfileController = null;
        mProfile = null;
        mProfileSetting = null;
        mProfileSettingController = null;
        revocation_id = null;
        
        super.onDestroy();
    }
    
    @Override
    public boolean onPrepareOptionsMenu ( Menu menu ) {
        // Returns whatever the base class's onCreateOptionsMenu returns, each time the menu is
        // prepared.
        return super.onCreateOptionsMenu( menu );
    }
    
    /**
     * 회원 정보 세팅을 초기화 (로그아웃) 한다.
     */
    public void UserInfoInit () {
        
        // Sets the global logout flag before any data is cleared.
        PuddingSettings.mIsLogOut = true;
        
        // Clear cookies & cache & preference data...
        CookieManager.getInstance().removeAllCookie();
        // Stored SNS login info is removed along with the cookies, so the next user does not
        // inherit a Facebook or Twitter session.
        manager.deleteFacebookinfo();
        manager.deleteTwitterinfo();
        PuddingUtil.clearPuddingAppCache();
        
        // Delete a cache folder
        FileUtil.deleteDir(PuddingSettings.getImageCacheDir());
        // The token, user id and picture are blanked so that later screens see no signed-in user.
        PuddingPreference.setUserToken( "" );
        PuddingPreference.setUserId( "" );
        PuddingPreference.setProfilePicture( "" );
        PuddingPreference.setAgreeLocationInfo( false );
        
        // DB data delete
        FileUploadDBService.ClearFileData( getApplicationContext() );
        // Clears both local tables, pending file uploads and the cached profile, through the
        // application context.
        ProfileDBService.ClearProfileData( getApplicationContext() );
        
        // initialize mood select state
        PuddingPreference.setMoodSelectIndex( 15 );
        // Together with index 15 above, this resets the mood selection.
        PuddingPreference.setMoodSelectName( DEFAULT_MOOD_SELECT_TEXT );
        
        closeProgressDialog();
        
        // most new photo id
        PuddingPreference.setNowBadgeCount ( 0 );
        // Badge count and last-seen news photo id go back to zero, so news is counted from scratch
        // after the next login.
        PuddingPreference.setNewsLastPhotoId ( 0L );
        PuddingSettings.mTimeZone = null;
        
        PuddingPreference.setMissionAreaCloseTime( 0L );
        PuddingSettings.setMission ( null );
        PuddingPreference.setNewsNotiListId ( null );
        PuddingPreference.setFirstLoginNews ( false );
        
        // The suggest-friend layer flag is cleared only if the first-login flag is still set. The
        // first-login flag itself is then cleared in every case.
        boolean isFirstLogin = PuddingPreference.isFirstLogin();
        if( isFirstLogin ) {
            PuddingPreference.setSuggestFriendLayer( false );
        }
        PuddingPreference.setFirstLogin( false );
        
        NotificationManager notiManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        getApplicationContext().getApplicationContext();
        // Cancels any notification this app is showing under id 1792.
        notiManager.cancel( 1792 );
        
        // Notification preferences go back to fixed values: normal on, sleep off, popup on.
        if( PuddingPreference.getNomalNotification() == false  ) {
            
            PuddingPreference.setNomalNotification( true );
        }
        
        PuddingPreference.setSleepNotification( false );
        PuddingPreference.setPopupNotification( true );
        
        // 로그아웃 시 progress 창을 닫는다.
        PuddingSettings.mIsClose = true;
        closeProgressDialog();
        
        // CLEAR_TOP removes the activities stacked above an existing AppStartActivity, and
        // finish() closes this screen, so back navigation cannot return to the logged-out account.
        Intent intent = new Intent(getApplicationContext(), AppStartActivity.class);
        PuddingSettings.setLogout(true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    
    /**
     * Receives the profile load result for onCreate and fills the three text views.
     */
    public class ProfileHandler extends Handler {

        @Override
        public void handleMessage ( Message msg ) {
            
            int what = msg.what;
            
            switch ( what ) {
                
                // Exception 오류 발생
                case PuddingSettings.DATA_UPDATE_FAIL: {
                    
                    // The failure message carries a PuddingNetException in obj. It is reported
                    // only when it is present.
                    PuddingNetException pne = (PuddingNetException) msg.obj;
                    if(pne != null)
                        PuddingUtil.applyPuddingNetException( LoginInfoActivity.this.getApplicationContext(), PuddingSettings.DATA_UPDATE_FAIL, pne );
                    
                    closeProgressDialog();
                    break;
                }
                
                case PuddingSettings.DATA_UPDATE_SUCCESS: {
                    
                    Log.d( "DATA_UPDATE_SUCCESS" );
                    // The views are released in onDestroy(), so a result that arrives later is dropped.
                    if( mNickNameTv == null )
                        break;
                    // The success message carries the Profile in obj, and it may be null.
                    mProfile = (Profile) msg.obj;
                    
                    // Profile 정보가 NULL 인 경우 진행하지 않도록 한다...
                    if( mProfile == null ) {
                        
                        mNickNameTv.setText ( "" );
                        mNameTv.setText ( "" );
                        mEmailTv.setText ( "" );
                        
                        
                    } else {
                        
                        // The real name is shown only when it is non-null and not the literal text
                        // "null". Otherwise the field is blanked.
                        if( mProfile.getRealname() != null && "null".equals(mProfile.getRealname()) == false )
                            mNameTv.setText ( mProfile.getRealname() );
                        else
                            mNameTv.setText ( "" );
                        mNickNameTv.setText ( mProfile.getUsername()+"" );
                        // Needs getConnect_by() to be non-null whenever a Profile is delivered.
                        mEmailTv.setText ( mProfile.getConnect_by().getEmail()+"" );
                    }
                    
                    closeProgressDialog();
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Handles the first withdrawal step. On success it chains the final request, and otherwise it
     * resets locally.
     */
    public class WithdrawalHandler extends Handler {

        @Override
        public void handleMessage ( Message msg ) {
            
            int what = msg.what;
            
            switch ( what ) {
                
                case PuddingSettings.WITHDRAWAL_PRE_SUCCESS: {
                    
                    Log.d( "WITHDRAWAL_PRE_SUCCESS" );
                    
                    // 마지막 확인 and revocation_id 획득.
                    mProfileSetting = (ProfileSetting) msg.obj;
                    if(mProfileSetting != null) {
                        // The server response from this step becomes the revocation id, which the
                        // final request needs.
                        revocation_id = mProfileSetting.getResponse();
                        
                        mProfileSettingController  = new ProfileSettingController( new LastWithdrawalHandler() );
                        mProfileSettingController.LastwithdrawalSetting( revocation_id );
                        break;
                    }
                    else { 
                        // With no ProfileSetting there is no revocation id, so the second request
                        // is skipped and local data is wiped straight away.
                        UserInfoInit();
                    }
                    break;
                }
                // Exception 오류 발생
                case PuddingSettings.WITHDRAWAL_PRE_FAIL: {
                    
                    // Local data is wiped before the error is reported. The report uses the
                    // application context because UserInfoInit has already finished this activity.
                    UserInfoInit();
                    
                    Log.d( "WITHDRAWAL_PRE_FAIL" );
                    
                    PuddingNetException pne = (PuddingNetException) msg.obj;
                    if(pne != null)
                        PuddingUtil.applyPuddingNetException( getApplicationContext(), what, pne );
                    
                    closeProgressDialog();
                    
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Handles the final withdrawal step. UserInfoInit runs before the switch, for every message
     * code, so local data is wiped whether or not the server confirmed.
     */
    public class LastWithdrawalHandler extends Handler {
        @Override
        public void handleMessage ( Message msg ) {
            
            int what = msg.what;
            
            UserInfoInit();
            
            switch ( what ) {
                
                case PuddingSettings.WITHDRAWAL_LAST_SUCCESS: {
                    
                    Log.d( "WITHDRAWAL_LAST_SUCCESS" );
                    break;
                }
                // Exception 오류 발생
                case PuddingSettings.WITHDRAWAL_LAST_FAIL: {
                    
                    Log.d( "WITHDRAWAL_LAST_FAIL" );
                    
                    // The exception is optional. When it is null, the failure is only logged.
                    PuddingNetException pne = (PuddingNetException) msg.obj;
                    
                    if(pne != null)
                        PuddingUtil.applyPuddingNetException( getApplicationContext(), -100, pne );
                    
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Like LastWithdrawalHandler, this resets local data for every message code before it looks at
     * the code. Logout therefore completes locally even when the server call fails.
     */
    public class LogoutHandler extends Handler {
        @Override
        public void handleMessage ( Message msg ) {
            
            UserInfoInit();
            
            int what = msg.what;
            
            switch ( what ) {
                
                case PuddingSettings.PROFILE_LOGOUT_SUCCESS: {
                    
                    Log.d( "PROFILE_LOGOUT_SUCCESS" );
                    break;
                }
                // Exception 오류 발생
                case PuddingSettings.PROFILE_LOGOUT_FAIL: {
                    
                    Log.d( "PROFILE_LOGOUT_FAIL" );
                    
                    // The server logout error is reported through the application context, since
                    // the activity is already finishing.
                    PuddingNetException pne = (PuddingNetException) msg.obj;
                    
                    if(pne != null)
                        PuddingUtil.applyPuddingNetException( getApplicationContext(), PuddingSettings.PROFILE_LOGOUT_FAIL, pne );
                    
                    break;
                }
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Asks Manager to log out of Facebook. Every listener callback is empty, so neither the result
     * nor any error has an effect here.
     */
    public void facebookLogout() {
        manager.facebookLogout(new Manager.RequestLogoutListener() {
            
            @Override
            public void onMalformedURLException ( MalformedURLException e, Object state ) {
            }
            
            @Override
            public void onIOException ( IOException e, Object state ) {
            }
            
            @Override
            public void onFileNotFoundException ( FileNotFoundException e, Object state ) {
            }
            
            @Override
            public void onFacebookError ( FacebookError e, Object state ) {
            }
            
            @Override
            public void onComplete ( String response, Object state ) {
            }
        });
    }
}
