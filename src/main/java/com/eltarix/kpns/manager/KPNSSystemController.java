/*
 * Drives the push client from the app side: it starts and stops KPNSMessageService, keeps the
 * "switch" preference that records whether receiving is on, and sends device and group register
 * and unregister requests. Each public request reads the stored device ID, and the private senders
 * then build a small JSON text, AES-encrypt it, and post it with the configured app id, v and rt
 * to the URL chosen by kpnsServerType. Registration first runs one-time cleanup of older stored
 * data, but only after the DRSConnectionResult preference reads "0". Results are the server's
 * response strings, which callers check for "success".
 */
package com.eltarix.kpns.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.manager.util.KPNSUtil;
import com.eltarix.kpns.service.KPNSMessageService;

import java.io.File;
import java.util.List;

/**
 * KPNSSystemController
 * KPNS서버에 디바이스 등, 해제와 그룹(채널) 등록, 해제, 푸시 수신 상태 서비스 체크 기능을 제공한다.
 * 싱글톤으로 관리되고 있다.
 */
public class KPNSSystemController {
	/**
	 * Returned in place of a server reply when deviceIdControl is false, so callers see the same
	 * success text either way.
	 */
	private final String SUCCESS_MESSAGE = "success";
    /**
     * Created lazily by getInstance; getInstance has no synchronization.
     */
    private static KPNSSystemController mInstance;
	private Context mContext;

	/**
	 * Creates a new instance of SystemController.
	 *
	 * @param c 컨텍스트
	 */
	private KPNSSystemController(Context c) {
		this.mContext = c;
	}

	/**
	 * KPNS System 구동을 위한
	 * 작업 및 실제 등록, 해제 메소드를 관리
	 * @param c 컨텍스트
	 * @return 싱글톤 인스턴스
	 */
	public static KPNSSystemController getInstance(Context c) {
		// Only the first call's context is kept; later calls return the same instance and ignore
		// their argument.
		if (mInstance == null)
			mInstance = new KPNSSystemController(c);
		return mInstance;
	}

	/**
	 * KPNS Message Service를 시작하는 메소드
	 * 서비스를 사용하기 위해서는 반드시 Manifest를 통해서 등록해야 한다.
	 * 등록 시 설정값은 아래와 같다.
	 * <service android:name="com.eltarix.kpns.service.KPNSMessageService">
             <intent-filter>
                 <action android:name=".kpns.START_SERVICE" />
                 </intent-filter>
          </service>
	 * intent-filter의 <action android:name=".kpns.START_SERVICE" />
	 * 정의되어있는 값으로 사용하기 위해서는 패키지를 포함하여 사용한다.
	 * fullpackage -> fullpackage + START_SERVICE
	 */
	public void kpnsServiceStart() {
		Intent intent = new Intent(mContext, KPNSMessageService.class);
		// The action is the package name plus the suffix, e.g. "com.foo" gives
		// "com.foo.kpns.START_SERVICE", which the service's intent filter must match.
		intent.setAction(mContext.getPackageName() + KPNSConfig.SUFFIX_START_SERVICE);
		mContext.startService(intent);
	}

	/**
	 * KPNS Message Service를 종료하는 메소드
	 * 서비스를 닫기 위해서는 반드시 Manifest를 통해서 등록해야 한다.
	 * 등록 시 설정값은 아래와 같다.
	 * <service android:name="com.eltarix.kpns.service.KPNSMessageService">
             <intent-filter>
                 <action android:name=".kpns.START_SERVICE" />
                 </intent-filter>
          </service>
	 * intent-filter의 <action android:name=".kpns.START_SERVICE" />
	 * 정의되어있는 값으로 사용하기 위해서는 패키지를 포함하여 사용한다.
	 * fullpackage -> fullpackage + START_SERVICE
	 */
	public void kpnsServiceStop() {
		Intent intent = new Intent(mContext, KPNSMessageService.class);
		// The Intent names the service class directly, so no action is needed to stop it.
		mContext.stopService(intent);
	}

	/**
	 * 디바이스 등록 요청할 때 사용되는 메소드
	 * 디바이스 등록을 위해서 내부적으로 registry process 과정에서 발생한 데이터를 참조하여 등록을 수행하도록 되어있다.
	 * 서비스가 구동 중이 아니거나 수신 설정이 off인 경우 수신 설정을 on으로 바꾸고 kpns 서비스를 구동한다.
	 * @param deviceIdControl 디바이스 등록 및 해제의 수행 여부를 가진다. deviceIdControl이 false인 경우에는 등록 및 해제를 수행하지 않고 성공한 것으로 가정한다.
	 * @return 실제 등록 결과
	 * @throws Exception 발생할 수 있는 예외
	 */
	public String kpnsDeviceRegister(boolean deviceIdControl) throws Exception {
		String value = KPNSManager.savePreferenceVaildInfo(mContext, null, "switch");

		KPNSLog.debug('d', "kpnsServiceStart() 1 = " + value);

		// Runs when the service is not started or the switch is "off" or absent ("NotExist"); the
		// switch is saved as "on" before the start so the two stay in step.
		if (isServiceOn() == false || value.equals("off") || value.equals("NotExist")) {
			value = KPNSManager.savePreferenceVaildInfo(mContext, "on" , "switch");
			KPNSLog.debug('d', "kpnsServiceStart() 2 = " + value);
			kpnsServiceStart();
		}
		// setting on 인 경우는 webserver로 정보 전송
		if(deviceIdControl == false)	{
			return SUCCESS_MESSAGE;
		}

		// kpns device id 조회
		String deviceID = KPNSManager.savePreferenceVaildInfo(mContext.getApplicationContext(), null, "DeviceID");
		KPNSLog.debug('d', "kpnsServiceStart() device id = " + deviceID);
		// An empty string, not null, signals that no device ID has been stored yet.
		if(deviceID.equals("NotExist")) 	{
			return "";
		}

		// Sends the stored push device ID together with the handset ID from KPNSUtil.getDeviceId.
		return kpnsDeviceRegister(deviceID, KPNSUtil.getDeviceId(mContext));
	}

	/**
	 * 디바이스 해제 플래그가 전달되었을 때 동작하는 메소드
	 * 디바이스 해제를 위해서는 kpns_11 preference에서 저장된 registry process 과정에서 발생한 데이터를 참조하여 동작하도록 되어있다.
 	 * 해제에 성공하면 저장된 DeviceID를 삭제한다.
	 * @param deviceIdControl 디바이스 등록 및 해제의 수행 여부를 가진다. deviceIdControl이 false인 경우에는 등록 및 해제를 수행하지 않고 성공한 것으로 가정한다.
	 * @return 실제 해제 결과
	 * @throws Exception 발생할 수 있는 예외
	 */
	public String kpnsDeviceUnRegister(boolean deviceIdControl) throws Exception {
		// The switch is set "off" first, whether or not the server request is made.
		String value = KPNSManager.savePreferenceVaildInfo(mContext, "off" , "switch");
		KPNSLog.debug('d', "kpnsDeviceUnRegister() = " + value);

		// setting off 인 경우는 webserver로 정보 전송
		if(deviceIdControl == false) {
			value = SUCCESS_MESSAGE;
		} else {
			// 저장된 kpns device id로 해제 요청
			value = kpnsDeviceUnRegister(getKPNSDeviceId("KPNS_11"));
			// Substring match on the reply; any other reply leaves the stored ID in place.
			if(value.contains("success")) {
				// Clears every key in the KPNS_11 file, not just DeviceID.
				boolean result = deviceIdDelete("KPNS_11");
				KPNSLog.debug('d', "delete result = " + result);
			}
		}
		return value;
	}

	/**
	 * 그룹등록을 위한 메소드
	 *
	 * @param group 그룹이름
	 * @return 그룹 등록 성공 실패에 대한 결과값
	 * @throws Exception 발생할수 있는 예외
	 */
	public String kpnsGroupRegister(String group) throws Exception	{
		// Uses the KPNS_11 device ID; if none is stored, "NotExist" goes to the server as dt.
		return kpnsGroupRegister(getKPNSDeviceId("KPNS_11"), group);
	}

	/**
	 * 그룹등록 해제를 위한 메소드
	 *
	 * @param group 그룹 이름
	 * @return 그룹 해제 요청에 대한 결과값
	 * @throws Exception 발생할수 있는 예외
	 */
	public String kpnsGroupUnRegister(String group) throws Exception	{
		return kpnsGroupUnRegister(getKPNSDeviceId("KPNS_11"), group);
	}

	/**
	 * 알림수신 상태를 확인하기 위한 메소드
	 */
	public boolean isKpnsMessageOn()	{
		boolean isKpnsOn = false;
		String notiStatusValue = KPNSManager.savePreferenceVaildInfo(mContext, null, "switch");
		KPNSLog.debug('i', "notiStatusValue = " + notiStatusValue);

		// Only the exact value "on" counts; "off", "NotExist" or anything else gives false.
		if(notiStatusValue.equals("on"))	{
			isKpnsOn = true;
		}

		return isKpnsOn;
	}

	/**
	 * KPNS 서버에 디바이스 등록
	 * @param did
	 * 				DeviceID
	 * @param id
	 * 				단말 고유 아이디(AES 암호화하여 전송)
	 * @return KPNS 서버에 디바이스 등록 결과
	 * @throws Exception KPNS server registry에서 발생가능한 exception(network , parameter 등...)
	 */
	private String kpnsDeviceRegister(String did, String id)
	throws Exception {
		// Flags are stored as text; equalsIgnoreCase means a missing value reads as false and
		// "TRUE" as true.
		boolean kpns104FileDeleted = "true".equalsIgnoreCase(KPNSManager.savePreferenceVaildInfo(mContext, null, "isKPNS104Deleted")); 		// KPNS 104 file delete 여부
		boolean kpns105PrefsDeleted = "true".equalsIgnoreCase(KPNSManager.savePreferenceVaildInfo(mContext, null, "isKPNS105Deleted"));		// KPNS 105 SharedPreferences delete 여부
		boolean kpns106PrefsDeleted = "true".equalsIgnoreCase(KPNSManager.savePreferenceVaildInfo(mContext, null, "isKPNS106Deleted"));		// KPNS 106 SharedPreferences delete 여부
		String pps_suc = KPNSManager.savePreferenceVaildInfo(mContext, null, "DRSConnectionResult");

		KPNSLog.debug('e',
						  "Flag KPNS 104 >>>>> " + kpns104FileDeleted + "\nFlag KPNS 105 >>>>> " + kpns105PrefsDeleted + "\nFlag KPNS 106 >>>>> " + kpns106PrefsDeleted + "\ndrsResult >>>>> " + pps_suc);

		// PPS에 접속을 성공한 경우만 삭제
		if("0".equals(pps_suc)) {
			// KPNS 104 의 경험이 있지만, KPNS 106으로 업데이트 하는 단말의 파일을 삭제
			if(kpns104FileDeleted == false) {
				// The else-if chain runs at most one cleanup per call, in the order 104 file, then
				// 105 preferences, then 106 preferences.
				String kpns_file = "kpns_register.txt";
				// Built from the package name, this points at the app's private files directory.
				String path = "/data/data/" + mContext.getPackageName()+ "/files/";

				File file = new File(path + kpns_file);

				if(file.exists() == true) {
					if(file.delete() == true) {
						KPNSLog.debug('i', ">>>>>>>>>>>>>>>>>>>>> KPNS 104 file is delete.");
					}
				}
				else {
					KPNSLog.debug('i', ">>>>>>>>>>>>>>>>>>>>> KPNS 104 file doesn't exist.");
				}
			}
			// KPNS 105의 경험이 있지만, KPNS 106으로 업데이트 하는 단말의 SP 정보를 삭제
			else if(kpns105PrefsDeleted == false) {
				// Clears the whole "KPNS" preferences file; commit writes synchronously.
				SharedPreferences drs = mContext.getSharedPreferences("KPNS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = drs.edit();

                editor.clear();
                editor.commit();

                KPNSLog.debug('i', ">>>>>>>>>>>>>>>>>>>>> KPNS 105 SP clear.");
			}
			// KPNS 106의 경험이 있지만, KPNS 106으로 2회이상 업데이트 하는 단말의 SP 정보를 삭제
			else if(kpns106PrefsDeleted == false) {
				// Clears the whole "KPNS_106" preferences file in the same way.
				SharedPreferences drs = mContext.getSharedPreferences("KPNS_106", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = drs.edit();

                editor.clear();
                editor.commit();

                KPNSLog.debug('i', ">>>>>>>>>>>>>>>>>>>>> KPNS 106 SP clear.");
			}
		}


		// getConfigurationValues returns Object; the cast unboxes to int, so the value must be an
		// Integer.
		int serverType = (Integer) KPNSUtil.getConfigurationValues(mContext, "kpnsServerType");
		String rt = (String) KPNSUtil.getConfigurationValues(mContext, "rt");
		String v = (String) KPNSUtil.getConfigurationValues(mContext, "v");
		String appid = (String) KPNSUtil.getConfigurationValues(mContext, "appid");
		String pre_did = KPNSManager.savePreferenceVaildInfo(mContext, null, "PreDeviceID");

		// 이전 DeviceID가 유효하지 않거나 NotExist의 값을 가지는 경우 공백으로 처리한다.
		if((KPNSUtil.isValidString(pre_did) == false) || (pre_did.equals("NotExist") == true)) {
			pre_did = "";
		}

		KPNSLog.debug('i', ">>>>>>> pre device id in kpnsDeviceRegister >>> " + pre_did);

		// Example payload: {"dt":"D1", "id":"H1", "f":"a", "t":"123", "pdt":""}; here t is quoted,
		// while the other senders write t as a bare number.
		String device = "{\"dt\":\"" + did;
		device += "\", \"id\":\"" + id;
		device += "\", \"f\":\"a\", \"t\":\"" + System.currentTimeMillis();
		device += "\", \"pdt\":\"" + pre_did + "\"}";

		KPNSLog.debug('w', "Parameters >>>>>>>> " + device);

		// Turning '+' into %2B keeps it from being read as a space when param is decoded as a
		// query string.
		String ed = KPNSAesUtil.getAESEncrypt(mContext, device).replace("+", "%2B");

		KPNSLog.debug('w', "암호화된 ed >>>>>>>> " + ed);

		if (ed == null) {
			return null;
		}

		String url = KPNSServerInfo.getDeviceRegisterURL(serverType);
		// The other values are joined into the query string as they are; only ed has '+' replaced.
		String param = "aid=" + appid
			+ "&v=" + v
			+ "&rt=" + rt
			+ "&ed=" + ed;

		KPNSLog.debug('i', "param -> " + url + "?" + param);
		KPNSLog.debug('i', "kpnsDeviceRegister network connecting");
		// The server's reply is returned unchanged for the caller to inspect.
		return KPNSManager.httpURLConnection(mContext, url, param);
	}


	/**
	 * KPNS 서버에 디바이스 해제
	 * @param did
	 * 				DeviceID
	 * @return KPNS 서버에 디바이스 해제 결과
	 * @throws Exception KPNS server registry에서 발생가능한 exception(network , parameter 등...)
	 */
	private String kpnsDeviceUnRegister(String did) throws Exception {

		int serverType = (Integer) KPNSUtil.getConfigurationValues(mContext, "kpnsServerType");

		String appid = (String) KPNSUtil.getConfigurationValues(mContext, "appid");
		String rt = (String) KPNSUtil.getConfigurationValues(mContext, "rt");
		String v = (String) KPNSUtil.getConfigurationValues(mContext, "v");
		// Unregistering sends only the device ID and a millisecond timestamp.
		String device = "{\"dt\":\"" + did + "\", \"t\":" + System.currentTimeMillis() + "}";

	    String ed = KPNSAesUtil.getAESEncrypt(mContext, device).replace("+", "%2B");

	    if (ed == null) {
	    	return null;
	    }

	    String url = KPNSServerInfo.getDeviceUnregisterURL(serverType);
		String param = "aid=" + appid
			+ "&v=" + v
			+ "&rt=" + rt
			+ "&ed=" + ed;

		KPNSLog.debug('i', "param -> " + url + "?" + param);
		KPNSLog.debug('i', "kpnsDeviceUnRegister network connecting");
		return KPNSManager.httpURLConnection(mContext, url, param);
	}

	/**
	 * 그룹등록을 위한 메소드
	 * @param did deviceId
	 * @param group 그룹이름
	 * @return 그룹 등록 성공 실패에 대한 결과값
	 * @throws Exception 발생할수 있는 예외
	 */
	private String kpnsGroupRegister(String did, String group) throws Exception	{
		int serverType = (Integer) KPNSUtil.getConfigurationValues(mContext, "kpnsServerType");
		String appid =  (String) KPNSUtil.getConfigurationValues(mContext, "appid");
        String rt = (String) KPNSUtil.getConfigurationValues(mContext, "rt");
        String v = (String) KPNSUtil.getConfigurationValues(mContext, "v");
        // Group requests add the group name as "g" beside the device ID and timestamp.
        String ed = "{\"dt\":\"" + did + "\", \"g\":\"" + group + "\", \"t\":" + System.currentTimeMillis() + "}";
        ed = KPNSAesUtil.getAESEncrypt(mContext, ed.toString()).replace("+", "%2B");

	    if (ed == null) {
	    	return null;
	    }

	    String url = KPNSServerInfo.getGroupRegisterURL(serverType);
		String param = "aid=" + appid
			+ "&v=" + v
			+ "&rt=" + rt
			+ "&ed=" + ed;
		KPNSLog.debug('i', "param -> " + url + "?" + param);

		KPNSLog.debug('i', "kpnsGroupRegister network connecting");
		return KPNSManager.httpURLConnection(mContext, url, param);
	    }


	/**
	 * 그룹등록 해제를 위한 메소드
	 *
	 * @param did deviceId
	 * @param group 그룹이름
	 * @return 그룹 해제에 대한 결과값
	 * @throws Exception 발생할수 있는 예외
	 */
	private String kpnsGroupUnRegister(String did, String group) throws Exception	{
		int serverType = (Integer) KPNSUtil.getConfigurationValues(mContext, "kpnsServerType");
		String appid = (String) KPNSUtil.getConfigurationValues(mContext, "appid");
        String rt = (String) KPNSUtil.getConfigurationValues(mContext, "rt");
        String v = (String) KPNSUtil.getConfigurationValues(mContext, "v");
        // Same payload shape as group registration; only the URL differs.
        String ed = "{\"dt\":\"" + did + "\", \"g\":\"" + group + "\", \"t\":" + System.currentTimeMillis() + "}";
        ed = KPNSAesUtil.getAESEncrypt(mContext, ed.toString()).replace("+", "%2B");

	    if (ed == null) {
	    	return null;
	    }

	    String url = KPNSServerInfo.getGroupUnregisterURL(serverType);
		String param = "aid=" + appid
			+ "&v=" + v
			+ "&rt=" + rt
			+ "&ed=" + ed;
		KPNSLog.debug('i', "param -> " + url + "?" + param);

		KPNSLog.debug('i', "kpnsGroupUnRegister network connecting");
		return KPNSManager.httpURLConnection(mContext, url, param);
	}

	/**
	 * KPNS DeviceID를 얻어오기 위해 사용하는 메소드
	 * @param kpnsPrefrenceName kpnsPrefrenceName for KPNS DeviceID
	 * @return KPNS DeviceID(성공) or "NotExist"(저장된 값이 없는 경우)
	 */
	public String getKPNSDeviceId(String kpnsPrefrenceName) {
		String str = null;
		// Reads the named preferences file directly; "NotExist" is the default when DeviceID is
		// absent.
		SharedPreferences drs = mContext.getSharedPreferences(kpnsPrefrenceName, Context.MODE_PRIVATE);
		str = drs.getString("DeviceID", "NotExist");

		return str;
	}

	/**
	 * kpns Device id delete
	 * @param kpnsPrefrenceName kpnsPrefrenceName kpnsPrefrenceName for KPNS DeviceID
	 * @return result
	 */
	public boolean deviceIdDelete(String kpnsPrefrenceName) {
		SharedPreferences drs = mContext.getSharedPreferences(kpnsPrefrenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = drs.edit();

		// clear() drops all keys in the file and commit() reports whether the write succeeded.
		return editor.clear().commit();
	}

	/**
	 * Message Service On/Off
	 * @return status
	 */
	public boolean isServiceOn() {
		boolean state = false;
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so none is missed by a list limit.
		List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(Integer.MAX_VALUE);

		for(int i = 0; i < lists.size(); i++) {
			// Both the package and the class must match, so another app's copy of the same service
			// class is not counted.
			if(lists.get(i).service.getPackageName().equals(mContext.getPackageName()) == true) {
				if(lists.get(i).service.getClassName().equals(KPNSMessageService.class.getCanonicalName()) == true) {
					// FLAG_STARTED is set only for a service started with startService, so a
					// service that is merely bound gives false.
					if(((lists.get(i).flags & ActivityManager.RunningServiceInfo.FLAG_STARTED) == 1)) {
						state = true;
					}
				}
			}
		}

		return state;
	}
}
