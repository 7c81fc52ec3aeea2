/*
 * Starts a local HTTP server that records each request and holds back its answer until a latch
 * opens. The test points the app at it through the pudding.server property, logs a home event, and
 * checks two things: recordEventWithID returned before the server answered, and the server got a
 * POST to /v1/stat/event with the event name and user id form-encoded. tearDown clears the
 * property and stops the server so later tests do not see either.
 */
package com.eltarix.pudding.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.stat.KissMetrics;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Usage events go to the app server's stat API without holding up the screen that logs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatEventTest {

	private HttpServer server;

	@After
	public void tearDown() {
		System.clearProperty("pudding.server");
		if (server != null) server.stop(0);
	}

	@Test
	public void eventReachesTheStatApiWhileTheCallerGoesOn() throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicBoolean answered = new AtomicBoolean(false);
		// Port 0 takes any free port; getAddress().getPort() below reads the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			received.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + read(ex.getRequestBody()));
			try {
				release.await(10, TimeUnit.SECONDS); // the server answers only when the test lets it
			} catch (InterruptedException e) {
			}
			answered.set(true);
			byte[] body = "{}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("pudding.server", "http://127.0.0.1:" + server.getAddress().getPort());

		Context context = RuntimeEnvironment.getApplication();
		PuddingPreference.getInstance(context);
		PuddingSettings.getInstance(context);
		PuddingPreference.setUserId("42");

		KissMetrics.getInstance(context).recordEventWithID(KissMetrics.HOME_EVENT, null);
		// answered turns true only after the handler gets past the latch, and the latch opens only
		// after the poll below. So this fails only if recordEventWithID waited for the response
		// until the 10 s await ran out.
		assertFalse("the caller waited for the server", answered.get());

		// Polling before countDown means the request was read while the server was still holding
		// its reply.
		String request = received.poll(10, TimeUnit.SECONDS);
		release.countDown();
		assertNotNull(request);
		assertTrue(request, request.startsWith("POST /v1/stat/event "));
		// Form encoding turns the space in Viewed Home into +.
		assertTrue(request, request.contains("event=Viewed+Home"));
		assertTrue(request, request.contains("user_id=42"));
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
		return out.toString("UTF-8");
	}
}
