/*
 * Handles two push broadcasts. A message broadcast has its payload decrypted and parsed into a
 * KpnsMsg, which drives a popup, a status-bar notification and a stored badge count; the count is
 * rebroadcast as a NEWS intent and the payload is appended to a private log file. A device-id
 * broadcast stores the id and triggers registration when a user token exists. callMsg chooses
 * whether to pop up from the lock state, the front app and preferences, then hands the message to
 * sendNotiNewFeed, which replaces one notification with the fixed id 1792.
 */
package com.eltarix.pudding.receiver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.pudding.AppStartActivity;
import com.eltarix.pudding.NewsActivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.data.KpnsMsg;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.parser.JsonDataParser;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.view.CustomDialogActivity;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PuddingMessageReceiver extends BroadcastReceiver{

	private static final PLog Log = new PLog(PuddingMessageReceiver.class.getSimpleName());
	private android.os.Handler mhandler = null;
		
	public PuddingMessageReceiver(){

	}
	public PuddingMessageReceiver(android.os.Handler handler){
		Log.d("KPNS","handler init()=>"+handler);
		mhandler=handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to -1. It is only used as a bracketed prefix in the payload log.
		int trans_id = intent.getIntExtra("trans_id",-1);
		String payload = intent.getStringExtra("payload");
		
		Log.d("KPNS","intent.getAction():"+intent.getAction());
		
		//Message
		if (intent.getAction().equals("com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE")) {

			// If parsing fails, kMsg stays null: no popup, notification or badge update happens,
			// but the payload is still logged.
			payload = KPNSAesUtil.getAESDecrypt(context,payload);
			Log.d("KPNS","1"+"payload:"+payload);


			KpnsMsg kMsg = null;

			try{
				kMsg=JsonDataParser.getKpnsMsg(payload);
				Log.d("KPNS","kMsg:"+kMsg);
			}catch(PuddingNetException e){
				kMsg=null;
				Log.d("KPNS","kMsg-err:"+kMsg);
			}catch(Exception e){

			}


			if(kMsg!=null){
				callMsg(context,kMsg);
			}



			if(kMsg!=null){
				//Badge Count
				if(kMsg.getAction()==null || kMsg.getAction().equals("web") || kMsg.getAction().equals("") || kMsg.getAps()==null){
					return;
				}
				
				PuddingPreference.setNowBadgeCount(kMsg.getAps().getBadge());
				Log.d("KPNS","PuddingPreference.getNowBadgeCount():"+PuddingPreference.getNowBadgeCount());
			
				// This action string matches what PuddingNewsReceiver listens for. It carries the
				// count just stored.
				Intent newsIntent = new Intent("com.eltarix.pudding.receiver.NEWS");
				newsIntent.putExtra("NEWS_COUNT",PuddingPreference.getNowBadgeCount()); 
    			context.sendBroadcast(newsIntent);
			}
			payloadlog(context,"["+trans_id+"]"+payload);

		} else if (intent.getAction().equals("com.eltarix.kpns.receiver.intent.RECEIVE_DEVICEID")) {
			String deviceId = intent.getStringExtra("did");
		
			Log.d("PuddingSettings","--deviceId-"+deviceId);
			Log.d("PuddingSettings","--PuddingPreference.getUserToken()-"+PuddingPreference.getUserToken());

			// The id is saved and registration requested only when a non-empty user token exists;
			// otherwise the broadcast has no effect.
			if(PuddingPreference.getUserToken()!=null && !"".equals(PuddingPreference.getUserToken())){
				PuddingPreference.setKpnsDeviceId(deviceId);
				KPNSManager.savePreferenceVaildInfo(context, deviceId, "DeviceID");
				PuddingSettings.sendAPIHandlerMessage(PuddingSettings.MESSAGE_WHAT_DEVICE_REGISTRY);
			
				PuddingSettings.callKpns();

			}
		}
	}

	/**
	 * Each call appends one line to an app-private file: a timestamp, a heart separator, then the
	 * payload. Write errors are only logged.
	 */
	public void payloadlog(Context context,String payload){
		
		FileOutputStream fos;
		String fileName="payloadLog.txt";
		Date now = new Date();  
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd, HH:mm:ss.SSS");
		try{ 
			fos = context.openFileOutput(fileName, Context.MODE_APPEND);  
			fos.write((dateFormat.format(now)+"\u2665"+payload+"\n").getBytes());  
			fos.close();  
		}catch(Exception e){ 
			KPNSLog.debug('e', "payloadlog() -> "+e.getMessage());
		}
	}

	
	public  void callMsg(Context context,KpnsMsg kmsg){
		Log.d("KPNS","resultObj :"+kmsg);

		if(kmsg.getAction() != null)
		{
			Log.d("KPNS","resultObj-.getAction():"+kmsg.getAction());

			if(kmsg.getAps()!=null){ 

				if(kmsg.getAps().getAlert()!=null){
					Log.d("KPNS","resultObj-getAps().getAlert() :"+kmsg.getAps().getAlert());
				} 

				// A badge of -1 is treated as no badge and is not logged.
				if(kmsg.getAps().getBadge()!=-1){
					Log.d("KPNS","resultObj-getAps().getBadge() :"+kmsg.getAps().getBadge());
				}


				KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
				boolean isLock = false;
				if(keyguardManager.inKeyguardRestrictedInputMode()) {
					Log.d("KPNS","Lock \uc0c1\ud0dc");
					isLock = true;
				}else{
					Log.d("KPNS","Lock \uc544\ub2d8");
				}

				// Vibration
				Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 200 ms on every message with an action and aps, whatever the popup
				// setting.
				vibrator.vibrate(200);

				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				// Only the top task is inspected. A null or empty list leaves pkgName empty, which
				// the check below treats as another app being in front.
				ComponentName topActivity = (tasks == null || tasks.isEmpty()) ? null : tasks.get(0).topActivity;

				String pkgName  = topActivity != null ? topActivity.getPackageName() : null;
				String clsName  = topActivity != null ? topActivity.getClassName() : null;

				Log.d("KPNS","pkgName:"+pkgName+"-clsName:"+clsName+"-context.getPackageName():"+context.getPackageName());
				Log.d("KPNS","PuddingPreference.getApplicationstatus():"+PuddingPreference.getApplicationstatus());

				if(pkgName == null)
				{
					pkgName = "";
				}

				if(PuddingPreference.getPopupNotification()){
					// The popup is shown when popups are enabled and either another app is in
					// front or CustomDialogActivity itself is on top. The device must also be
					// unlocked and getApplicationstatus must be false.
					if(!pkgName.equals(context.getPackageName()) || (pkgName.equals(context.getPackageName()) && "com.eltarix.pudding.view.CustomDialogActivity".equals(clsName))){
						try {
							if(isLock==false){
								if(PuddingPreference.getApplicationstatus()==false){
									Intent popupintent = new Intent(context, CustomDialogActivity.class);
									popupintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									popupintent.setAction(Intent.ACTION_VIEW);
									popupintent.putExtra("title", "pudding.to");
									popupintent.putExtra("content",kmsg.getAps().getAlert());
									popupintent.putExtra("badge",kmsg.getAps().getBadge());
									if(kmsg.getBlogurl()!=null){
										popupintent.putExtra("blogurl",kmsg.getBlogurl());
									}
									popupintent.putExtra("action",kmsg.getAction());
									// The PendingIntent is sent at once, so it just starts the
									// dialog. FLAG_CANCEL_CURRENT drops any earlier one with
									// request code 0, and a CanceledException is only logged.
									PendingIntent pIntent = PendingIntent.getActivity(context, 0, popupintent, PendingIntent.FLAG_CANCEL_CURRENT);
									pIntent.send();

								}
							}

							Log.d("KPNS","PendingIntent:CustomDialogActivity.class");
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
							Log.d("KPNS","e.printStackTrace():"+e.getMessage());
						}
					}
				}

				sendNotiNewFeed(context,kmsg);
			}

		} 

	}

	/**
	 * Picks the tap target by action. An empty action opens AppStartActivity. "web" opens the blog
	 * URL when it is non-empty and AppStartActivity otherwise. Any other action opens NewsActivity
	 * with a FLAG extra.
	 */
	public static void sendNotiNewFeed(Context context,KpnsMsg kmsg){


		int icon = R.drawable.state_newicon;
		NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Context mContext = context.getApplicationContext();
		// Cancelling id 1792 first keeps at most one such notification showing.
		notiManager.cancel(1792);

		PendingIntent contentIntent=null;
		String action = kmsg.getAction();
		if(action.equals("")){
			Intent notificationIntent = new Intent();
			notificationIntent.setComponent(new ComponentName(context, AppStartActivity.class));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			// Every branch uses request code 0 with FLAG_UPDATE_CURRENT. A later notification with
			// an equal intent updates the extras of the earlier one instead of creating a new one.
			contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		}else if(action.equals("web")){
			if(kmsg.getBlogurl()!=null && kmsg.getBlogurl().length()>0){
				Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(kmsg.getBlogurl()); 
				notificationIntent.setData(uri);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}else{
				Intent notificationIntent = new Intent();
				notificationIntent.setComponent(new ComponentName(context, AppStartActivity.class));
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

		}else{
			Intent notificationIntent = new Intent();
			notificationIntent.setComponent(new ComponentName(context, NewsActivity.class));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("FLAG","sendNotiNewFeed");
			contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		CharSequence from;
		// A positive badge is appended to the title: badge 3 gives the app title followed by "
		// (3)". Zero or -1 leaves the plain title.
		if(kmsg.getAps().getBadge()>0)
			from = "pudding.to"+" ("+kmsg.getAps().getBadge()+")";
		else
			from = "pudding.to";
		
		CharSequence message = kmsg.getAps().getAlert();
		Notification noti = new Notification(icon, kmsg.getAps().getAlert(),System.currentTimeMillis());
		noti.setLatestEventInfo(mContext, from, message, contentIntent);
		noti.defaults = Notification.DEFAULT_ALL;

		// Only empty and "web" actions auto-cancel on tap. News notifications stay until replaced
		// by the next message or cleared.
		if(kmsg.getAction().equals("web") || kmsg.getAction().equals("")){	
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		notiManager.notify(1792, noti);
	}
}
