/*
 * Receives broadcasts and, only while the stored "switch" value exists and is not "off", turns
 * them into work for KPNSMessageService. A connected network event is debounced through a static
 * CountDownTimer and then starts the service with a CONNECTIVITY_CHANGE action. Two restart
 * actions set or cancel a one-shot wake-up alarm that starts the service with the disconnected
 * flag. Any other action starts the service with START_SERVICE when KPNSSystemController reports
 * it is not running. The timer callback and both alarm helpers read mContext, so it must be set in
 * onReceive first.
 */
package com.eltarix.kpns.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;

import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.service.KPNSMessageService;

public class KPNSStateReceiver extends BroadcastReceiver {

	Thread thread = null;
	Context mContext = null;
	/**
	 * Static so a later receiver instance can cancel a timer started by an earlier one; at most
	 * one debounce timer is pending at a time.
	 */
	private static CountDownTimer mCdt = null;
	/**
	 * Read by the timer's onFinish, which runs after onReceive has returned.
	 */
	int networkType;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if( null != intent ) {
			
			String notiStatusValue = KPNSManager.savePreferenceVaildInfo(context, null, "switch");
			KPNSLog.debug('d', "notiStatusValue = " + notiStatusValue);
			if( !notiStatusValue.equals("NotExist") && !notiStatusValue.equals("off") ) {
				
				mContext = context;
			
				String action = intent.getAction();
				
				if( action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
					
					NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					// A connectivity broadcast without the network extra is ignored.
					if( null == networkInfo ) {
						return;
					}
					networkType = networkInfo.getType();
					// Secondary mobile connection types (MMS, SUPL, DUN, HIPRI) are ignored on newer platforms
					if( Build.VERSION.SDK_INT <= 7 || (networkType != 3 && networkType != 2 && networkType != 5 && networkType != 4) ) {
						// Only a connected network starts a timer; disconnect events leave any
						// pending timer running.
						if( null != networkInfo && networkInfo.isConnected() ) {
							
							// Cancelling the previous timer debounces a burst of events, so the
							// service starts once, after the last one.
							if( null != mCdt ) {
								mCdt.cancel();
								mCdt = null;
							}
							
							// The delay comes from KPNSManager.restartTime(1, 5), with one-second
							// ticks. onTick is empty, so only onFinish has an effect.
							mCdt = new CountDownTimer(KPNSManager.restartTime(1, 5), 1000L) {
					
								@Override
								public void onTick(long millisUntilFinished) {
								}
								
								@Override
								public void onFinish() {
									KPNSLog.debug('i', "CountDown onFinish");
									KPNSLog.debug('e', "\"" + networkType + "\" Connectivity Change, Call!!");
									
									Intent serviceintent = 
											new Intent(mContext, KPNSMessageService.class);
									// The service maps this action and the network_type extra to
									// its WIFI or NONWIFI handling.
									serviceintent.setAction(mContext.getPackageName() + ".kpns.CONNECTIVITY_CHANGE");
									serviceintent.putExtra("network_type", networkType);
									
									mContext.startService(
											serviceintent
									);
								}
							};
							
							mCdt.start();
							
						}
					}
				}
				else if( "com.eltarix.kpns.receiver.intent.PPS_RESTART_REG_RECEIVED".equals(action) ) {
					// KPNSMessageService broadcasts this action after each keepalive message.
					setRestartAlarmRegister();
				}
				else if( "com.eltarix.kpns.receiver.intent.PPS_RESTART_UNREG_RECEIVED".equals(action) ) {
					// Builds the same intent and request code as the register helper, so both
					// refer to the same pending request.
					setRestartAlramUnRegister();
				}
				else {
					KPNSSystemController obj = KPNSSystemController.getInstance(context);
					if(!obj.isServiceOn())
					{	
						Intent serviceintent = 
								new Intent(context, KPNSMessageService.class);
						serviceintent.setAction(context.getPackageName() + ".kpns.START_SERVICE");
						
						context.startService(
								serviceintent
						);
					}
				}
			}
		}
	}
	
	
	
	private void setRestartAlarmRegister()
	{
		KPNSLog.debug('i', "setRestartAlramRegister called");
		
		// In the service, START_SERVICE with this flag set becomes
		// MESSAGE_WHAT_SERVICE_START_INIT.
		Intent i = new Intent(mContext, KPNSMessageService.class);
		i.setAction(mContext.getPackageName() + ".kpns.START_SERVICE");
		i.putExtra("disconnceted_pps_server", true);
		
		PendingIntent sender1 = PendingIntent.getService(
				mContext, 
				0, 
				i, 
				PendingIntent.FLAG_CANCEL_CURRENT
		);
		    
		// Schedule the alarm!
	    AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	    // One-shot wall-clock alarm 20000 ms (20 s) from now, which can wake the device.
	    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20000L, sender1);
	}
	
	private void setRestartAlramUnRegister()
	{
		KPNSLog.debug('i', "setRestartAlramUnRegister called");
		
		Intent i = new Intent(mContext, KPNSMessageService.class);
		i.setAction(mContext.getPackageName() + ".kpns.START_SERVICE");
		i.putExtra("disconnceted_pps_server", true);
		
		PendingIntent sender = PendingIntent.getService(
				mContext, 
				0, 
				i, 
				PendingIntent.FLAG_CANCEL_CURRENT
		);
		
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	    am.cancel(sender);
	}

}
