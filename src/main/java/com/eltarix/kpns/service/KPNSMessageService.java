/*
 * Runs push-connection work one message at a time on a single HandlerThread. onStartCommand loads
 * configuration into KPNSConfig statics, maps the intent action to a message code, and posts it
 * only if a static admission list accepts that code. Start messages close any connection, pick a
 * heartbeat, and call realStart. realStart fetches DRS info, opens the PPS connection and arms a
 * repeating KEEPALIVE alarm. Keepalive messages send an alive signal and broadcast the
 * restart-register action; connectivity messages restart the connection with a heartbeat chosen
 * from the network type. Each handled message removes its code from the list. onDestroy tears
 * everything down and may schedule a restart.
 */
package com.eltarix.kpns.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.eltarix.kpns.manager.KPNSConfig;
import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.manager.util.KPNSUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class KPNSMessageService extends Service {

	/**
	 * Message codes that are queued or running. The synchronized check and the handler's finally
	 * block both lock on the service instance.
	 */
	private static ArrayList<Integer> list = new ArrayList<Integer>();
	
	private volatile HandlerThread messageThread = null;
	private volatile MessageHandler messageHandler = null;
	/**
	 * Codes returned by convertActionToWhat and switched on in MessageHandler.
	 */
	private final int MESSAGE_WHAT_SERVICE_START_INIT = 0;
	private final int MESSAGE_WHAT_SERVICE_START_WITHOUT_INIT = 1;
	private final int MESSAGE_WHAT_KEEPALIVE = 2;
	private final int MESSAGE_WHAT_CONNECTIVITY_CHANGE_WIFI = 3;
	private final int MESSAGE_WHAT_CONNECTIVITY_CHANGE_NONWIFI = 4;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
	// Allows at most one pending and one running entry per job type
	private synchronized boolean validEnqueueCheck(Integer what)
	{
		// With fewer than two entries, an absent code is appended ([] plus 2 gives [2]). A code
		// already present is refused: [2] plus 2 returns false.
		if( list.size() < 2)
		{
			if( list.contains(what))
			{
				if( list.get(0) != what )
				{
					list.add(what);
					return true;
				}
			}
			else
			{
				list.add(what);
				return true;
			}
		}
		else
		{
			// With two or more entries, a present code is accepted only if its single occurrence
			// is at index 0. For example, [1,2] plus 1 gives [1,2,1], while [1,2,1] plus 1 and
			// [1,2] plus 2 are refused.
			if( list.contains(what))
			{
				int first = list.indexOf(what);
				if( first == 0 )
				{
					if( list.lastIndexOf(what) == 0 )
					{
						list.add(what);
						return true;
					}
				}
			}
			else
			{
				list.add(what);
				return true;
			}	
		}
		
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	} 
	 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// These statics are refreshed on every start, so handler code sees the current
		// configuration.
		KPNSConfig.packageName = getPackageName();

		try {
			KPNSConfig.isDebug = (Boolean)KPNSUtil.getConfigurationValues(this, "isDebug");
		} catch (Exception e) {
			// If reading the flag fails, debug output is switched off.
			KPNSConfig.isDebug = false;
			KPNSLog.debug('e', e.getMessage());
		}

		KPNSConfig.appId = (String)KPNSUtil.getConfigurationValues(this, "appid");

		// dfid is computed once per process. Each "+" becomes "%2B", the URL encoding of a plus
		// sign.
		if( !KPNSUtil.isValidString(KPNSConfig.dfid) )
		{
			KPNSConfig.dfid = KPNSAesUtil.getAESEncrypt(
					this.getApplicationContext(),
					KPNSUtil.getDeviceId(this.getApplicationContext())
			).replace("+", "%2B");
		}
		
		// With no intent there is no action to dispatch, so this start request is stopped.
		if( intent == null )
		{
			this.stopSelf(startId);
		}
		else
		{
			String notiStatusValue = KPNSManager.savePreferenceVaildInfo(this.getApplicationContext(), null, "switch");
			KPNSLog.debug('d', "MessageHandler notiStatusValue = " + notiStatusValue);
			// Only "off" stops the service here; unlike the receiver, "NotExist" does not.
			if( notiStatusValue.equals("off") )
				this.stopSelf(startId);
			else
			{
				// The retry flag is only logged; handling does not change.
				if( (flags & START_FLAG_RETRY) != 0 ) {
					KPNSLog.debug('i', "restart Service by Android os System");
				}
				String action = intent.getAction();
				KPNSLog.debug('i', "Action Name = " + action + ", startId = " + startId + ", flags = " + flags);
				
				int what = convertActionToWhat(intent);
				boolean checkVaild = validEnqueueCheck(what);
				
				KPNSLog.debug('i', "checkVaild = " + checkVaild);
				if( checkVaild )
				{
					// The thread and handler are created once and reused, so stop/start sequences
					// run one after another and never overlap.
					if( messageThread == null )
					{
						messageThread = new HandlerThread("Message handler");
						messageThread.start();
					}
					if( messageHandler == null ) {
						messageHandler = new MessageHandler(messageThread.getLooper());
					}
					
					Message msg = messageHandler.obtainMessage(what);
					messageHandler.sendMessage(msg);
					
					KPNSLog.debug('w', "recevice intent = " + intent.toString());
				}
			}
		}
		
		// Not sticky: the system does not recreate the service after it is killed, so restarts
		// come from the alarms set elsewhere.
		return START_NOT_STICKY;
	}
	
	private int convertActionToWhat(Intent intent)
	{
		// Any unrecognised action is treated as a start without init.
		int returnWhat = MESSAGE_WHAT_SERVICE_START_WITHOUT_INIT;
		String action = intent.getAction();		
		
		if( action.equals(this.getPackageName() + ".kpns.START_SERVICE") ) {
			
			// The restart alarms set this flag; true passes requestInitInfo to setDRSInfo.
			if( intent.getBooleanExtra("disconnceted_pps_server", false) ) {
				returnWhat = MESSAGE_WHAT_SERVICE_START_INIT;
			}
			else {
				returnWhat = MESSAGE_WHAT_SERVICE_START_WITHOUT_INIT;
			}
			
			int serverType = (Integer)KPNSUtil.getConfigurationValues(this, "kpnsServerType");
			String message = null;
			if( KPNSConfig.isDebug) message = "DEBUG MODE";
			
			// A short toast is shown only for server type 1, prefixed with "DEBUG MODE" when debug
			// is on.
			if( serverType == 1 ) {
				if( null != message )
					message = message + ", \uc54c\ub9bc\uc774 \uc124\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
				else
					message = "\uc54c\ub9bc\uc774 \uc124\uc815\ub418\uc5c8\uc2b5\ub2c8\ub2e4.";
				
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();;
			} 
		}
		else if( action.equals(this.getPackageName() + ".kpns.KEEPALIVE") ) {
			returnWhat = MESSAGE_WHAT_KEEPALIVE;
		}
		else if( action.equals(this.getPackageName() + ".kpns.CONNECTIVITY_CHANGE") ) {
			
			// A missing extra gives -1, which takes the non-wifi branch.
			int networkType = intent.getIntExtra("network_type", -1);
			KPNSLog.debug('i', "networkType = " + networkType);
			if( networkType == ConnectivityManager.TYPE_WIFI ) {
				returnWhat = MESSAGE_WHAT_CONNECTIVITY_CHANGE_WIFI;
			}
			else {
				returnWhat = MESSAGE_WHAT_CONNECTIVITY_CHANGE_NONWIFI;
			}
				
		}
		
		return returnWhat;
	}
	
	private void realStart(boolean requestInitInfo) {
		try {
			
			// An open connection is closed first, so openNetwork never runs over an existing one.
			if( KPNSManager.isConnected() ) {
				KPNSManager.closeNetwork();
			}
			
			KPNSConfig.isServiceAlive = true;

			KPNSLog.debug('e', "HEART_BEAT_TIME -> " + KPNSConfig.heartBeatTime + "minute");
			
			// DRS
			int result = KPNSManager.setDRSInfo(
					this.getApplicationContext(), 
					requestInitInfo
			);
			
			// Only a result of 0 continues; any other value skips both the PPS connect and the
			// keepalive alarm.
			if( result == 0 ) {
				// PPS
				try {
					KPNSManager.openNetwork(this.getApplicationContext());
				} catch (OutOfMemoryError e) {
					KPNSLog.debug('e', e.getMessage());
					// Retries once after System.gc(). A second OutOfMemoryError is an Error, not
					// an Exception, so the catch below does not handle it.
					System.gc();
					KPNSManager.openNetwork(this.getApplicationContext());
				}
				
				if( KPNSManager.isConnected() ) {
					KPNSLog.debug('i', "pps Connected success");
				}
		
				// Keepalives are armed even if isConnected is false here; the keepalive handler
				// checks the connection itself.
				startKeepAlives();
				
			}
			else {
				KPNSLog.debug('w', "result = " + result +", getDrsInfo is null or Information error!");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			KPNSLog.debug('e', e.getMessage());
		}
	}
	
	private void keepAliveTimeSetting(boolean isWifiConnected) {
		
		// KeepAlive Time Setting
		if( isWifiConnected ) {
			// Minutes, used by startKeepAlives as both the first delay and the repeat interval: 15
			// on wifi, 58 for a Korean locale, 28 otherwise.
			KPNSConfig.heartBeatTime = 15;
		}
		else {
			
			Configuration configuration = getResources().getConfiguration();
			Locale locale = configuration.locale;
			
			KPNSLog.debug('i', "country = " + locale.getCountry() + ", Locale.KOREA.getCountry() = " + Locale.KOREA.getCountry());
			
			// Compares the country of the resource configuration's locale.
			if( Locale.KOREA.getCountry().equals(locale.getCountry()) ) {
				KPNSConfig.heartBeatTime = 58;
			}
			else {
				KPNSConfig.heartBeatTime = 28;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The list is static, so clearing it resets admission for any later instance.
		if( list != null )
			list.clear();
			
		KPNSLog.debug('d', "onDestroy()");
		super.onDestroy();
	    stop();
		destroyHandler();
		
		KPNSSystemController obj = KPNSSystemController.getInstance(this);
		// A restart is scheduled only when the controller reports messaging is on.
		if(obj.isKpnsMessageOn())
		{
			restartMessageService();
		}
	}
	
	private synchronized void stop() {
		
		KPNSLog.debug('e', "stop()");
	
		stopKeepAlives();
		
		KPNSManager.closeNetwork();
	}
	
	private void startKeepAlives() {
		Intent i = new Intent(getApplicationContext(), KPNSMessageService.class);
		i.setAction(getPackageName() + ".kpns.KEEPALIVE");
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier keepalive PendingIntent.
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar now = Calendar.getInstance();
		
		now.add(Calendar.MINUTE, KPNSConfig.heartBeatTime);
		AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Repeat interval in ms: with 58 minutes, 58*60*1000 = 3,480,000, which fits in an int.
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), KPNSConfig.heartBeatTime * 60 * 1000, pi);
	}
	
	private void stopKeepAlives() {
		Intent i = new Intent(getApplicationContext(), KPNSMessageService.class);
		i.setAction(getPackageName() + ".kpns.KEEPALIVE");
		// Same component, action and request code as startKeepAlives, so the cancel targets that
		// alarm.
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		mgr.cancel(pi);
	}
	
	private void restartMessageService() {
		Intent i = new Intent(getApplicationContext(), KPNSMessageService.class);
		i.setAction(getPackageName() + ".kpns.START_SERVICE");
		i.putExtra("disconnceted_pps_server", true);
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		// One-shot wake-up alarm 5000 ms after destruction that restarts with the disconnected
		// flag.
		mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000L, pi);
	}
	
	private void startService(boolean requestInitInfo){
	 
		boolean isConn = KPNSUtil.checkNetworkEnable(getApplicationContext(), false);
		boolean isWifiConn = false;
		// The second check runs only when the first is false, so isWifiConn is always false when
		// isConn is true, and the non-wifi heartbeat is then chosen.
		if( !isConn )
			isWifiConn = KPNSUtil.checkNetworkEnable(getApplicationContext(), true);
		keepAliveTimeSetting(isWifiConn);
		
		if( isConn == false && isWifiConn == false ) {
			KPNSLog.debug('w', "KPNSMEssageService handleMessage() -> Network Connection Fail!!");					
		}
		else {
			realStart(requestInitInfo);
		}
		
	}
	
	private void destroyHandler() {
		
		if( messageThread != null ) {
			// Quitting the looper ends the thread; messages not yet handled are dropped.
			messageThread.getLooper().quit();
			messageThread = null; 
		}
		
		if( messageHandler != null ) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
	}
	
	class MessageHandler extends Handler {
		 
		public MessageHandler(Looper looper) {
			super(looper);

		}
		
		@Override
		public void handleMessage(Message msg) {
			
			if( msg != null ) {
				
				try {
					
					switch( msg.what ) {
						// Both start cases tear down the connection and keepalive alarm before
						// starting again.
						case MESSAGE_WHAT_SERVICE_START_INIT :		
							stop();
							// Network OPEN, KeepAlive set
							startService(true);
							break;
						case MESSAGE_WHAT_SERVICE_START_WITHOUT_INIT :
							stop();
							// Network OPEN, KeepAlive set
							startService(false);
							break;
							
						case MESSAGE_WHAT_KEEPALIVE :
							
							if( KPNSManager.isConnected() ) {
								KPNSManager.sendAlive();							
							}
							else {
								KPNSLog.debug('i', "KPNSManager.isConnected false");
							}
							// Category and permission limit delivery to this package's receivers
							// holding the KPNS_MESSAGE permission. The receiver answers by arming
							// its 20 s restart alarm.
							Intent intent = new Intent()
									.setAction("com.eltarix.kpns.receiver.intent.PPS_RESTART_REG_RECEIVED")
									.addCategory( getPackageName() );
							sendBroadcast(
									intent,
									getPackageName() + ".permission.KPNS_MESSAGE"
							);
							break;
							
						case MESSAGE_WHAT_CONNECTIVITY_CHANGE_WIFI :
							// Connectivity cases skip startService's network check and take the
							// heartbeat from the broadcast network type.
							stop();
							keepAliveTimeSetting(true);
							realStart(false);
							break;
							
						case MESSAGE_WHAT_CONNECTIVITY_CHANGE_NONWIFI :
							stop();
							keepAliveTimeSetting(false);
							realStart(false);
							break;
					}
					
				} catch (Exception e) {
					KPNSLog.debug('e', e.getMessage());
				}
				 finally{
					 
					synchronized( KPNSMessageService.this )
					{
					// Releases this message's admission entry. With two entries, a double entry
					// clears both ([1,1] handling 1 gives []); otherwise one occurrence goes
					// ([1,2] handling 1 gives [2]). Other sizes drop the first match ([1,2,1]
					// handling 1 gives [2,1]).
					if( list.size() != 0 )
					{
						if( list.size() == 2 )
						{
							int first = list.indexOf(msg.what);
							int last = list.lastIndexOf(msg.what);
							if( first != last )
							{
								list.clear();
							}
							else if( first >= 0 )
							{
								list.remove(first);
							}
						}
						else
						{
							int index = list.indexOf(msg.what);
							if( index >= 0 )
								list.remove(index);
						}
					}
					}
				}
			}
		}
	}
}
