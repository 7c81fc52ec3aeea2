/*
 * Signs a user into Twitter or Tumblr with an id and password typed on this screen; the LOGIN_TYPE
 * extra "TW" or "TB" chooses which. twitterLogin checks both fields, shows a progress dialog and
 * runs the login on a new thread. That thread posts a numeric result code to loginCallbackHandler,
 * which runs on the main thread, closes the dialog, and either finishes with RESULT_OK or shows an
 * error alert. The result starts as RESULT_CANCELED, so leaving without a successful login reports
 * a cancel.
 */
package com.eltarix.pudding;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarix.pudding.sns.Manager;
import com.eltarix.pudding.sns.TwitterApi;
import com.eltarix.pudding.util.DialogUtils;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.view.TopTitleMenu;

import twitter4j.TwitterException;

public class TwitterLoginActivity extends BaseActivity implements TopTitleMenu.OnTopTitleAreaClickListener{
	
	private static final PLog Log = new PLog(TwitterLoginActivity.class.getSimpleName());
	private EditText userIdEt = null;
	private EditText passwordEt = null;
	private TextView userIdTv = null;
	private RelativeLayout checkBoxRl = null;
	/**
	 * Marked volatile because the worker thread writes it while the UI thread reads it in
	 * twitterLogin.
	 */
	private volatile boolean isLoging = false;
	private Dialog loginProcessDlg = null;
	/**
	 * Set in onDestroy so that late callbacks skip alerts and finishing.
	 */
	private boolean activityDestroyed = false;
	private ImageView checkboxImage = null;
	private String followId = null;

	String login_type = null;
	
	private Manager manager = null;
	
	private boolean followChecked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.twitter_login_activity);
		
		manager = new Manager(this, this);
		
		userIdEt = (EditText)findViewById(R.id.userIdEt);
		passwordEt = (EditText)findViewById(R.id.passwordEt);
		checkboxImage = (ImageView)findViewById(R.id.follow_checkbox);
		checkBoxRl = (RelativeLayout) findViewById(R.id.checkBoxRl);
		userIdTv = (TextView) findViewById(R.id.userIdTv); 
		
		login_type = getIntent().getStringExtra("LOGIN_TYPE");
		super.setCurrentActivityClass(getClass());
		// Only TW shows the follow checkbox. TB hides it and relabels the id field as email, and
		// any other value leaves the default layout with no title menu.
		if("TW".equals(login_type)){
			checkBoxRl.setVisibility(View.VISIBLE);
			super.setTopTitleMenu(this);
		}else if("TB".equals(login_type)){
			checkBoxRl.setVisibility(View.INVISIBLE);
			userIdEt.setHint(R.string.setting_loginfo_email);
			userIdTv.setText(R.string.setting_loginfo_email);
			super.setTopTitleMenu("Tumblr", this);
		}
		
		// Stays cancelled unless a success code later sets RESULT_OK.
		setResult(RESULT_CANCELED);
		
		super.onCreate(savedInstanceState);
		
		// The account to follow depends on whether the current language is Korean.
		if(PuddingSettings.getCurrentLanguage().equals("ko")){
			followId = "@sample_account_kr";
		}else{
			followId = "@sample_account";
		}
		passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's done action on the password field submits, just like the right
				// title button.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					twitterLogin();
				}
				return false;
			}
		});
		
		checkboxImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the follow choice and swaps the check image to match.
				followChecked = !followChecked;
				if(!followChecked){
					checkboxImage.setBackgroundResource(R.drawable.check_nor);
				}else{
					checkboxImage.setBackgroundResource(R.drawable.check_sel);
				}
			}
		});
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		activityDestroyed = true;
		if(loginProcessDlg!=null){
			loginProcessDlg.dismiss();
		}
		loginProcessDlg = null;
	}
	
	private void twitterLogin(){
		if(!isLoging){
			// Both fields must be non-empty; otherwise an alert is shown and no thread starts.
			if(userIdEt.getText().length()>0 && passwordEt.getText().length()>0){
				loginProcessDlg = DialogUtils.dlgProcess(TwitterLoginActivity.this, getString(R.string.login_process_message), false);
				loginProcessDlg.show();
				new Thread(new Runnable(){
					@Override
					public void run() {
						if("TW".equals(login_type)){
							// The flag is set only inside the worker thread and only for TW, so it
							// covers the span of the Twitter call.
							isLoging = true;
							TwitterApi tApi = new TwitterApi(getApplicationContext() ,loginCallbackHandler); 
							int reValue = tApi.login(userIdEt.getText().toString(), passwordEt.getText().toString());
							// Code 0 means success to loginCallbackHandler. Only then, and only if
							// the box is ticked, is the follow request sent; a failure there is
							// printed and does not change the code.
							if(reValue==0 && followChecked){
								try {
									tApi.createfollow(followId);
								} catch (TwitterException e) {
									e.printStackTrace();
								}
							}
							loginCallbackHandler.sendEmptyMessage(reValue);
							isLoging = false;
						}else if("TB".equals(login_type)){
							
							// Tumblr results are mapped to code 4 for success and code 5 for
							// failure.
							if(manager.tumblrLogin(userIdEt.getText().toString(), passwordEt.getText().toString())){
								if(loginProcessDlg!=null){
									loginProcessDlg.dismiss();
								}
								loginCallbackHandler.sendEmptyMessage(4);
							}else{
								if(loginProcessDlg!=null){
									loginProcessDlg.dismiss();
								}
								loginCallbackHandler.sendEmptyMessage(5);
							}
						}
					}
				}).start();
			}else{
				DialogUtils.dlgAlert(TwitterLoginActivity.this, getString(R.string.sns_no_id_or_pwd_error), null).show();
			}
		}
	}
	
	private Handler loginCallbackHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// The dialog is closed for every code before the destroyed check, so no dialog is left
			// behind after a result.
			if(loginProcessDlg!=null){
				loginProcessDlg.dismiss();
			}
			loginProcessDlg = null;
			if(activityDestroyed){
				return false;
			}
			// Codes 1, 2 and 3 show different Twitter error alerts; 0 and 4 hide the keyboard and
			// finish with RESULT_OK; 5 shows the Tumblr error; any other code does nothing.
			if(msg.what==1){
				String errorMessage = getResources().getString(R.string.sns_wrong_id_or_pwd_error);
				DialogUtils.dlgAlert(TwitterLoginActivity.this, errorMessage, null).show();
			}else if(msg.what==2){
				String errorMessage = getResources().getString(R.string.sns_wrong_network_or_id_or_pwd_error);
				DialogUtils.dlgAlert(TwitterLoginActivity.this, errorMessage, null).show();
			}else if(msg.what==3){
				String errorMessage = getResources().getString(R.string.twitter_login_error);
				DialogUtils.dlgAlert(TwitterLoginActivity.this, errorMessage, null).show();
			}else if(msg.what==0){
				hideKeyboard();
				setResult(RESULT_OK);
				finish();
			}else if(msg.what==4){
				hideKeyboard();
				setResult(RESULT_OK);
				finish();
			}else if(msg.what==5){
				String errorMessage = getResources().getString(R.string.tumblr_login_error);
				DialogUtils.dlgAlert(TwitterLoginActivity.this, errorMessage, null).show();
			}
			return false;
		}
	});

	@Override
	public void onLeftButtonClick(View view) {
	}

	@Override
	public void onRightButtonClick(View view) {
		twitterLogin();
	}
	
	public void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the password field's window token to close the soft keyboard.
		inputManager.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
	}	

}
