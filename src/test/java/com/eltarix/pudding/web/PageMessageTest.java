package com.eltarix.pudding.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.eltarix.pudding.BlockManagementActivity;
import com.eltarix.pudding.ProfileMainActivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.SignUpActivity;
import com.eltarix.pudding.view.PuddingWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a local page sends reaches the screen: the page opens a "puddingsns://" link, the screen's
 * PuddingWebViewClient gets it in shouldOverrideUrlLoading and hands the parsed message to the
 * screen's PuddingWebListener.
 */
@RunWith(RobolectricTestRunner.class)
public class PageMessageTest {

	private static WebViewClient clientOf(PuddingWebView webView) {
		// Robolectric's shadow gives back whatever WebViewClient the screen set on the view.
		return shadowOf(webView).getWebViewClient();
	}

	@Test
	public void unblockScreenLoadsItsInstalledPageAndGoProfileOpensThatUsersProfile() {
		// The page file must be on disk before the screen loads it; the isFile check below depends
		// on this copy.
		PuddingSettings.htmlAndImageFileCopy(RuntimeEnvironment.getApplication());
		PuddingPreference.setUserToken("tk-7");
		PuddingPreference.setUserId("7");
		BlockManagementActivity activity = Robolectric.buildActivity(BlockManagementActivity.class).setup().get();
		PuddingWebView webView = (PuddingWebView) activity.findViewById(R.id.wv_blockManagement);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/unBlock.html?token=tk-7&user_id=7"));
		assertTrue(new File(page.substring("file://".length(), page.indexOf('?'))).isFile());

		// True means the client handled the link itself instead of letting the web view navigate
		// to it.
		assertTrue(clientOf(webView).shouldOverrideUrlLoading(webView, "puddingsns://GOPROFILE?user_id=42"));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("42", next.getStringExtra("USER_ID"));
	}

	@Test
	public void loginOkFromTheSignUpPageLogsTheNewUserIn() {
		SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		PuddingWebView webView = (PuddingWebView) activity.findViewById(R.id.wv_login_view);

		clientOf(webView).shouldOverrideUrlLoading(webView,
				"puddingsns://LOGINOK?token=tk-77&user_id=77&user_name=amy");

		assertEquals("tk-77", PuddingPreference.getUserToken());
		assertEquals("77", PuddingPreference.getUserId());
		assertEquals("amy", PuddingPreference.getUserName());
		assertTrue(PuddingPreference.getIsLogin());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
