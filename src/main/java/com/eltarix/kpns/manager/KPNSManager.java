package com.eltarix.kpns.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.manager.util.KPNSUtil;
import com.eltarix.kpns.netty.KPNSClientHandler;
import com.eltarix.kpns.netty.KPNSClientPipelineFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.FixedReceiveBufferSizePredictorFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * kpns 네트워크 관리 매니저 클래스.
 * 
 *
 */
public class KPNSManager {
	
	public static String tempLog;
	
	// Client bootstrap의 버퍼 사이즈
	private final static int BOOTSTRAP_BUFFER_SIZE = 2048 * 1024;

	// Client bootstrap의 연결시간 설정
	private final static int BOOTSTRAP_CONNECTION_TIMEOUT = 20000;
	
	// 프리디바이스 아이디 저장 키
	public final static String PREFERENCE_KEY_PRE_DEVICE_ID = "PreDeviceID";
	
	// 임시 디바이스 아이디 저장 키
	public final static String PREFERENCE_KEY_TEMP_DEVICEID = "TempDeviceId";
	
	// PPS Host 저장 키(DRS 접속에 성공후 PPSHOST 값을 저장 시킴)
	private final static String PREFERENCE_KEY_PPS_HOST = "PPSHost";
	
	// PPS Port 저장 키(DRS 접속에 성공후 PPSPort 값을 저장 시킴)
	private final static String PREFERENCE_KEY_PPS_PORT = "PPSPort";
	
	// KPNS Device ID 저장 키(DRS 접속에 성공후 DeviceID 값을 저장 시킴)
	public final static String PREFERENCE_KEY_DEVICE_ID = "DeviceID";
	
	// DRS 접속 결과 저장 키
	public final static String PREFERENCE_KEY_DRS_RESULT = "DRSConnectionResult";
	
	// 현재 KPNS 프리퍼런스 이름
	public final static String PREFERENCE_KPNS_NAME = "KPNS_11";
	
	// 1.0.5 버전 사용 체크 키(1.0.5버전은 설치가 되있는 동안 한번 만 실행되면 된다.)
	private final static String PREFERENCE_KEY_FLAG_KPNS_105 = "isKPNS105Used";
	
	// 1.0.4 버전 사용 체크 키(1.0.4버전은 설치가 되있는 동안 한번 만 실행되면 된다.)
	private final static String PREFERENCE_KEY_FLAG_KPNS_104 = "isKPNS104Used";
	
	// 1.0.6 버전 사용 체크 키(1.0.6버전은 설치가 되있는 동안 한번 만 실행되면 된다.)
	private final static String PREFERENCE_KEY_FLAG_KPNS_106 = "isKPNS106Used";
	
	// Pre 네임 스페이스
	public final static String PREFERENCE_PRE_KPNS_NAME = "KPNS";
	
	// 1.0.6 네임 스페이스
	public final static String PREFERENCE_PRE_KPNS_NAME_106 = "KPNS_106";
	
	// 1.0.5 버전의 Preference DeviceID 값을 복사해놓은 키
	private final static String PREFERENCE_KEY_KPNS_105_PREDEVICEID = "PreDeviceID_105";
	
	// 1.0.5 버전의 Preference DeviceID 값 삭제 여부 키
	public final static String PREFERENCE_KEY_KPNS_105_IS_DELETED = "isKPNS105Deleted";
	
	// 1.0.4 버전의 DeviceID 값을 복사해놓은 키
	private final static String PREFERENCE_KEY_KPNS_104_PREDEVICEID = "PreDeviceID_104";
	
	// 1.0.4 버전의 DeviceID 값 삭제 여부 키
	public final static String PREFERENCE_KEY_KPNS_104_IS_DELETED = "isKPNS104Deleted";
	
	// 1.0.6 버전의 Preference DeviceID 값을 복사해놓은 키
	private final static String PREFERENCE_KEY_KPNS_106_PREDEVICEID = "PreDeviceID_106";
	
	// 1.0.6 버전의 Preference DeviceID 값 삭제 여부 키
	public final static String PREFERENCE_KEY_KPNS_106_IS_DELETED = "isKPNS106Deleted";
	
	/**
	 * Absence marker returned by null-default reads. Callers compare against it instead of null.
	 */
	public final static String PREFERENCE_DEFALUT_VALUE = "NotExist";
	
	public final static String PREFERENCE_KEY_SWITCH = "switch";
	
	public final static String PREFERENCE_KEY_MAC_ADDR = "mac_addr";
	
	private static KPNSClientHandler handler = null;
	
	
	/**
	 * DRS 서버에 접속 후 정보를 받아 설정의 애플케이션 아이디와 DRS로부터 받은 정보
	 * 를 종합하여 PPS와 접속을 위한 정보들을 멤버 변수에 셋팅해준다.<br>
	 * 반환 값이 0일 경우 멤버 변수에 정상적으로 셋팅이 되었고, 그외의 경우에는 정상적으로 값을 받아오지
	 * 못했다는 뜻이다.
	 * 
	 * @return 결과 값
	 */
	@SuppressWarnings("deprecation")
	public static int setDRSInfo(Context context, boolean forcedFlag) throws IOException {
		
		KPNSLog.debug('i', ">>>>>>> Call setDRSInfo method <<<<<<<");
		String preDeviceId = null;
		boolean isKPNS104Used = false;
		String temp = KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_FLAG_KPNS_104, "true", false);
		if ("true".equalsIgnoreCase(temp)) {
			isKPNS104Used = true;
		}
		
		if (isKPNS104Used) {
			KPNSLog.debug('i', ">>>>>>> KPNS 1.0.4버전 처리 앱구동시 단 한 번 실행 <<<<<<<");
			// 1.0.4버전 덮어 쓰기 설치 했을 때를 위해서 작업( 작업 시작 )
			
			// Device ID를 알아낸다.( 시작 )
			String fileName = "kpns_register.txt";
			String path = "/data/data/" + context.getPackageName() + "/files/";
			File f = new File(path + fileName);
			if (f.exists()) {
				FileInputStream fis;
				try {
					// 기존에 저장된 값을 가져온다.
					fis = context.openFileInput(fileName);
					BufferedReader bfr = new BufferedReader(new InputStreamReader(fis));
					preDeviceId = bfr.readLine();
					KPNSLog.debug('d', ">>>>>> KPNS 1.0.4 Device ID : " + preDeviceId);
					
					// 1.0.4 버전 처리 앱구동시 단 한 번 실행
					// Preference에 저장을 한다음 다음에 또 불릴필요 없이 프리퍼런스에 있는 값을 사용하도록 설계 함.
					KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_104_PREDEVICEID, preDeviceId, true);
					
				} catch (Exception e) {
					KPNSLog.debug('e', "file.exists() -> " + e.getMessage());
				}
				
				// 1.0.4 파일이 존재하는 경우
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_104_IS_DELETED, "false", true);
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_105_IS_DELETED, "true", true);
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_FLAG_KPNS_105, "false", true);
				
			} else {
				// 1.0.4파일이 없거나 지워진 경우
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_104_IS_DELETED, "true", true);
				KPNSLog.debug('i', ">>>>>>> KPNS 1.0.4버전 파일 없음 <<<<<<<");
			}
			
			KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_FLAG_KPNS_104, "false", true);
			// Device ID를 알아낸다.( 끝 )
			
			// 1.0.4버전 덮어 쓰기 설치 했을 때를 위해서 작업( 작업 끝 )
			// 1.0.4버전은 설치가 되있는동안 한번 만 실행 되면 된다.( 꼭 !!!! )
		}
		
		boolean isKPNS105Used = false;
		temp = KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_FLAG_KPNS_105, "true", false);
		if ("true".equalsIgnoreCase(temp)) {
			isKPNS105Used = true;
		}
		
		if (isKPNS105Used) {
			KPNSLog.debug('i', ">>>>>>> KPNS 1.0.5버전 처리 앱구동시 단 한 번 실행 <<<<<<<");
			
			// 1.0.5버전 덮어 쓰기 설치 했을 때를 위해서 작업( 작업 시작 )
			
			// KPNS Original Name Space를 받아온다.
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_PRE_KPNS_NAME, Context.MODE_PRIVATE);
			
			// DeviceId를 알아낸다.
			preDeviceId = sharedPreferences.getString("DeviceID", "");
			
			if (preDeviceId != null && !"".equals(preDeviceId)) {
				
				// 1.0.5 버전의 Preference DeviceID 값이 지워지지 않은경우
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_105_IS_DELETED, "false", true);
				KPNSLog.debug('d', ">>>>>> KPNS 1.0.5 Device ID : " + preDeviceId);
				// 현재 프리퍼런스에 복사해 둔다.
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_105_PREDEVICEID, preDeviceId, true);
			} else {
				
				// 1.0.5 버전의 저장된 값이 없는 경우
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_105_IS_DELETED, "true", true);
				KPNSLog.debug('i', ">>>>>>> KPNS 1.0.5 저장된 내용 없음 <<<<<<<");
			}
			
			KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_FLAG_KPNS_105, "false", true);
			
			// 1.0.5버전 덮어 쓰기 설치 했을 때를 위해서 작업( 작업 끝 )
			// 1.0.5버전은 설치가 되있는동안 한번 만 실행 되면 된다.( 꼭 !!!! )
		}
		
		boolean isKPNS106Used = false;
		temp = KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_FLAG_KPNS_106, "true", false);
		if ("true".equalsIgnoreCase(temp)) {
			isKPNS106Used = true;
		}
		
		if (isKPNS106Used) {
			KPNSLog.debug('i', ">>>>>>> KPNS 1.0.6버전 처리 앱구동시 단 한 번 실행 <<<<<<<");
			
			// 1.0.6버전 덮어 쓰기 설치 했을 때를 위해서 작업( 작업 시작 )
			
			// KPNS Name Space를 받아온다.
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_PRE_KPNS_NAME_106, Context.MODE_PRIVATE);
			
			// DeviceId를 알아낸다.
			String deviceId106 = sharedPreferences.getString("DeviceID", "");
			
			if (deviceId106 != null && !"".equals(deviceId106)) {
				preDeviceId = deviceId106;
				
				// 1.0.6 버전의 Preference DeviceID 값이 지워지지 않은경우
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_106_IS_DELETED, "false", true);
				KPNSLog.debug('d', ">>>>>> KPNS 1.0.6 Device ID : " + preDeviceId);
				// 현재 프리퍼런스에 복사해 둔다.
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_106_PREDEVICEID, preDeviceId, true);
			} else {
				
				// 1.0.6 버전의 저장된 값이 없는 경우
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_106_IS_DELETED, "true", true);
				KPNSLog.debug('i', ">>>>>>> KPNS 1.0.6 저장된 내용 없음 <<<<<<<");
			}
			
			KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_FLAG_KPNS_106, "false", true);
			
			
			// 1.0.6버전 덮어 쓰기 설치 했을 때를 위해서 작업( 작업 끝 )
			// 1.0.6버전은 설치가 되있는동안 한번 만 실행 되면 된다.( 꼭 !!!! )
		}
		
		// dfid is kept in a static field, so the encryption runs at most once per process unless
		// something else clears it.
		if (!KPNSUtil.isValidString(KPNSConfig.dfid)) {
			KPNSConfig.dfid = KPNSAesUtil.getAESEncrypt(context, KPNSUtil.getDeviceId(context));
			
			/*
				Base64 값의 "+" 문자는 "%2B"로 바꾸어 서버에 submit한다.
			 */
			KPNSConfig.dfid = KPNSConfig.dfid.replace("+", "%2B"); 
		}

		String preference_did = savePreferenceVaildInfo(context, null, PREFERENCE_KEY_DEVICE_ID);
		
		if (!forcedFlag) {
			// preference에 저장된 PPS 정보가 모두 있어야 재활용 하도록 한다.
			String preference_host = savePreferenceVaildInfo(context, null, PREFERENCE_KEY_PPS_HOST);
			String preferenceTemp = savePreferenceVaildInfo(context, null, PREFERENCE_KEY_PPS_PORT);
			// The port is stored as a string. The absence marker maps to 0, and any other
			// non-numeric text makes parseInt throw NumberFormatException.
			int preference_port = preferenceTemp.equals(PREFERENCE_DEFALUT_VALUE) ? 0 : Integer.parseInt(preferenceTemp);
			
			// The cache is reused only when all three values are stored. forcedFlag set to true
			// always skips it and asks the DRS again.
			if (!preference_did.equals(PREFERENCE_DEFALUT_VALUE) 
					&& !preference_host.equals(PREFERENCE_DEFALUT_VALUE)
					&& preference_port != 0) {
				
				KPNSLog.debug('i', "저장된 PPS 정보로 접속됨.");
				KPNSConfig.did = preference_did;
				KPNSConfig.host = preference_host;
				KPNSConfig.port = preference_port;
				
				KPNSLog.debug('i', "did -> " + KPNSConfig.did);
				KPNSLog.debug('i', "host -> " + KPNSConfig.host);
				KPNSLog.debug('i', "port -> " + KPNSConfig.port);
				KPNSLog.debug('i', "packageName -> " + context.getPackageName());
				
				return 0;
			}
		}
		
		// App 서버 타입을 설정에서 가져온다.
		int kpnsServerType = (Integer) KPNSUtil.getConfigurationValues(context, "kpnsServerType");
		
		// App ID를 설정에서 가져온다.
		String appid = (String) KPNSUtil.getConfigurationValues(context, "appid");
		
		String deviceIdUrl = KPNSServerInfo.getDeviceIDURL(kpnsServerType);
		
		// DRS 네트워크 접속 파라미터를 만든다.
		StringBuilder builder = new StringBuilder();
		builder.append("dfid=").append(KPNSConfig.dfid);
		builder.append("&appid=").append(appid);
		
		String ppId = getPPSID(preference_did);
		
		KPNSLog.debug('i', "ppsId = " + ppId);
		
		// ppsId가 존재할경우 DRS 파라미터에 포함시킨다.
		if (KPNSUtil.isValidString(ppId)) {
			builder.append("&ppsid=").append(ppId);
		}
		
		// 1.0.4 버전, 1.0.5 버전, 1.0.6 버전에서 기록된 preDeviceId가 있을경우 DRS 파라미터에 포함시킨다.
		if (KPNSUtil.isValidString(preDeviceId)) {
			// 암호화 전 값을 저장하고 DRS 파라미터 "pdt" 를 넣어준다.
			KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_PRE_DEVICE_ID, preDeviceId, true);
			
			KPNSLog.debug('w', "암호화 전 preDeviceID : " + preDeviceId);
			// 암호화 후 preDeviceId
			preDeviceId = KPNSAesUtil.getAESEncrypt(context, preDeviceId);
			
			// Base64 값의 "+" 문자는 "%2B"로 바꾸어 서버에 submit한다.
			preDeviceId = preDeviceId.replace("+", "%2B");
			
			KPNSLog.debug('w', "암호화 후 preDeviceID : " + preDeviceId);
			builder.append("&pdt=").append(preDeviceId);
		}
		
		String params = builder.toString();
		
		// 접속 URL을 출력한다.
		KPNSLog.debug('i', deviceIdUrl + "?" +  params);
		
		KPNSLog.debug('i', "DRS network connecting");
		
		String serverResult = null;
		
		// 서버에 요청을 보낸다.
		serverResult = httpURLConnection(context, deviceIdUrl, params);
		
		KPNSLog.debug('d', "drsInfo = " + serverResult);
		
		
		String getDeviceId104 = "It's null";
		// prefereceInfoControl only uses a default of "true" or "false", so this read with any
		// other default returns null whatever is stored under the key.
		getDeviceId104 = KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_104_PREDEVICEID, getDeviceId104, false);
		KPNSLog.debug('d', ">>>>>> KPNS 1.0.4 Device ID : " + getDeviceId104);
		
		String getDeviceId105 = "It's null";
		getDeviceId105 = KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_105_PREDEVICEID, getDeviceId105, false);
		KPNSLog.debug('d', ">>>>>> KPNS 1.0.5 Device ID : " + getDeviceId105);
		
		String getDeviceId106 = "It's null";
		getDeviceId106 = KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_KPNS_106_PREDEVICEID, getDeviceId106, false);
		KPNSLog.debug('d', ">>>>>> KPNS 1.0.6 Device ID : " + getDeviceId106);
		
		// 서버에서 받아온 값을 JSON Parsing하여 멤버 변수에 셋팅한다.
		int returnValue = 1;
		String did = null;
		String host = null;
		int port = 0;
		if (serverResult != null) {
			try {
				JSONObject jsonObject = new JSONObject(serverResult);
				
				// 결과 값
				String code = jsonObject.getString("result");
				
				KPNSLog.debug('w', "DRS result Code : "+code);
				
				// resultCode 를 저장한다.
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_DRS_RESULT, code, true);
				
				// 결과 코드가 0이 아니라면 오류 값.
				if ("0".equals(code)) {
					JSONObject pps = jsonObject.getJSONObject("ppsInfo");
					// A missing field or one of the wrong type throws JSONException, which the
					// catch below turns into a return value of 1.
					did = pps.getString("did");
					host = pps.getString("host");
					port = pps.getInt("port");
					
					// A result code of "0" with an empty did or host, or a port of 0, still counts
					// as failure and leaves the stored values untouched.
					if (did.equals("") || host.equals("") || port == 0) {
						KPNSLog.debug('w', "Parse Error Result : " + did + " / " + host + " / " + port);
						returnValue = 1;
					} else {
						returnValue = 0;
					}
				} else {
					returnValue = 1;
				}
			} catch (JSONException e) {
				KPNSLog.debug('e', "setDRSInfo() -> " + e.getMessage());
				returnValue = 1;
			}
		}
		
		if (returnValue == 0) {
			// The old ID must be read before it is overwritten. If none was stored this is
			// "NotExist", so a first registration also counts as a change, and "NotExist" is
			// broadcast and saved as pre_did.
			String old_did = KPNSManager.savePreferenceVaildInfo(context, null, PREFERENCE_KEY_DEVICE_ID);
			
			// 프리퍼런스에 저장한다.
			KPNSConfig.did = KPNSManager.savePreferenceVaildInfo(context, did, PREFERENCE_KEY_DEVICE_ID);
			KPNSConfig.host = KPNSManager.savePreferenceVaildInfo(context, host, PREFERENCE_KEY_PPS_HOST);
			
			temp = KPNSManager.savePreferenceVaildInfo(context, String.valueOf(port), PREFERENCE_KEY_PPS_PORT);
			
			// temp is never empty here because the port is written as String.valueOf(port).
			KPNSConfig.port = temp.equals("") ? 0 : Integer.parseInt(temp);
			
			if (!KPNSConfig.did.equals(old_did)) {
				// DRS 리턴된 결과 값이 다른 경우
				KPNSManager.prefereceInfoControl(context, KPNSManager.PREFERENCE_KEY_PRE_DEVICE_ID, old_did, true);
				Intent i = new Intent();
				i.setAction("com.eltarix.kpns.receiver.intent.RECEIVE_DEVICEID");
				i.addCategory(context.getPackageName());
				i.putExtra("did", did);
				i.putExtra("pre_did", old_did);
				// Only receivers holding the package's KPNS_DEVICEID permission get the broadcast,
				// and the category limits it to this package.
				context.sendBroadcast(i, context.getPackageName()+".permission.KPNS_DEVICEID");
			}
			
			KPNSLog.debug('i', "did -> " + KPNSConfig.did);
			KPNSLog.debug('i', "host -> " + KPNSConfig.host);
			KPNSLog.debug('i', "port -> " + KPNSConfig.port);
			KPNSLog.debug('i', "packageName -> " + context.getPackageName());
			
		}
		
		return returnValue;
	}
	
	/**
	 * Device ID에 PPS ID가 있을 경우 추출한다.
	 *  
	 * @param deviceToken Device ID
	 * @return PPS ID
	 */
	private static String getPPSID(String deviceToken) {
		
		if (deviceToken == null 
				|| deviceToken.equals(PREFERENCE_DEFALUT_VALUE)
				|| deviceToken.equals("")
				|| deviceToken.length() < 32) {
			return null;
		}
		
		// PPS ID is everything after the first 32 characters. A 40-character device ID gives its
		// last 8, and exactly 32 gives "".
		return deviceToken.substring(32);
	}
	
	/**
	 * Device ID를 preference를 통해 저장,읽기 한다.<br>. 
	 * value의 값이 전달 되면 save 하고 null 값을 전달 하면 이전에 저장된 값을 읽는다.
	 * 
	 * @param context
	 * @param value 저장할 값
	 * @param key Preferences key 
	 * @return 읽은 값
	 */
	public static String savePreferenceVaildInfo(Context context, String value, String key) {
		
		// With a null value this is a read that returns "NotExist" when the key is absent. With a
		// non-null value it writes only when the value differs and then returns it.
		String pValue = prefereceInfoControl(context, key, value, false);
		if (value != null) {
			if (value.equals(pValue)) {
				KPNSLog.debug('i', "already exist same info so not saved");
			} else {
				
				// 이전 저장된 값이 없거나 기존 저장 값과 새 저장값이 틀린경우 새 저장값을 저장한다.
				if (pValue == null || "".equals(pValue) || !pValue.equals(value)) {
					pValue = prefereceInfoControl(context, key, value, true);
					KPNSLog.debug('i',"saved info = " + pValue + ", param info = " + value);
				}
			}
			KPNSLog.debug('i', "return value = " + pValue);
		}
		
		return pValue;
	}
	
	/**
	 * Preference 값 컨트롤을 한다.<br>
	 * set이 true일 경우 value 값을 저장하며, 그렇지 않을 경우 프리퍼런스에 저장된 값을 불러온다.
	 * 
	 * @param context
	 * @param key 프리퍼런스 키
	 * @param value 프리퍼런스 값
	 * @param set 값을 셋팅하는건지 여부
	 * @return 리턴 값
	 */
	public static String prefereceInfoControl(Context context, String key, String value, boolean set) {
		String returnValue = null;
		
		// 임시 데이터 저장소 객체를 가져온다.
		SharedPreferences sp = context.getSharedPreferences(KPNSManager.PREFERENCE_KPNS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor;

		if (set) {
			// 값을 추가한다.
			editor = sp.edit();
			editor.putString(key, value);
			
			// 값을 커밋한다.
			boolean success = editor.commit();
			
			KPNSLog.debug('d', "prefereceInfoControl result = " + success);
			// The given value is returned even if commit() reports failure.
			returnValue = value;
		} else {
			// 만일 value가 null일 경우 기본값 NotExist로 읽어오고
			// null이 아닐 경우에는 value를 기본값으로 preference 값을 리턴해준다.
			// 단, value는 true || false 만 된다.
			if (value == null) {
				returnValue = sp.getString(key, PREFERENCE_DEFALUT_VALUE);
			} else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
				returnValue = sp.getString(key, value);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * 서버에 접속한다.
	 * @param context
	 */
	public static void openNetwork(final Context context) {
		
		final ChannelFactory factory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool());
		
		final ClientBootstrap bootstrap = new ClientBootstrap(factory);
		bootstrap.setOption("tcpNoDelay", true);
		bootstrap.setOption("connectTimeoutMillis", BOOTSTRAP_CONNECTION_TIMEOUT);
		bootstrap.setOption("keepAlive", true);
		// A fixed 2 MiB (2048 * 1024 bytes) receive buffer, the same size as the send buffer
		// below.
		bootstrap.setOption("receiveBufferSizePredictorFactory", new FixedReceiveBufferSizePredictorFactory(BOOTSTRAP_BUFFER_SIZE));
		bootstrap.setOption("sendBufferSize", BOOTSTRAP_BUFFER_SIZE);
		
		bootstrap.setPipelineFactory(new KPNSClientPipelineFactory(context, bootstrap));
		KPNSLog.debug('d', "KPNSConfig.host = "+KPNSConfig.host+", KPNSConfig.port = "+KPNSConfig.port);
		final ChannelFuture cf = bootstrap.connect(new InetSocketAddress(KPNSConfig.host, KPNSConfig.port));
		// Blocks until the connect succeeds, fails, or hits the 20 s connect timeout.
		Channel channel = cf.awaitUninterruptibly().getChannel();
		// The handler is taken from the pipeline whether or not the connect succeeded, so
		// isConnected() must still check the channel.
		handler = channel.getPipeline().get(KPNSClientHandler.class);
	}
	
	/**
	 * 네트웍 연결을 끊는다.
	 */
	public static void closeNetwork() {
		if (handler != null) handler.closeNetwork();
	}
	
	/**
	 * 연결 상태를 체크하기 위해 핸들러에 체킹을 요청한다.
	 */
	public static void sendAlive() {
		if (handler != null) handler.sendAlive();
	}
	
	/**
	 * 네트워크 접속상태를 리턴한다.
	 * @return true : 접속, false : 미접속
	 */
	public static boolean isConnected() {
		boolean result = false;
		
		try {
			if (handler != null) {
				// getChannel() can return null before a connection exists. The resulting
				// NullPointerException is caught below and reported as not connected.
				result = handler.getChannel().isConnected();
			} else {
				result = false;
			}
		} catch (NullPointerException e) {
			// 네트워크가 연결되지 않은 경우.
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 현재 핸들러에 설정된 채널을 가져온다.
	 * @return 채널객체
	 */
	public static Channel getChannel() {
		
		Channel channel = null;
		
		try {
			channel = handler != null ? handler.getChannel() : null;
		} catch (NullPointerException e) {
			// 네트워크 연결이 끊겨있는경우 핸들러가 생성되지 않았고 이때 핸들러의 getChannel() 을 실행하면 NullPointException 이 발생한다.
			channel = null;
		}
		
		return channel;
	}
	
	/**
	 * httpPost 방식으로 drs서버와 통신한다.
	 *    
	 * @param url
	 * @param paramString
	 * @return drs로부터 받은값.
	 */
	public static String httpURLConnection(Context context, String url, String paramString) throws IOException {
		boolean isConnected = true;
		URL reqURL = null;
		HttpURLConnection openConnection = null;
		int resCode = 0;
		String result = null;
		PrintWriter pw = null;
		BufferedReader br = null;
		IOException exception = null;
		final int MAX_ATTEMPT =3;
		// The "kpns.server" system property (e.g. http://127.0.0.1:8080) sends every KPNS request there, same path; unset by default.
		if (System.getProperty("kpns.server") != null) url = System.getProperty("kpns.server") + new URL(url).getPath();
		// There are at most 3 attempts. Only HTTP 408 and SocketTimeoutException lead to another
		// attempt; any other non-200 code ends the loop with a null result.
		for (int i = 0; i < MAX_ATTEMPT; i++) {
			try {
				reqURL = new URL(url);
				openConnection = (HttpURLConnection) reqURL.openConnection();
				openConnection.setReadTimeout(15000);
				openConnection.setConnectTimeout(15000);
				openConnection.setDefaultUseCaches(false);
				openConnection.setDoInput(true);
				openConnection.setDoOutput(true);
				openConnection.setRequestMethod("POST"); // POST
				openConnection.setRequestProperty("content-type","application/x-www-form-urlencoded");

				pw = new PrintWriter(new OutputStreamWriter(openConnection.getOutputStream(),"UTF-8"));
				pw.write(paramString);
				pw.flush();
				
				resCode = openConnection.getResponseCode();
				KPNSLog.debug('d', "httpURLCon.getResponseCode() = " + resCode);
				if (resCode == HttpURLConnection.HTTP_OK) {
					br = new BufferedReader(new InputStreamReader(openConnection.getInputStream(),"UTF-8"));
					String line = null;
					StringBuilder buff = new StringBuilder();
					// Lines are joined without separators, so newlines in the body are dropped.
					while ((line = br.readLine()) != null) {
						buff.append(line);
					}

					result = buff.toString();
					// toString() never returns null, so any 200 response ends the loop, including
					// one with an empty body.
					if (result != null) {
						break;
					}
				} else if (resCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
					// 요청 타임아웃인 경우 다시 시도한다.
					
				} else {
					break;
				}

			} catch (IOException caught) {
				exception = caught;
				KPNSLog.debug('e', "httpURLConnection() -> " + exception.getMessage());
				isConnected = KPNSUtil.checkActiveNetwork(context);
				if (!isConnected) {
					// A lost network aborts all remaining attempts at once with a new IOException.
					throw new IOException("Network not available!");
				} else if (caught instanceof SocketTimeoutException) {
					try {
						// Waits 5 s before the next attempt, including after the last one, just
						// before the rethrow.
						Thread.sleep(1000 * 5);
					} catch (InterruptedException e) {
						KPNSLog.debug('e', e.getMessage());
					}
					// 마지막 시도에서도 타임아웃이면 예외를 던진다.
					if (i == MAX_ATTEMPT -1) {
						throw caught;
					}
					
				} else {
					throw caught;
				}
				
				
			} finally {
				try {
					if (pw != null) {
						pw.close();
						pw = null;
					}

					if (br != null) {
						br.close();
						br = null;
					}

					if (openConnection != null) {
						openConnection.disconnect();
						openConnection = null;
					}
				} catch (IOException e) {
					KPNSLog.debug('e', e.getMessage());
				}

			}
		}
		// An empty 200 body is reported to the caller as null.
		if ("".equals(result)) {
			result = null;
		}
		
		KPNSLog.debug('e', "server response values = "+result);

		return result;
	}
	
	/*
	 * 네트워크 재 시행 시간을 결정한다.
	 * @param retryCount 재시행 회수
	 * @param randomFixedValue 기본 지연 배수
	 * @return 딜레이 시간
	 */
	public static long restartTime(int retryCount, int randomFixedValue) {
		long restartTime = 0;

		if (retryCount == 0) {
			// 1회 시도시는 0 으로 설정.
			restartTime = 0;
		} else {
			// 0 ~ 1000 사이의 랜덤값
			Random ran = new Random(SystemClock.uptimeMillis());
			int randomValue = ran.nextInt(1001);

			/*
			 * exponetial_backoff = 2 ** ( c-1 )
			 */
			int exponentialBackoff = (1 << (retryCount - 1));

			// (1000 ~ 2000) * randomFixedValue * exponentialBackoff 밀리세컨즈
			restartTime = (randomValue + 1000) * randomFixedValue * exponentialBackoff;

			KPNSLog.debug('d', "NetworkRetry gap = " + restartTime + "(ms)");
		}
		return restartTime;
	}

	public static void commonThreadSleep(int netCount, int netRandomValue) {
		try {
			// -1 selects the default factor 30. A negative result from an int wrap makes sleep
			// throw IllegalArgumentException, which the catch below logs.
			Thread.sleep(restartTime(netCount, (netRandomValue == -1 ? 30 : netRandomValue)));
		} catch (Exception e) {
			KPNSLog.debug('e', e.getMessage());
		}
	}
	
}
