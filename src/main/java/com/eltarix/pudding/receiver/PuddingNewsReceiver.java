/*
 * Forwards the count from a NEWS broadcast to the Handler given at construction, as a Message with
 * what 1 and the count boxed in obj. Without a handler it only logs.
 */
package com.eltarix.pudding.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.eltarix.pudding.PuddingApplication;
import com.eltarix.pudding.util.PLog;

public class PuddingNewsReceiver extends BroadcastReceiver{
	private static final PLog Log = new PLog(PuddingNewsReceiver.class.getSimpleName());
	
	Handler mHandler = null;
	
	public PuddingNewsReceiver(Handler handler){
		mHandler = handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast requires the application context to be PuddingApplication. The result is used
		// here only to log the network state.
		PuddingApplication puddingApplication = (PuddingApplication)context.getApplicationContext();

		if (intent.getAction().equals("com.eltarix.pudding.receiver.NEWS")) {
			Log.d(":"+puddingApplication.isNetworkOk());

			// A missing NEWS_COUNT extra is forwarded as 0.
			int msgcnt = intent.getIntExtra("NEWS_COUNT",0);
			if(mHandler != null){
				Log.d("KPNS","OKKKKKKKKKKKKKKKKKKK=>"+msgcnt);
				android.os.Message msg = mHandler.obtainMessage();
				msg.obj = msgcnt;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}	
		}
	}
}
