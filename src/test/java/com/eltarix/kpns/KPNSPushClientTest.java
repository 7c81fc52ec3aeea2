package com.eltarix.kpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.server.KPNSPushServer;
import com.eltarix.kpns.service.KPNSMessageService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Push client against the push server stand-in: the service gets a device id from the DRS, connects
 * and registers on the PPS, and a pushed payload is acknowledged and broadcast to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KPNSPushClientTest {

	private static final String RECEIVE_MESSAGE = "com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE";

	private KPNSPushServer server;
	private Application app;
	private ServiceController<KPNSMessageService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// KPNSSystemController keeps the first context it is given; each test has a new application
		Field instance = KPNSSystemController.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);

		server = new KPNSPushServer(com.eltarix.pudding.kpns.config.Config.appid, com.eltarix.pudding.kpns.config.Config.keyValue);
		System.setProperty("kpns.server", server.start());
		service = Robolectric.buildService(KPNSMessageService.class).create();
	}

	@After
	public void tearDown() {
		KPNSManager.closeNetwork();
		server.stop();
		System.clearProperty("kpns.server");
	}

	@Test
	public void pushOnRegistersDeviceAndBroadcastsPushedPayload() throws Exception {
		KPNSSystemController controller = KPNSSystemController.getInstance(app);
		controller.kpnsDeviceRegister(false);
		// Robolectric only records startService
		service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);

		assertTrue(server.awaitRegisteredConnection(20000));
		assertTrue(controller.kpnsDeviceRegister(true).contains("\"success\""));
		assertTrue(server.isDeviceRegistered(KPNSManager.savePreferenceVaildInfo(app, null, "DeviceID")));

		String message = "{\"action\":\"news\",\"aps\":{\"alert\":\"hi\",\"badge\":3}}";
		assertTrue(server.sendPush(app.getPackageName(), message, 10000));

		Intent received = null;
		for (long end = System.currentTimeMillis() + 10000; received == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if (RECEIVE_MESSAGE.equals(i.getAction())) received = i;
			}
		}
		assertNotNull(received);
		assertTrue(received.hasCategory(app.getPackageName()));
		assertEquals(message, KPNSAesUtil.getAESDecrypt(app, received.getStringExtra("payload")));
	}

	@Test
	public void deviceIdUnknownToPushServerIsFetchedAgain() throws Exception {
		assertEquals(0, KPNSManager.setDRSInfo(app, true));
		String issued = KPNSManager.savePreferenceVaildInfo(app, null, "DeviceID");
		// the cached PPS address is kept, but the server no longer knows this device id
		KPNSManager.savePreferenceVaildInfo(app, "0123456789abcdef0123456789abcdef00000000", "DeviceID");

		service.get().onStartCommand(new Intent(app, KPNSMessageService.class).setAction(app.getPackageName() + ".kpns.START_SERVICE"), 0, 1);

		// eRegisterCon answered 204: the handler asks the service to restart with a new DRS request
		Intent restart = null;
		for (long end = System.currentTimeMillis() + 20000; restart == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			restart = shadowOf(app).getNextStartedService();
		}
		assertNotNull(restart);
		assertTrue(restart.getBooleanExtra("disconnceted_pps_server", false));
		service.get().onStartCommand(restart, 0, 2);

		assertTrue(server.awaitRegisteredConnection(20000));
		assertEquals(issued, KPNSManager.savePreferenceVaildInfo(app, null, "DeviceID"));
	}
}
