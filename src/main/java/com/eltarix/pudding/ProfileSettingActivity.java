/*
 * Builds the settings screen reached from a profile, where each row or icon either opens another
 * app screen or opens a web page outside the app. onCreate looks up the views and attaches click
 * listeners. Web rows pass a status code to ConnectExternalBrowser, which picks a URL by code and
 * by PuddingSettings.getCurrentLanguage() and fires an ACTION_VIEW intent. The title bar's left
 * button opens an inquiry page inside SNSActivity through ConnectInnerBrowser, and its right
 * button closes the screen. The app version is read once into a static cache and shown at the top.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.TopTitleMenu;

public class ProfileSettingActivity extends BaseActivity implements
		TopTitleMenu.OnTopTitleAreaClickListener {
	private static final PLog Log = new PLog("ProfileSettingActivity");

	/**
	 * Cached version name shared by every instance; it is filled lazily by app(Context) and
	 * cleared in onDestroy so the next screen reads it again.
	 */
	private static String app = null;

	private TextView mVersionTv = null;

	private LinearLayout mEditProfliell = null;

	private LinearLayout mExternalServicell = null;

	private LinearLayout mNotificationll = null;

	private LinearLayout mBlockManagementll = null;

	private LinearLayout mLoginInfoll = null;

	private LinearLayout mOriginalPhotoll = null;

	private LinearLayout mHelpll = null;

	private LinearLayout mTermsService = null;

	private LinearLayout mPrivacyPolicy = null;

	private ImageView mBlogIv = null;

	private ImageView mTwitterIv = null;

	private ImageView mFacebookIv = null;

	private LinearLayout mPuddingCamera = null;

	private LinearLayout mFaceMatch = null;

	private LinearLayout mPrivacyll = null;

	/**
	 * Holds the "FROM" extra; it becomes null when the extra is absent, which the literal-first
	 * equals check in onCreate handles without throwing.
	 */
	String mActionFrom = "";

	/**
	 * Carrier name that is appended to the status 6 and 7 URLs; it stays empty until onCreate
	 * fills it.
	 */
	String telco = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before the views are looked up, because findViewById returns null
		// until then.
		setContentView(R.layout.profile_setting_activity);

		String version = app(this);

		mVersionTv = (TextView) findViewById(R.id.tv_versionInfo);
		mEditProfliell = (LinearLayout) findViewById(R.id.ll_editProflie);
		mExternalServicell = (LinearLayout) findViewById(R.id.ll_externalService);
		mNotificationll = (LinearLayout) findViewById(R.id.ll_notification);
		mBlockManagementll = (LinearLayout) findViewById(R.id.ll_blockManagement);
		mLoginInfoll = (LinearLayout) findViewById(R.id.ll_loginInfo);

		mVersionTv.setText(version);

		mOriginalPhotoll = (LinearLayout) findViewById(R.id.ll_originalPhoto);
		mPrivacyll = (LinearLayout) findViewById(R.id.ll_privacy);
		
		mHelpll = (LinearLayout) findViewById(R.id.ll_help);
		mTermsService = (LinearLayout) findViewById(R.id.ll_termsService);
		mPrivacyPolicy = (LinearLayout) findViewById(R.id.ll_privacyPolicy);
		mBlogIv = (ImageView) findViewById(R.id.iv_blog);
		mTwitterIv = (ImageView) findViewById(R.id.iv_twitter);
		mFacebookIv = (ImageView) findViewById(R.id.iv_facebook);

		mPuddingCamera = (LinearLayout) findViewById(R.id.ll_puddingCamera);
		mFaceMatch = (LinearLayout) findViewById(R.id.ll_celebFaceMatch);

		// Read once per creation; ConnectExternalBrowser uses this stored value rather than
		// querying again.
		telco = PuddingUtil.getTelecomName(this);

		Intent intent = getIntent();
		if (intent != null) {
			mActionFrom = intent.getStringExtra("FROM");
		}

		// Only an intent with FROM equal to "profile" raises the global PuddingSettings.isSetting
		// flag; this screen never sets it back to false.
		if ("profile".equals(mActionFrom)) {
			PuddingSettings.isSetting = true;
		}

		// Status codes used by the web rows: 1 terms, 2 privacy policy, 3 blog, 4 and 5 social
		// pages, 6 and 7 carrier-tagged pages, 8 help FAQ.
		mHelpll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConnectExternalBrowser(8);
			}
		});

		mTermsService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConnectExternalBrowser(1);
			}
		});

		

		mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ConnectExternalBrowser(2);
			}
		});

		mBlogIv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ConnectExternalBrowser(3);
			}
		});

		mTwitterIv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ConnectExternalBrowser(4);
			}
		});

		mFacebookIv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ConnectExternalBrowser(5);
			}
		});

		mPuddingCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConnectExternalBrowser(6);
			}
		});

		mFaceMatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConnectExternalBrowser(7);
			}
		});

		// Rows that open in-app screens use the application context and pass no extras.
		mEditProfliell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EditProfileActivity.class);
				startActivity(intent);
			}
		});

		mExternalServicell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ExtenalserviceNativeActivity.class);
				startActivity(intent);
			}
		});

		mNotificationll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						NotificationSettingActivity.class);
				startActivity(intent);
			}
		});

		mBlockManagementll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BlockManagementActivity.class);
				startActivity(intent);
			}
		});

		mOriginalPhotoll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						OriginalPhotoActivity.class);
				startActivity(intent);
			}
		});

		mLoginInfoll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						LoginInfoActivity.class);
				startActivity(intent);
			}
		});
		
		mPrivacyll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MyPicturePrivacyActivity.class);
				startActivity(intent);
			}
		});

		// BaseActivity receives this class and this activity as the title-menu listener before its
		// own onCreate is called, which here happens last, after all views are wired.
		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu(this);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Only some view references are dropped here, but the static version cache is also reset.
		mVersionTv = null;
		mEditProfliell = null;
		mExternalServicell = null;
		mNotificationll = null;
		mBlockManagementll = null;
		mLoginInfoll = null;
		mActionFrom = null;

		app = null;
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delegates to the base class's onCreateOptionsMenu each time the menu is prepared, so
		// this screen adds no items of its own.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLeftButtonClick(View view) {
		// Status 1 is the only code ConnectInnerBrowser maps to a URL.
		ConnectInnerBrowser(1);
	}

	@Override
	public void onRightButtonClick(View view) {
		this.finish();
	}

	/**
	 * Chooses one URL per status through the if-chain, then opens it with ACTION_VIEW, letting the
	 * system pick an app that handles the link. For example, status 4 with language "ko" picks the
	 * Korean social account, and any other language picks the global one.
	 */
	public void ConnectExternalBrowser(int status) {

		String url = null;
		if (status == 1) {

			// Terms have separate pages for "ko", "ja" and "zh", and any other language falls
			// through to the default page.
			if (PuddingSettings.getCurrentLanguage().equals("ko"))
				url = "http://blog.photoshare.example/ko/terms-of-service/";
			else if (PuddingSettings.getCurrentLanguage().equals("ja"))
				url = "http://blog.photoshare.example/terms-of-service-jp/";
			else if (PuddingSettings.getCurrentLanguage().equals("zh"))
				url = "http://blog.photoshare.example/terms-of-service-zh/";
			else
				url = "http://blog.photoshare.example/terms-of-service/";

		} else if (status == 2) {
			// For the privacy policy, "zh" and the default branch use the same page, so only "ko"
			// and "ja" get their own pages.
			if (PuddingSettings.getCurrentLanguage().equals("ko"))
				url = "http://blog.photoshare.example/ko/privacy-policy/";
			else if (PuddingSettings.getCurrentLanguage().equals("ja"))
				url = "http://blog.photoshare.example/privacy-policy-jp/";
			else if (PuddingSettings.getCurrentLanguage().equals("zh"))
				url = "http://blog.photoshare.example/privacy-policy/";
			else
				url = "http://blog.photoshare.example/privacy-policy/";

		} else if (status == 3) {
			// Blog, social and help links (3, 4 and 8) only tell "ko" apart from every other
			// language.
			if (!PuddingSettings.getCurrentLanguage().equals("ko"))
				url = "http://blog.photoshare.example";
			else
				url = "http://blog.photoshare.example/ko";
		} else if (status == 4) {
			if (!PuddingSettings.getCurrentLanguage().equals("ko"))
				url = "http://www.twitter.com/photoshare_app";
			else
				url = "http://twitter.com/photoshare_app_kr";
		} else if (status == 5) {
			url = "http://www.facebook.com/photoshare.app";
		} else if (status == 6) {
			// The carrier name is added as a raw query value; with no carrier it stays empty, so
			// the URL ends in "telco=".
			url = "http://www.photoshare.example/camera?telco=" + telco;
		} else if (status == 7) {
			url = "http://www.photoshare.example/face?telco=" + telco;
		} else if (status == 8) {
			if (!PuddingSettings.getCurrentLanguage().equals("ko"))
				url = "http://help.portal.example/faq/global/english/mIndex.jsp?nodeId=NODE0000001077&TBID=TBOX20120119000000";
			else
				url = "http://help.portal.example/faq/global/korean/mIndex.jsp?nodeId=NODE0000001075&TBID=TBOX20120117000000";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		// NO_HISTORY keeps the launched activity out of the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	/**
	 * Unlike ConnectExternalBrowser, this opens the page inside the app by handing the URL to
	 * SNSActivity through the "URL" extra.
	 */
	public void ConnectInnerBrowser(int status) {

		String url = null;
		if (status == 1) {

			if (!PuddingSettings.getCurrentLanguage().equals("ko"))
				url = "http://help.portal.example/global/english2/mMailQuestion.jsp";
			else
				url = "http://help.portal.example/global/korean2/mMailQuestion.jsp";
		}

		// SNSActivity reads the page address from the "URL" extra key.
		Intent intent2 = new Intent(getApplicationContext(), SNSActivity.class);
		intent2.putExtra("URL", url);
		startActivity(intent2);
	}

	public static String app(Context context) {

		// Get app version
		if (app == null) {
			// A failed lookup leaves the cache null, so the next call tries again and the version
			// view may show nothing for this screen.
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				app = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException nnfe) {
				nnfe.printStackTrace();
			}
		}

		return app;
	}
}
