/*
 * Runs two Robolectric tests against a local KPNS push server and a local app server. Their
 * addresses reach the code under test through the kpns.server and pudding.server system
 * properties, set in setUp and cleared in tearDown. The first test signs up, turns push on, drives
 * the message service's first start, waits for the device to be registered, then pushes a news
 * message while another app is in front and checks the notification and the news broadcast. The
 * second test stores a device id the server does not know and checks that the service restarts and
 * ends up with the issued id again.
 */
package com.eltarix.kpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.server.KPNSPushServer;
import com.eltarix.kpns.service.KPNSMessageService;
import com.eltarix.pudding.AppTests;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.stub.PuddingServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push against the KPNS server stand-in: turned on the way the app does after login
 * (PuddingSettings.onKpns), it gets a device id, connects, registers, and a pushed message becomes
 * the app's notification and news count; a device id the push server no longer knows is fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class KPNSAppPushTest {

	private KPNSPushServer server;
	private PuddingServer appServer;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The push server is built with the app's own appid and key from Config, so it accepts the
		// app's connections.
		server = new KPNSPushServer(com.eltarix.pudding.kpns.config.Config.appid, com.eltarix.pudding.kpns.config.Config.keyValue);
		System.setProperty("kpns.server", server.start());
		// the receiver hands the device id on to the app's server
		appServer = new PuddingServer(0);
		System.setProperty("pudding.server", appServer.baseUrl());
	}

	@After
	public void tearDown() throws Exception {
		// The network, both servers, the properties and the app singletons are all torn down so
		// the next test starts from a fresh app state.
		KPNSManager.closeNetwork();
		server.stop();
		appServer.stop();
		System.clearProperty("kpns.server");
		System.clearProperty("pudding.server");
		AppTests.clearAppSingletons();
	}

	@Test
	public void pushAfterLoginPostsNotificationAndNewsCount() throws Exception {
		// as LoginNativeActivity does on a successful login
		AppTests.signUp("amy");
		PuddingSettings.onKpns();
		PuddingPreference.setIsLogin(true);

		// Robolectric only records startService; run the first start as Android would
		Robolectric.buildService(KPNSMessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(server.awaitRegisteredConnection(20000));

		// the device id broadcast reaches PuddingMessageReceiver, which registers the device
		String did = KPNSManager.savePreferenceVaildInfo(app, null, "DeviceID");
		// The main looper is idled every 50 ms for up to 20 s, so broadcasts queued for the main
		// thread reach the receiver.
		for (long end = System.currentTimeMillis() + 20000; !server.isDeviceRegistered(did) && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(server.isDeviceRegistered(did));
		assertEquals(did, PuddingPreference.getKpnsDeviceId());

		// another app is in front
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// The task list is replaced by a single launcher task, so the app sees itself as not in
		// front when the push arrives.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

		// The payload carries action news, an alert text and badge 3; the assertions below expect
		// the 3 in the notification title and as NEWS_COUNT.
		assertTrue(server.sendPush(app.getPackageName(), "{\"action\":\"news\",\"aps\":{\"alert\":\"amy liked your photo\",\"badge\":3}}", 10000));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (long end = System.currentTimeMillis() + 10000; shadowOf(nm).getNotification(PuddingSettings.KPNS_NOTI_ID) == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification noti = shadowOf(nm).getNotification(PuddingSettings.KPNS_NOTI_ID);
		assertNotNull(noti);
		assertEquals("pudding.to (3)", noti.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("amy liked your photo", noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent news = null;
		// The last broadcast with the news action is the one checked.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (PuddingSettings.KPNS_RECEIVER_ACTION_NEWS.equals(i.getAction())) news = i;
		}
		assertNotNull(news);
		assertEquals(3, news.getIntExtra("NEWS_COUNT", -1));
	}

	@Test
	public void deviceIdUnknownToPushServerIsFetchedAgain() throws Exception {
		// setDRSInfo must return 0, and the device id it stored is kept as the one issued.
		assertEquals(0, KPNSManager.setDRSInfo(app, true));
		String issued = KPNSManager.savePreferenceVaildInfo(app, null, "DeviceID");
		// the cached PPS address is kept, but the server no longer knows this device id
		KPNSManager.savePreferenceVaildInfo(app, "0123456789abcdef0123456789abcdef00000000", "DeviceID");

		KPNSMessageService service = Robolectric.buildService(KPNSMessageService.class).create().get();
		// The start action is the package name plus .kpns.START_SERVICE, delivered straight to
		// onStartCommand with startId 1.
		service.onStartCommand(new Intent(app, KPNSMessageService.class).setAction(app.getPackageName() + ".kpns.START_SERVICE"), 0, 1);

		// eRegisterCon answered 204: the handler asks the service to restart with a new DRS request
		Intent restart = null;
		// The started-service list is polled for up to 20 s until the service asks to be started
		// again.
		for (long end = System.currentTimeMillis() + 20000; restart == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			restart = shadowOf(app).getNextStartedService();
		}
		assertNotNull(restart);
		assertTrue(restart.getBooleanExtra("disconnceted_pps_server", false));
		// The restart intent is handed to the same service instance by hand, with startId 2.
		service.onStartCommand(restart, 0, 2);

		assertTrue(server.awaitRegisteredConnection(20000));
		// After the new request, the stored device id matches the one issued at the start.
		assertEquals(issued, KPNSManager.savePreferenceVaildInfo(app, null, "DeviceID"));
	}
}
