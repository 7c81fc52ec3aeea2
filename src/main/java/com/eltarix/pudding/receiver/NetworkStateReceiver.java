/*
 * The state comes from PuddingUtil.isNetworkOk rather than from the intent's extras, and once
 * stored it is what ImageCache.download sees through PuddingSettings.isNetworkOk before it opens a
 * connection.
 */
package com.eltarix.pudding.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.eltarix.pudding.PuddingApplication;
import com.eltarix.pudding.R;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

/**
 * 네트워크 연결 상태가 바뀔 때(CONNECTIVITY_ACTION) 앱의 네트워크 상태를 갱신한다.
 * 화면이 onResume 에서 등록하고 onPause 에서 해제한다. 연결이 끊겨 있으면 안내 토스트를 띄운다.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	private static final PLog Log = new PLog(NetworkStateReceiver.class.getSimpleName());
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			boolean isNetworkOk = PuddingUtil.isNetworkOk(context);
			Log.d("isNetworkOk:" + isNetworkOk);
			
			// PuddingApplication.setNetworkOk 가 PuddingSettings 의 상태도 함께 바꾼다.
			PuddingApplication puddingApplication = (PuddingApplication) context.getApplicationContext();
			puddingApplication.setNetworkOk(isNetworkOk);
			
			if (!isNetworkOk) {
				Toast.makeText(context, R.string.network_status_msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
