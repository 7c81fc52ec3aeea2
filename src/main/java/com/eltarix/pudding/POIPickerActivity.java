package com.eltarix.pudding;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.eltarix.pudding.util.LocationUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;
import com.eltarix.pudding.view.PuddingWebView;
import com.eltarix.pudding.view.PuddingWebViewClient;
import com.eltarix.pudding.view.TopTitleMenu;
import com.eltarix.pudding.view.TransparentDialog;
import com.eltarix.pudding.web.PuddingWebListener;
import com.eltarix.pudding.web.PuddingWebMessage;

import java.net.URLDecoder;

/**
 * 지도 위 위치 선택화면 
 */
public class POIPickerActivity  extends MapActivity implements 
										LocationListener, 
										TopTitleMenu.OnTopTitleAreaClickListener, 
										PuddingWebListener {
	public static final int DLG_PROGRESS = 0x1001; //프로그레스 다이얼로그 상수
	private static final int ONE_METER = 1; //1미터
	private static final int ONE_SECOND = 1000; //1초 
	private static final int TEN_SECONDS = 10000; //10초 
	private static final PLog Log = new PLog("POIPickerActivity"); //$NON-NLS-1$
	
	private PuddingWebView mPuddingWebView = null; //웹뷰 클래스 선언
	private LocationManager mLocationManager = null; //위치 관리자 선언
	private EditText mSearchPOIEt = null; //POI 입력창
	/**
	 * isLoaded becomes true once a URL built from a fix has been loaded. isFailed becomes true if
	 * the ten-second timer fires first. onLocationChanged uses both flags to decide whether to
	 * load.
	 */
	private boolean isLoaded = false; //지역위치 읽기 성공/실패 플래그
	private boolean isFailed = false;
	private String userToken = null;
	private String userId = null;
	
	private MapView mMyMapViewMv = null; //지도 맵뷰 클래스 선언
	private ImageView mMarkerIv = null; //핀 모양 표시 클래스 선언
	
	private TopTitleMenu mTopTitleMenu = null; //상단 타이틀 메뉴
	
	public TransparentDialog mProgressDialog = null; //프로그레스바 클래스 선언
	
	Intent resultIntent = new Intent(); //인텐트 클래스 선언
	
	String mPOIname = ""; //poi 이름
	
	/**
	 * 웹뷰의 프로그레스 다이얼로그 표시/해제 핸들러
	 */
	protected Handler openDlgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {  
				showDialog(DLG_PROGRESS);
			} else {
				dismissDialog(DLG_PROGRESS);
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.poi_picker_activity);
		
		mPuddingWebView = (PuddingWebView) findViewById(R.id.wv_poi); //웹뷰를 만든다 
		mSearchPOIEt = (EditText) findViewById(R.id.et_searchPOI); //POI 검색창을 만든다.
		
		PuddingWebViewClient puddingWebViewClient = 
				new PuddingWebViewClient(getApplicationContext());
		
		mPuddingWebView.setWebViewClient(puddingWebViewClient);
		mPuddingWebView.setDlgHandler(openDlgHandler);
		
		puddingWebViewClient.setPuddingWebListener(this);
		
		mMyMapViewMv = (MapView)findViewById(R.id.myMapView); //지도를 만든다.
		
		userToken = PuddingPreference.getUserToken();
		userId = PuddingPreference.getUserId();
		
		isLoaded = false; //지역 위치 설정 플래그에 초기화
		
		setTopTitleMenu(getBaseContext().getString(R.string.POIPicker), this);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// The dialog stays open until the first fix is loaded or the ten-second timer closes it.
		openProgressDialog(); //프로그레스 다이얼로그 표시
		gpsOn(); //GPS 켬
		detectAcquireLocationInfo();
		
		mSearchPOIEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {  //POI 편집
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					setLocationUrlLoad(mSearchPOIEt.getText().toString());
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// gpsOn is called only from onCreate, so once updates stop here they do not restart when
		// the activity comes back.
		gpsOff(); //GPS 끔
		super.onStop();
	}
	
	/**
	 * Gps 켬
	 */
	private void gpsOn() {
		//=> 로케이션 정보를 얻기 위해 GPS사용할 기기가 가능한 지 본다.
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			//=> 1초 간격, 1미터 반경. 둘 중 하나의 조건에 맞으면 위치 갱신
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
									ONE_SECOND, ONE_METER, this);
		}
		
		// Both providers report to this activity, so a fix from either one reaches
		// onLocationChanged. A disabled provider is skipped; if neither is on, only the ten-second
		// timer ends the wait.
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			//=> 1초 간격, 1미터 반경. 둘 중 하나의 조건에 맞으면 위치 갱신 - LBS 기능 
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
									ONE_SECOND, ONE_METER, this);
		}
		
	}
	
	/**
	 * GPS 끔
	 */
	private void gpsOff() {
		mLocationManager.removeUpdates(this);
	}
	
	/**
	 * 10초 동안 위치 정보를 못얻으면 에러메세지를 표시하고 실패 플래그를 설정한다.
	 */
	private void detectAcquireLocationInfo() {
		// The timer is never cancelled. If a fix was already loaded when it fires, isLoaded is
		// true and the timer does nothing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//=> 위치 정보를 얻지 못했으면 에러 메세지를 표시한다.
				if (!isLoaded) {
					closeProgressDialog();
					Toast.makeText(POIPickerActivity.this.getApplicationContext(), 
							R.string.gps_error_msg, //GPS 관련 에러 메세지 문자열
							Toast.LENGTH_SHORT).show(); //에러 메세지가 잠깐 보이는 화면 표시
					isFailed = true;
				}
			}
		}, TEN_SECONDS); // 10초 뒤에 실행
	}
	
	@Override
	protected void onDestroy() {
		mLocationManager = null; //위치 관리자 해제
		
		super.onDestroy();
	}
	
	/**
	 * 현재 위치 읽기 1. 전달받은 값들을 GET 방식으로 URL 형식으로 변환 2. 이 값을 웹뷰에 전달
	 */
	private void setLocationUrlLoad(String poiName) { //POI 이름을 매개변수로 받음  
		closeProgressDialog(); //프로그레스바가 안보임 
		
		// With no stored location, only a toast is shown. isLoaded stays false, so the next fix
		// triggers another load.
		if(LocationUtil.getLastLocation() != null){ //로케이션 유틸에 저장되어있는 정보가 있다면
			// 전달받은 데이터 String 변환
			String param = 
					String.format("token=%s&user_id=%s&latitude=%s&longitude=%s&query=%s", //$NON-NLS-1$ 
							userToken, 
							userId, 
							Double.toString(LocationUtil.getLastLocation().getLatitude()), 
							Double.toString(LocationUtil.getLastLocation().getLongitude()), 
							StringUtil.getUrlEncodeString(poiName) //POI 이름도 함께
							); 

			// 2. 해당 범위 표시  -> 이 값을 웹뷰에 전달
			StringBuilder queryString = new StringBuilder();
			
			queryString.append(PuddingSettings.getCurrentHtmlSroageDir());
			queryString.append("/locationInfo.html?"); //$NON-NLS-1$
			queryString.append(param); //전달받은 값들을 GET 방식으로 URL 변환

			String url = queryString.toString();
			
			isLoaded = true; //지역 위치 읽기 성공 
			isFailed = false;
			//init map
			viewMapMaker(String.valueOf((int)(LocationUtil.getLastLocation().getLatitude()*1E6)), 
						 String.valueOf((int)(LocationUtil.getLastLocation().getLongitude()*1E6)), ""); //$NON-NLS-1$
			
			mPuddingWebView.loadUrl(url);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.gps_error_msg, //GPS 관련 에러 메세지 표시
					Toast.LENGTH_SHORT).show();
		}
	}
	

	@Override
	public void onLocationChanged(Location location) {
		LocationUtil.makeUseOfNewLocation(location);
		
		// Before the timer fires, the first fix shows the current position with no query. After it
		// fires, the first fix reruns the search with the text in the search box. Once loaded,
		// later fixes only update LocationUtil.
		if (!isLoaded&&!isFailed) {
			setLocationUrlLoad(""); //검색어 없이 현재 위치 표시
		} else if(!isLoaded&&isFailed){
			setLocationUrlLoad(mSearchPOIEt.getText().toString());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * SELECTPOI only previews the place on the map and fills resultIntent. SELECTEDPOI returns the
	 * result and closes the picker. Callers must read these exact extra keys, spelled as written
	 * here.
	 */
	@Override
	public void callBackWeb(WebView webView, String url, PuddingWebMessage webMessage) {
		final String ACTION_NAME_SELECTPOI = "SELECTPOI"; //$NON-NLS-1$
		final String ACTION_NAME_SELECTEDPOI = "SELECTEDPOI"; //$NON-NLS-1$
		
		final String PARAM_NAME_POIID = "id"; //$NON-NLS-1$
		final String PARAM_NAME_POINAME = "name"; //$NON-NLS-1$
		final String PARAM_NAME_POILATITUDE = "latitude"; //$NON-NLS-1$
		final String PARAM_NAME_POILONGITUDE = "longitude"; //$NON-NLS-1$
		
		//PudddingWebMessage 로 부터 액션명과 파라메터를 받아옴
		String action = webMessage.getActionName();
		
		if(action.equals(ACTION_NAME_SELECTPOI)) {
			String id = webMessage.getParamValue(PARAM_NAME_POIID);
			String name = webMessage.getParamValue(PARAM_NAME_POINAME);
			String latitude = webMessage.getParamValue(PARAM_NAME_POILATITUDE);
			String longitude = webMessage.getParamValue(PARAM_NAME_POILONGITUDE);
			
			resultIntent.putExtra("EXTRA_SELECT_POI_ID", id); //$NON-NLS-1$
			resultIntent.putExtra("EXTRA_SELECT_POI_NAME", name); //$NON-NLS-1$
			resultIntent.putExtra("EXTRA_SELECT_POI_LATITUDE", latitude); //$NON-NLS-1$
			resultIntent.putExtra("EXTRA_SELECT_POI_LONGOTUDE", longitude); //$NON-NLS-1$
			
			// The name arrives URL-encoded. Here the extra keeps the encoded name and the map
			// label gets the decoded one, while SELECTEDPOI stores the decoded name. The
			// one-argument decode uses the platform default charset.
			mPOIname = URLDecoder.decode(name);
			
			// Degrees arrive as strings and are converted to microdegrees, for example 127.0276
			// becomes 127027600.
			double lati = StringUtil.StringToDouble(latitude);
			double longi = StringUtil.StringToDouble(longitude);
			String getLatitude = String.valueOf((int)(1E6 * lati));
			String getLongitude = String.valueOf((int)(1E6 * longi));
			
			viewMapMaker(getLatitude, getLongitude, mPOIname);
		} else if (action.equals(ACTION_NAME_SELECTEDPOI)){
			String id = webMessage.getParamValue(PARAM_NAME_POIID);
			String name = webMessage.getParamValue(PARAM_NAME_POINAME);
			String latitude = webMessage.getParamValue(PARAM_NAME_POILATITUDE);
			String longitude = webMessage.getParamValue(PARAM_NAME_POILONGITUDE);
			
			resultIntent.putExtra("EXTRA_SELECT_POI_ID", id); //$NON-NLS-1$
			resultIntent.putExtra("EXTRA_SELECT_POI_NAME", URLDecoder.decode(name)); //$NON-NLS-1$
			resultIntent.putExtra("EXTRA_SELECT_POI_LATITUDE", latitude); //$NON-NLS-1$
			resultIntent.putExtra("EXTRA_SELECT_POI_LONGOTUDE", longitude); //$NON-NLS-1$
			
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
	
	public void viewMapMaker(String getLatitude, String getLongitude, String poiName) { 
		
		if(getLatitude != null && getLongitude != ""){
		
			GeoPoint newPoint = new GeoPoint(Integer.valueOf(getLatitude), Integer.valueOf(getLongitude));
			MapController mapController = mMyMapViewMv.getController(); //지도 컨트롤러 클래스 만들어서
			
			 //레이아웃 파라미터(화면의 가로/세로 크기, 지도를 표시할 geopoint, 정렬) 
			MapView.LayoutParams mapParams  = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 
							newPoint
							, 17);
			
			mMarkerIv = new ImageView(getApplicationContext());
		 
			mMarkerIv.setImageResource(R.drawable.location_icon); //핀 그림
			
			// The old pin and label are removed first so only one marker is shown. The pin and its
			// label then share the same layout params anchored at newPoint.
			mMyMapViewMv.removeAllViews();
			
			Log.d("mapParams.width:" + mapParams.width + "mapParams.height:" + mapParams.height); //$NON-NLS-1$ //$NON-NLS-2$
			
			mMyMapViewMv.addView(mMarkerIv, mapParams); //맵뷰에 추가한다. 
			
			TextView text = new TextView(getApplicationContext()); //POI 명 띄우기 텍스트뷰 만든다.
			
			text.setCompoundDrawables(
					this.getResources().getDrawable(R.drawable.location_icon), 
					null, 
					null, 
					null); 
			
			text.setText(poiName); //핀 이미지 옆에 뜰 이름
	        text.setTextColor(Color.BLACK);
	        text.setTextSize(15); // 텍스트 크기
	     
	        text.setEllipsize(TextUtils.TruncateAt.END); //텍스트 끝에 ...붙임
	            //좌,상,우, 하단 패딩값
	        text.setPadding(0, 0, 0, 80);
		            
	         mMyMapViewMv.addView(text, mapParams); //맵뷰에 추가한다.
	         Log.d("mapParams.width:" + mapParams.width + "mapParams.height:" + mapParams.height); //$NON-NLS-1$ //$NON-NLS-2$
			
			mapController.animateTo(newPoint);
			mapController.setZoom(18); //줌값 
		} 
		
	}
	
	@Override
	public void onLeftButtonClick(View view) {
	}
	
	/**
	 * 오른쪽 버튼(새로고침) 클릭시 동작
	 */
	@Override
	public void onRightButtonClick(View view) {
		// Refresh uses the last stored location rather than waiting for a new fix.
		mPOIname = ""; //POI명을 지우고
		setLocationUrlLoad(""); //현재 위치 새로 적용
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * setTitle 의 text값과 각각의 버튼 클릭시 callback 인터페이스 클래스를 정의한다.
	 */
	public void setTopTitleMenu(String titleName, TopTitleMenu.OnTopTitleAreaClickListener listener) {
		Log.d(getClass().getSimpleName());
		mTopTitleMenu = (TopTitleMenu) findViewById(R.id.ttm_topTitleMenu);
		mTopTitleMenu.createMenu(getClass().getSimpleName(), titleName);
		mTopTitleMenu.setOnTopTitleAreaClickListener(listener);
	}
	
	/**
	 * One TransparentDialog is created on first use and reused for every showDialog(DLG_PROGRESS).
	 */
	private Dialog dlgProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new TransparentDialog(this, R.layout.custom_loading);
		}
		
		return mProgressDialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		
		switch (id) {
		case DLG_PROGRESS:
			dlg = dlgProgress();
			break;
		}
		
		return dlg;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_PROGRESS:
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			break;
		}
	}
	
	/**
	 * dismissDialog throws if the dialog was never shown. The catch lets the timer and
	 * setLocationUrlLoad call this at any time. Nothing happens while the activity is finishing.
	 */
	public void closeProgressDialog() {
		if (!isFinishing()) {
			try {
				dismissDialog(DLG_PROGRESS);
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * Does nothing while finishing; any exception from showDialog is swallowed.
	 */
	public void openProgressDialog() {
		if (!isFinishing()) {
			try {
				showDialog(DLG_PROGRESS);
			} catch (Exception e) {
				
			}
			
		}
	}
}
