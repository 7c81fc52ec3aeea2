/*
 * Shows a push message as a two-button dialog, turning the screen on and appearing over the lock
 * screen when the device is locked. onCreate reads the message fields from the launching intent,
 * and onClick uses them to route the OK button to the timeline, start screen, a browser or the
 * news screen. Both buttons close the dialog, while the touch and key listeners only swap button
 * backgrounds for pressed feedback.
 */
package com.eltarix.pudding.view;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltarix.pudding.AppStartActivity;
import com.eltarix.pudding.BaseActivity;
import com.eltarix.pudding.NewsActivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineActivity;

/*
 * Dialog for push messages; can be shown over the lock screen.
 */
public class CustomDialogActivity extends BaseActivity implements OnClickListener, OnKeyListener, OnTouchListener{
	private TextView txtContent;
	private Button btnOk, btnCancel;
	/**
	 * Set only when the intent carries extras with ACTION_VIEW; otherwise they stay null.
	 */
	private String title, content, blogurl;
	private String pushAction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations makes the dialog appear without a transition.
		overridePendingTransition(0, 0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_activity);
		Log.d("KPNS", "CustomDialogActivity-start");
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The window flags are added only while the keyguard restricts input, so an unlocked
		// device gets a normal window.
		if (km.inKeyguardRestrictedInputMode()) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // turn screen on
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}

		String action = getIntent().getAction();
		Bundle extras = getIntent().getExtras();
		// Any other action leaves pushAction null, which sends the OK button down the login-based
		// route below.
		if (extras != null && Intent.ACTION_VIEW.equals(action)){
			title =extras.getString("title");
			content =extras.getString("content");
			blogurl =extras.getString("blogurl");
			pushAction =extras.getString("action");
			Log.d("KPNS", "title:"+title +"-content:" +content+" blogurl"+blogurl);

		}
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtContent.setText(content);
		
		btnOk = (Button) findViewById(R.id.btnKpnsOk);
		btnOk.setOnClickListener(this);
		btnOk.setOnKeyListener(this);
		btnOk.setOnTouchListener(this);
		
		btnCancel = (Button) findViewById(R.id.btnKpnsCancel);
		btnCancel.setOnClickListener(this);
		btnCancel.setOnKeyListener(this);
		btnCancel.setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btnKpnsOk:
			Intent intent = new Intent();
			// A null or empty action means no specific target, so the destination depends only on
			// whether stored login data exists.
			if(pushAction == null || pushAction.equals("")){

				
				if(isLogin()){
					intent = new Intent(getApplicationContext(), TimeLineActivity.class);			
				}else{
					intent = new Intent(getApplicationContext(), AppStartActivity.class);			
				}					
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			else if(pushAction.equals("web")){
				
				// A "web" push without a URL falls back to the same login-based route as an empty
				// action.
				if(blogurl !=null && blogurl.length() >0){
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri u = Uri.parse(blogurl);
					i.setData(u);
					// FLAG_ACTIVITY_NO_HISTORY keeps the opened page out of the back stack once
					// the user leaves it.
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(i);				
				}else{
                    if(isLogin()){
        				intent = new Intent(getApplicationContext(), TimeLineActivity.class);			
        			}else{
        				intent = new Intent(getApplicationContext(), AppStartActivity.class);			
        			}					
        			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        			startActivity(intent);
                    
				}
			}else{	// news
				// Any non-empty action other than "web" is treated as news; the "FLAG" extra tells
				// the news screen where it was opened from.
				intent.setComponent(new ComponentName(getApplicationContext(), NewsActivity.class));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("FLAG", "CustomDialogActivity");
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
				// replaces its extras. A CanceledException is only printed.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					
					contentIntent.send();
				} catch (CanceledException e) {
					e.printStackTrace();
				}			
			}
			
			// The dialog closes after every OK path, even if sending the pending intent failed.
			finish();
			break;
		case R.id.btnKpnsCancel:

			finish();
		
			break;
		}
		
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch(v.getId()){
		case R.id.btnKpnsOk:
			// The KeyEvent action is compared against MotionEvent constants; ACTION_DOWN (0) and
			// ACTION_UP (1) have the same values in both classes.
			if (event.getAction()==MotionEvent.ACTION_DOWN){  
				btnOk.setBackgroundResource(R.drawable.alert_button_f);  
			} else if (event.getAction()==MotionEvent.ACTION_UP){  
				btnOk.setBackgroundResource(R.drawable.alert_button);  
			}
			break;
		case R.id.btnKpnsCancel:
			if (event.getAction()==MotionEvent.ACTION_DOWN){  
				btnCancel.setBackgroundResource(R.drawable.alert_button_f);  
			} else if (event.getAction()==MotionEvent.ACTION_UP){  
				btnCancel.setBackgroundResource(R.drawable.alert_button);  
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the button's normal press handling and
		// onClick still run.
		return false;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(view.getId()){
		case R.id.btnKpnsOk:
			if (event.getAction()==MotionEvent.ACTION_DOWN){  
				btnOk.setBackgroundResource(R.drawable.alert_button_f);  
			} else if (event.getAction()==MotionEvent.ACTION_UP){  
				btnOk.setBackgroundResource(R.drawable.alert_button);  
			}
			break;
		case R.id.btnKpnsCancel:
			if (event.getAction()==MotionEvent.ACTION_DOWN){  
				btnCancel.setBackgroundResource(R.drawable.alert_button_f);  
			} else if (event.getAction()==MotionEvent.ACTION_UP){  
				btnCancel.setBackgroundResource(R.drawable.alert_button);  
			}
			break;
		}
		// As in onKey, returning false lets the click listener fire after the background change.
		return false;
	}
	
	/**
	 * Logged in only when the stored token, user id and client id are all non-null and non-empty;
	 * one missing value counts as logged out.
	 */
	private boolean isLogin(){
		boolean isLogin = false;
		if(PuddingPreference.getUserToken() != null && !PuddingPreference.getUserToken().equals("")&&
		PuddingPreference.getUserId() != null && !PuddingPreference.getUserId().equals("")&&
		PuddingPreference.getClientId() != null && !PuddingPreference.getClientId().equals("")){
			isLogin = true;
		}
		return isLogin;
		
	}
}
