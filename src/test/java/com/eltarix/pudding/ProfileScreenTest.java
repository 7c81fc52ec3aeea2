package com.eltarix.pudding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.api.PrivacyApi;
import com.eltarix.pudding.api.ProfileApi;
import com.eltarix.pudding.api.ProfileSettingApi;
import com.eltarix.pudding.data.Privacy;
import com.eltarix.pudding.stub.PuddingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Another user's profile screen as amy sees it: following bob, and bob's linked Facebook account. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {
	private PuddingServer server;
	private JSONObject amy, bob;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startApp();
		amy = AppTests.signUp("amy");
		bob = AppTests.signUp("bob");
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
	}

	/** Opens bob's profile signed in as amy. */
	private ProfileMainActivity bobsProfile() throws Exception {
		PuddingPreference.setUserToken(amy.getString("token"));
		PuddingPreference.setUserId(amy.getString("uid"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileMainActivity.class)
				.putExtra("USER_ID", bob.getString("uid")).putExtra("USER_NAME", "bob");
		return Robolectric.buildActivity(ProfileMainActivity.class, open).setup().get();
	}

	@Test
	public void followingAUserWhoBlockedYouShowsTheBlockedMessage() throws Exception {
		ProfileApi.setFollow(amy.getString("uid"), 3);
		ProfileMainActivity profile = bobsProfile();
		profile.findViewById(R.id.btn_topRightAction).performClick();
		String blocked = profile.getString(R.string.err_profile_block);
		AppTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& blocked.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void linkedFacebookAccountOpensItsMobileProfile() throws Exception {
		ProfileSettingApi.connectSns("FB", "100200", "Bob Fb", "fb-secret", "fb-token");
		ProfileMainActivity profile = bobsProfile();
		View facebook = profile.findViewById(R.id.ib_profileFacebook);
		AppTests.waitUntil(() -> shadowOf(facebook.getBackground()).getCreatedFromResId() == R.drawable.facebookm_btn_on);
		facebook.performClick();
		Intent view = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.facebook.com/profile.php?id=100200", view.getDataString());
	}

	/** amy's account is private and bob asks to follow her; then amy is signed in again. */
	private void bobAsksToFollowPrivateAmy() throws Exception {
		PuddingPreference.setUserToken(amy.getString("token"));
		PuddingPreference.setUserId(amy.getString("uid"));
		PrivacyApi.setMyPicturePrivacyStatus("private");
		PuddingPreference.setUserToken(bob.getString("token"));
		PuddingPreference.setUserId(bob.getString("uid"));
		ProfileApi.setFollow(amy.getString("uid"), 1);
		PuddingPreference.setUserToken(amy.getString("token"));
		PuddingPreference.setUserId(amy.getString("uid"));
	}

	@Test
	public void agreeingToAFollowRequestOnAProfileFoundByNameGrantsIt() throws Exception {
		bobAsksToFollowPrivateAmy();

		// amy finds bob by name and agrees to his request.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileMainActivity.class)
				.putExtra("SEARCH_FROM", "name").putExtra("USER_NAME", "bob");
		ProfileMainActivity profile = Robolectric.buildActivity(ProfileMainActivity.class, open).setup().get();
		View request = profile.findViewById(R.id.ll_privacy);
		AppTests.waitUntil(() -> request.getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.btn_agree).performClick();

		// The request box goes away and bob's profile, loaded again, shows him following one user: amy.
		TextView following = (TextView) profile.findViewById(R.id.tv_followingCnt);
		AppTests.waitUntil(() -> request.getVisibility() == View.GONE && "1".equals(following.getText().toString()));
	}

	@Test
	public void followRequestWhoseAcceptFailsOffersItsButtonsAgain() throws Exception {
		// amy opens her follow requests.
		bobAsksToFollowPrivateAmy();
		FollowRequestActivity requests = Robolectric.buildActivity(FollowRequestActivity.class).setup().get();
		AppTests.waitUntil(() -> requests.findViewById(R.id.buttonAccept) != null);

		// bob withdraws his request before amy accepts it, so the server refuses the accept.
		PuddingPreference.setUserToken(bob.getString("token"));
		ProfileApi.setFollow(amy.getString("uid"), 2);
		PuddingPreference.setUserToken(amy.getString("token"));
		requests.findViewById(R.id.buttonAccept).performClick();
		Privacy request = (Privacy) ((ListView) requests.findViewById(R.id.listViewFollowRequestList)).getAdapter().getItem(0);
		AppTests.waitUntil(() -> request.getAcceptFlag() != Privacy.PRIVACY_CURRENT_PROGRESS);
		assertEquals(View.VISIBLE, requests.findViewById(R.id.linearLayoutAcceptLayout).getVisibility());
		assertEquals(View.GONE, requests.findViewById(R.id.progressBar).getVisibility());
	}
}
