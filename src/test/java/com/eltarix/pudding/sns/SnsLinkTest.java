/*
 * Checks that linking Twitter, Tumblr and Flickr from the settings screen
 * (ExtenalserviceNativeActivity) stores a token and secret in SessionStore and reports the same
 * pair to the app server, and that unlinking clears both; it also checks Facebook login from
 * NewhereActivity. Each test gets a fresh PuddingServer with amy signed up and every stored SNS
 * session cleared. Tests also change JVM-wide settings (system properties, the default HTTPS
 * socket factory), and tearDown resets all of them so nothing leaks into later tests. The helpers
 * chain: logIn and logInAndReturn drive TwitterLoginActivity, authorizeFlickr drives SNSActivity's
 * web client, and linkAndUnlink runs one of them as a LinkStep before checking the server, the
 * stored keys and the label, then unlinking.
 */
package com.eltarix.pudding.sns;

import static com.eltarix.pudding.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.eltarix.pudding.AppTests;
import com.eltarix.pudding.ExtenalserviceNativeActivity;
import com.eltarix.pudding.LoginNativeActivity;
import com.eltarix.pudding.MoodInputAcitivity;
import com.eltarix.pudding.NewhereActivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.R;
import com.eltarix.pudding.SNSActivity;
import com.eltarix.pudding.TwitterLoginActivity;
import com.eltarix.pudding.api.ProfileSettingApi;
import com.eltarix.pudding.data.ConnectedUser;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.stub.PuddingServer;
import com.eltarix.pudding.stub.SnsServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Linking Twitter and Tumblr from the settings screen through TwitterLoginActivity, and Flickr
 * through its authorize page in SNSActivity, against the SNS stand-in (SnsServer) and the app
 * server stand-in, and Facebook login from the first screen through the Facebook SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsLinkTest {
	private PuddingServer app;
	/**
	 * Set only by startSns, so it stays null in tests that never call it; tearDown checks for
	 * that.
	 */
	private SnsServer sns;
	/**
	 * Set only by startFlickr, and null otherwise for the same reason.
	 */
	private SnsServer flickr;
	/**
	 * Captured at construction, before startSns replaces the JVM-wide default, so tearDown can put
	 * it back.
	 */
	private final SSLSocketFactory defaultSsl = HttpsURLConnection.getDefaultSSLSocketFactory();

	@Before
	public void setUp() throws Exception {
		app = new PuddingServer(0);
		// The property holds this server's base URL for the whole test and is cleared in tearDown.
		System.setProperty("pudding.server", app.baseUrl());
		PuddingPreference.setClientId("device-1");
		AppTests.signUp("amy");
		// Stored sessions and the Facebook sign-in are cleared here, so no test starts with
		// another test's links.
		SessionStore.faceBookInfoClear();
		SessionStore.twitterInfoClear();
		SessionStore.tumblrInfoClear();
		SessionStore.flickrInfoClear();
		Facebook.signOut();
		// External storage is reported as mounted for any code under test that checks it before
		// touching files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// The factory is restored first, because startSns replaced the default for every
		// HttpsURLConnection in the JVM.
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultSsl);
		System.clearProperty("pudding.server");
		System.clearProperty("twitter.server");
		System.clearProperty("tumblr.server");
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		app.stop();
		// Each SnsServer is stopped only if this test started it.
		if (sns != null) sns.stop();
		if (flickr != null) flickr.stop();
		Facebook.signOut();
	}

	/**
	 * Starts one SnsServer under the given property. The default HTTPS socket factory is replaced
	 * with one from the server's client SSL context so HttpsURLConnection accepts its certificate;
	 * tearDown undoes this.
	 */
	private void startSns(String property) throws Exception {
		sns = new SnsServer();
		System.setProperty(property, sns.baseUrl());
		HttpsURLConnection.setDefaultSSLSocketFactory(sns.clientSslContext().getSocketFactory());
	}

	/** Starts the stand-in as Flickr, holding amy's account, and makes it the JVM's HTTP proxy. */
	private void startFlickr() throws Exception {
		flickr = new SnsServer();
		flickr.addAccount("amy@mail.test", "secret", "amyflickr");
		// The standard http.proxyHost and http.proxyPort properties send every plain-HTTP
		// connection in the JVM through this server, including the test's own connection in
		// authorizeFlickr.
		System.setProperty("http.proxyHost", flickr.proxyAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(flickr.proxyAddress().getPort()));
	}

	/** Waits for an alert with this message, as the login screen shows its errors. */
	private static void waitForAlert(final String message) throws InterruptedException {
		// Both conditions are needed: a dialog may already exist, and the test waits until the
		// newest one carries exactly this message.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** The app server's link for site, or null. */
	private static ConnectedUser link(String site) {
		try {
			// The first connected account whose site type matches is returned. For example, "TW"
			// picks the Twitter entry even when Tumblr is also linked.
			for (ConnectedUser u : ProfileSettingApi.isConnectedSns()) {
				if (site.equals(u.getSite_type())) return u;
			}
			return null;
		} catch (Exception e) {
			// The API call throws checked exceptions, so they are wrapped in an error; this lets
			// waitUntil lambdas call link directly.
			throw new AssertionError(e);
		}
	}

	/** Taps the label on the settings screen and submits id and password on the login screen it opens. */
	private TwitterLoginActivity logIn(ExtenalserviceNativeActivity screen, int label, String id, String password) throws Exception {
		screen.findViewById(label).performClick();
		// Tapping the label must start TwitterLoginActivity for a result; both Twitter and Tumblr
		// use that screen.
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(TwitterLoginActivity.class.getName(), started.intent.getComponent().getClassName());
		TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.userIdEt)).setText(id);
		((EditText) login.findViewById(R.id.passwordEt)).setText(password);
		// The follow box is ticked only for Twitter, which makes the Twitter test's following list
		// contain sample_account.
		if (label == R.id.TwitterIdTv) login.findViewById(R.id.follow_checkbox).performClick();
		((EditText) login.findViewById(R.id.passwordEt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The activity is returned without waiting, so callers can check either a finish or an
		// error alert.
		return login;
	}

	/** Signs in on TwitterLoginActivity as the settings screen opens it and hands its result back. */
	private void logInAndReturn(ExtenalserviceNativeActivity screen, int label, String id) throws Exception {
		final TwitterLoginActivity login = logIn(screen, label, id, "secret");
		// The login activity finishes on its own only after its sign-in request succeeds.
		waitUntil(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric never delivers results by itself, so RESULT_OK is handed to the settings
		// screen's onActivityResult here.
		shadowOf(screen).receiveResult(new Intent(screen, TwitterLoginActivity.class), Activity.RESULT_OK, null);
	}

	/**
	 * Taps Flickr on the settings screen, signs amy in on the authorize page SNSActivity loads (the
	 * stand-in is the JVM's HTTP proxy for www.flickr.com), hands the page's callback, its verifier
	 * replaced when one is given, to SNSActivity's web client and returns its result to the screen.
	 */
	private void authorizeFlickr(ExtenalserviceNativeActivity screen, String verifier) throws Exception {
		screen.findViewById(R.id.FlickrIdTv).performClick();
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		SNSActivity page = Robolectric.buildActivity(SNSActivity.class, started).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv_findFriends);
		// The authorize page is fetched through the proxy from the last URL the WebView loaded,
		// and the login form is posted to it.
		HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		form.setDoOutput(true);
		form.getOutputStream().write("login=amy@mail.test&password=secret".getBytes(StandardCharsets.UTF_8));
		// The server's reply redirects, and the Location header is the callback URL that a real
		// WebView would follow.
		String callback = form.getHeaderField("Location");
		// The pattern .* runs to the end of the string, so everything after oauth_verifier= is
		// replaced. For example, "...&oauth_verifier=v1&x=2" becomes "...&oauth_verifier=forged".
		if (verifier != null) callback = callback.replaceAll("oauth_verifier=.*", "oauth_verifier=" + verifier);
		// The callback is passed to SNSActivity's web client as if the WebView were loading it,
		// which is how the activity receives it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		// SNSActivity must finish on the callback, whether the verifier is accepted or refused.
		assertTrue(page.isFinishing());
		// The original request intent and the page's own result code and data go back to the
		// settings screen.
		shadowOf(screen).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** The stored token and secret for site. */
	private static List<String> storedKeys(String site) {
		if (site.equals("TW")) return Arrays.asList(SessionStore.getTwitterToken(), SessionStore.getTwitterTokenSecret());
		if (site.equals("TB")) return Arrays.asList(SessionStore.getTumblrToken(), SessionStore.getTumblrTokenSecret());
		// Every site other than TW and TB, including FK, reads the Flickr keys.
		return Arrays.asList(SessionStore.getFlickrOauthToken(), SessionStore.getFlickrTokenSecret());
	}

	/**
	 * Lets linkAndUnlink run any of the three linking flows, each of which can throw checked
	 * exceptions.
	 */
	private interface LinkStep {
		void run(ExtenalserviceNativeActivity screen) throws Exception;
	}

	private void linkAndUnlink(int label, String site, String screenName, LinkStep linkStep) throws Exception {
		ExtenalserviceNativeActivity screen = Robolectric.buildActivity(ExtenalserviceNativeActivity.class).setup().get();
		// The latest dialog right after setup is taken as the screen's progress dialog. Every
		// later wait also requires it to be hidden, so the screen has finished its request before
		// anything is read.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		linkStep.run(screen);
		waitUntil(() -> link(site) != null && !progress.isShowing());
		ConnectedUser linked = link(site);
		assertEquals(screenName, linked.getScreen_name());
		// The token and secret stored on the device must be the same pair the app server holds.
		assertEquals(storedKeys(site), Arrays.asList(linked.getToken(), linked.getSecret_key()));
		TextView labelView = (TextView) screen.findViewById(label);
		assertEquals(screenName, labelView.getText().toString());

		// Tapping a linked label opens a confirmation alert, and its positive button unlinks.
		labelView.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> link(site) == null && !progress.isShowing());
		assertEquals(screen.getString(R.string.sns_connection), labelView.getText().toString());
		// After unlinking, the first stored key, the token, must be gone.
		assertNull(storedKeys(site).get(0));
	}

	@Test
	public void twitterLinkIsStoredReportedAndUnlinked() throws Exception {
		startSns("twitter.server");
		sns.addAccount("amy_tw", "secret", "amy_tw");
		sns.addAccount("sample_account", "other", "sample_account");
		linkAndUnlink(R.id.TwitterIdTv, "TW", "amy_tw", screen -> logInAndReturn(screen, R.id.TwitterIdTv, "amy_tw"));
		// The following list holds sample_account only because logIn ticked the follow box.
		assertEquals("[sample_account]", sns.following("amy_tw").toString());
	}

	@Test
	public void tumblrLinkIsStoredReportedAndUnlinked() throws Exception {
		startSns("tumblr.server");
		sns.addAccount("amy@mail.test", "secret", "amyblog");
		linkAndUnlink(R.id.TumblrIdTv, "TB", "amyblog", screen -> logInAndReturn(screen, R.id.TumblrIdTv, "amy@mail.test"));
	}

	@Test
	public void flickrLinkIsStoredReportedAndUnlinked() throws Exception {
		startFlickr();
		// Passing no verifier keeps the one the authorize page issued.
		linkAndUnlink(R.id.FlickrIdTv, "FK", "amyflickr", screen -> authorizeFlickr(screen, null));
	}

	@Test
	public void flickrRefusedVerifierStoresNothing() throws Exception {
		startFlickr();
		ExtenalserviceNativeActivity screen = Robolectric.buildActivity(ExtenalserviceNativeActivity.class).setup().get();
		// A forged verifier reaches SNSActivity's client, and the refusal must leave no token,
		// user id or server link.
		authorizeFlickr(screen, "forged");
		// Runs whatever the result handling posted to the main looper before the test checks that
		// nothing was stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(SessionStore.getFlickrOauthToken());
		assertNull(SessionStore.getFlickrUserId());
		assertNull(link("FK"));
	}

	@Test
	public void photoSharedFromComposeReachesTheFourLinkedAccounts() throws Exception {
		startFlickr(); // with every stand-in's setting at once, as the README gives them
		startSns("twitter.server");
		System.setProperty("tumblr.server", sns.baseUrl()); // the two sites' calls differ in path, so one stand-in serves both
		sns.addAccount("amy_tw", "secret", "amy_tw");
		sns.addAccount("sample_account", "other", "sample_account");
		sns.addAccount("amy@mail.test", "secret", "amyblog");
		ExtenalserviceNativeActivity settings = Robolectric.buildActivity(ExtenalserviceNativeActivity.class).setup().get();
		logInAndReturn(settings, R.id.TwitterIdTv, "amy_tw");
		waitUntil(() -> link("TW") != null);
		logInAndReturn(settings, R.id.TumblrIdTv, "amy@mail.test");
		waitUntil(() -> link("TB") != null);
		authorizeFlickr(settings, null);
		waitUntil(() -> link("FK") != null);
		// With the Facebook sign-in set, tapping the Facebook label links FB without any login
		// screen.
		Facebook.signIn("100200", "Amy Fb", "amy.fb@mail.test");
		settings.findViewById(R.id.FacebookIdTv).performClick();
		waitUntil(() -> link("FB") != null);

		// The compose screen starts with sharing on for each linked site and hands the post to the upload service.
		File photo = AppTests.savedPhoto();
		// The compose screen is opened on a saved photo through the image-path extra.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MoodInputAcitivity.class).putExtra("EXTRA_IMAGE_PATH", photo.getPath());
		MoodInputAcitivity compose = Robolectric.buildActivity(MoodInputAcitivity.class, open).setup().get();
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		((TextView) compose.findViewById(R.id.txt_content)).setText("beach day");
		compose.findViewById(R.id.btn_topRightAction).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast carries the FileData the compose screen built, and its upload data is
		// posted exactly as built.
		FileData post = sent.get(sent.size() - 1).getParcelableExtra("FILEDATA");
		AppTests.postPhoto(post.getUploadData());

		assertEquals("[beach day]", sns.statuses("amy_tw").toString());
		assertEquals("[beach day]", sns.statuses("amy@mail.test").toString());
		assertEquals("[beach day]", flickr.statuses("amy@mail.test").toString());
		// Flickr must receive the photo's exact bytes, not just a caption.
		assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), flickr.photos("amy@mail.test").get(0)));
		assertEquals("[beach day]", Facebook.feed().toString());
	}

	@Test
	public void twitterLoginErrorsAreShownAndNothingIsStored() throws Exception {
		startSns("twitter.server");
		sns.addAccount("amy_tw", "secret", "amy_tw");
		ExtenalserviceNativeActivity screen = Robolectric.buildActivity(ExtenalserviceNativeActivity.class).setup().get();

		// A wrong password must raise the wrong-id-or-password alert and keep the login screen
		// open.
		TwitterLoginActivity login = logIn(screen, R.id.TwitterIdTv, "amy_tw", "wrong");
		waitForAlert(screen.getString(R.string.sns_wrong_id_or_pwd_error));
		assertFalse(login.isFinishing());

		// With the server stopped, resubmitting fails at the network, so a different alert message
		// is expected.
		sns.stop();
		((EditText) login.findViewById(R.id.passwordEt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForAlert(screen.getString(R.string.sns_wrong_network_or_id_or_pwd_error));
		assertFalse(login.isFinishing());
		// Neither failure may leave a Twitter token behind.
		assertNull(SessionStore.getTwitterToken());
	}

	@Test
	public void tumblrRefusedLoginStoresNothing() throws Exception {
		startSns("tumblr.server");
		sns.addAccount("amy@mail.test", "secret", "amyblog");
		// Manager is used directly, with no settings screen, and its second argument is null.
		Manager manager = new Manager(RuntimeEnvironment.getApplication(), null);
		// A refused login must return false and leave no stored login and no Tumblr id.
		assertFalse(manager.tumblrLogin("amy@mail.test", "wrong"));
		assertFalse(manager.isTumblrLoginStored());
		assertNull(manager.getTumblrId());
	}

	@Test
	public void facebookLoginOfNewAccountOpensFacebookSignUp() throws Exception {
		Facebook.signIn("100200", "Amy Fb", "amy.fb@mail.test");
		final NewhereActivity first = Robolectric.buildActivity(NewhereActivity.class).setup().get();
		first.findViewById(R.id.btn_facebooklogin).performClick();
		// Login finishes asynchronously, so the test waits until a started activity appears.
		waitUntil(() -> shadowOf(first).peekNextStartedActivityForResult() != null);

		IntentForResult signUp = shadowOf(first).getNextStartedActivityForResult();
		assertEquals(LoginNativeActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(44444, signUp.requestCode);
		assertEquals("register", signUp.intent.getStringExtra("LOGIN_TYPE"));
		String token = SessionStore.getFacebookToken();
		assertTrue(signUp.intent.getStringExtra("FURL").contains("email=amy.fb@mail.test&"));
		// The sign-up URL carries the account's email as a parameter and ends with the Facebook
		// token just stored.
		assertTrue(signUp.intent.getStringExtra("FURL").endsWith("&fb=" + token));
		assertEquals("100200", SessionStore.getFacebookUniqueId());
		assertEquals("Amy Fb", SessionStore.getFacebookUserId());
	}

	@Test
	public void facebookLoginCancelAndErrorsLeaveNoSession() throws Exception {
		NewhereActivity first = Robolectric.buildActivity(NewhereActivity.class).setup().get();
		first.findViewById(R.id.btn_facebooklogin).performClick();
		// With no Facebook sign-in set, tapping login must end with no toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		Facebook.failLogin(new FacebookError("user denied"));
		first.findViewById(R.id.btn_facebooklogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.getString(R.string.facebook_login_error), ShadowToast.getTextOfLatestToast());

		// The toast is reset so the next assertion cannot pass on the previous error's toast.
		ShadowToast.reset();
		Facebook.failLogin(new DialogError("net::ERR_NAME_NOT_RESOLVED"));
		first.findViewById(R.id.btn_facebooklogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(first.getString(R.string.facebook_login_error), ShadowToast.getTextOfLatestToast());

		// None of the three attempts may open sign-up, store a token or close the first screen.
		assertNull(shadowOf(first).getNextStartedActivityForResult());
		assertNull(SessionStore.getFacebookToken());
		assertFalse(first.isFinishing());
	}
}
