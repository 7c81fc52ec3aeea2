/*
 * Drives NotificationSettingActivity through Robolectric with a fresh PuddingServer for each test,
 * signed in as a newly created user with a fixed client id. setUp waits until the alert options
 * become visible, which marks the server's settings as loaded, so every test starts from a
 * filled-in screen. The tests click views by id, then wait for the activity to finish or for a
 * toast. They then read the shadows of the ActivityManager, the application and the dialogs.
 * pickHour drives the slider dialog's hour column for both the start picker and the end picker.
 */
package com.eltarix.pudding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.eltarix.kpns.service.KPNSMessageService;
import com.eltarix.pudding.net.NetworkUtil;
import com.eltarix.pudding.stub.PuddingServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The notification settings screen against the server stand-in: turning notifications off stops
 * the push service, and a sleep window whose start equals its end is refused with that end's picker open.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {
	/**
	 * Started in setUp and stopped in tearDown, so no settings carry over between tests.
	 */
	private PuddingServer server;
	private NotificationSettingActivity screen;

	@Before
	public void setUp() throws Exception {
		server = AppTests.startApp();
		AppTests.signUp("amy");
		PuddingPreference.setClientId("device-1");
		// setup() takes the activity through create, start and resume, so any loading it starts on
		// creation is already under way when this returns.
		screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
		// The server's settings have arrived: notifications on, no sleep window yet (12 AM to 06 AM).
		AppTests.waitUntil(() -> screen.findViewById(R.id.alertOption).getVisibility() == View.VISIBLE);
	}

	@After
	public void tearDown() throws Exception {
		AppTests.stopApp(server);
	}

	@Test
	public void turningNotificationsOffStopsThePushService() throws Exception {
		// Push runs as after log-in; Robolectric's ActivityManager lists no service by itself.
		ActivityManager.RunningServiceInfo push = new ActivityManager.RunningServiceInfo();
		push.service = new ComponentName(screen, KPNSMessageService.class);
		push.flags = ActivityManager.RunningServiceInfo.FLAG_STARTED;
		// Installed on the screen's own ActivityManager shadow before any click, so the list is in
		// place when the screen saves.
		shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(push));

		// Clicks the general-notification checkbox, which flips it from the loaded on state to
		// off.
		screen.findViewById(R.id.iv_nomalNoti).performClick();
		// The top-right button saves; the screen finishing shows that the save has completed.
		screen.findViewById(R.id.btn_topRightAction).performClick();
		AppTests.waitUntil(screen::isFinishing);

		// getNextStoppedService returns the first stop request recorded by the application shadow;
		// only its class name is compared.
		assertEquals(KPNSMessageService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void savingAfterAFailedLoadKeepsNotificationsOn() throws Exception {
		// The screen is opened again while the server can't be reached, so its settings never load.
		String reachable = System.getProperty("pudding.server");
		// Nothing listens on port 1 of the loopback address, so the load fails at connect instead
		// of waiting for a reply.
		System.setProperty("pudding.server", "http://127.0.0.1:1");
		NotificationSettingActivity offline = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
		// The status toast shows that the failed load has completed before the address is switched
		// back.
		AppTests.waitUntil(() -> offline.getString(R.string.service_status_msg).equals(ShadowToast.getTextOfLatestToast()));

		// The server is back; the user saves without touching the general-notification checkbox.
		System.setProperty("pudding.server", reachable);
		offline.findViewById(R.id.btn_topRightAction).performClick();
		AppTests.waitUntil(offline::isFinishing);

		// The local preference and the server's stored value must both still say on: a failed load
		// must not leave the checkbox reading off.
		assertTrue(PuddingPreference.getNomalNotification());
		// Reads the push settings back with the user's token straight through NetworkUtil, without
		// going through the screen.
		assertEquals("yes", new JSONObject(NetworkUtil.RequestGet("?token=" + PuddingPreference.getUserToken(),
				"https://api.photoshare.example/v1/user/push")).getJSONObject("response").getString("notification"));
	}

	@Test
	public void hoursEqualToTheOtherEndAreRefusedWithTheirPickerOpen() throws Exception {
		screen.findViewById(R.id.iv_sleep).performClick();
		screen.findViewById(R.id.startservice).performClick();
		// The latest dialog is the picker that the start row has just opened.
		Dialog picker = ShadowDialog.getLatestDialog();

		// 06 equals the window's current end (06 AM from setUp), so the start is refused: a
		// duplication toast appears and the picker stays open for another try.
		pickHour(picker, "06");
		assertEquals(screen.getString(R.string.duplication_alert), ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());

		// 22 differs from the end, so the picker closes and the start row shows the hour in
		// 12-hour form: 22 becomes 10:00 PM.
		pickHour(picker, "22");
		assertFalse(picker.isShowing());
		assertEquals("10:00 PM", ((TextView) screen.findViewById(R.id.tv_startservice)).getText().toString());

		screen.findViewById(R.id.stopservice).performClick();
		Dialog endPicker = ShadowDialog.getLatestDialog();
		// The end is now set to 22, which equals the new start, so the end picker is refused in
		// the same way.
		pickHour(endPicker, "22");
		// assertSame shows that no new dialog took its place: the refusal keeps this same picker
		// open.
		assertSame(endPicker, ShadowDialog.getLatestDialog());
		assertTrue(endPicker.isShowing());
	}

	/** Types the hour into the picker's hour column (month, day, hour, minute) and taps OK. */
	private static void pickHour(Dialog picker, String hour) {
		// The slider's main layout holds one child per column in the order month, day, hour,
		// minute, so index 2 is the hour column and its first child is the typed field.
		ViewGroup columns = (ViewGroup) picker.findViewById(R.id.dateSliderMainLayout);
		EditText input = (EditText) ((ViewGroup) columns.getChildAt(2)).getChildAt(0);
		input.requestFocus();
		input.setText(hour);
		// The DONE action comes after the text, so the column receives the hour before OK is
		// clicked.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		picker.findViewById(R.id.dateSliderOkButton).performClick();
		// Idling the main looper runs the work posted by the OK click, such as the toast and the
		// dismissal, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
