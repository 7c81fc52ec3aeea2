/*
 * Runs an HTTP server for the DRS and registry calls and a TCP acceptor for PPS connections, both
 * on the loopback address, with one reader thread per connection. The DRS records each device id
 * it issues, and registry calls and eRegisterCon accept only those ids. The last accepted
 * connection becomes the target of sendPush, whose reply comes back through pushReplies from that
 * connection's reader thread. registerLock guards every write to a connection and every change to
 * registeredOut.
 */
package com.eltarix.kpns.server;

import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.Body;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.Header;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.MsgType;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.Push;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.Trans;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.TransType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the KPNS push servers, which are outside this project. One object plays all three
 * on 127.0.0.1, on free ports:
 * <ul>
 * <li>DRS (api/deviceRegister.php): checks appid and the AES-encrypted dfid, gives a device id and
 * the PPS host and port (KPNSManager.setDRSInfo).</li>
 * <li>KPNS web server (device/register.php, device/unregister.php, group/register.php,
 * group/unregister.php): checks aid and the device id in the encrypted "ed" (KPNSSystemController).</li>
 * <li>PPS: KC2DM messages, varint32-framed, over TCP: answers eRegisterCon and eAlive, and
 * {@link #sendPush} sends an eSendPush and waits for the client's reply.</li>
 * </ul>
 * The client is pointed at it with the system property kpns.server set to {@link #start()}'s URL.
 * appid and keyValue are the app's (pudding.kpns.config.Config).
 */
public class KPNSPushServer {

	private final String appid;
	private final SecretKeySpec key;

	private HttpServer http;
	private ServerSocket pps;
	private String host;

	/** device id given by the DRS -> device seed it was given for */
	private final Map<String, String> issued = new ConcurrentHashMap<String, String>();
	/** device ids registered on the web server -> their groups */
	private final Map<String, Set<String>> registered = new ConcurrentHashMap<String, Set<String>>();

	/** the connection whose eRegisterCon was accepted last */
	private volatile OutputStream registeredOut;
	private final Object registerLock = new Object();
	private final BlockingQueue<KC2DM> pushReplies = new LinkedBlockingQueue<KC2DM>();
	/** push transaction ids stay unique across instances, as clients drop ids they have seen */
	private static final AtomicInteger pushTransId = new AtomicInteger();

	public KPNSPushServer(String appid, String keyValue) {
		this.appid = appid;
		this.key = new SecretKeySpec(keyValue.getBytes(StandardCharsets.UTF_8), "AES");
	}

	/**
	 * @return base URL of the HTTP side, for the kpns.server system property
	 */
	public String start() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		host = loopback.getHostAddress();

		pps = new ServerSocket(0, 50, loopback);
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "KPNS stand-in PPS");
		acceptor.setDaemon(true);
		acceptor.start();

		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", this::handleHttp);
		http.start();
		return "http://" + host + ":" + http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		try {
			if (pps != null) {
				pps.close();
			}
			synchronized (registerLock) {
				if (registeredOut != null) {
					registeredOut.close();
				}
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	/**
	 * @return true when a client has connected and registered with a device id this DRS gave
	 */
	public boolean awaitRegisteredConnection(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (registerLock) {
			while (registeredOut == null && System.currentTimeMillis() < end) {
				registerLock.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return registeredOut != null;
		}
	}

	/**
	 * @return true when the device id was registered on the web server and not unregistered
	 */
	public boolean isDeviceRegistered(String did) {
		return registered.containsKey(did);
	}

	/**
	 * Sends message (AES-encrypted with the app key, as the app's receiver expects) to the registered
	 * connection as an eSendPush asking for a reply.
	 *
	 * @return true when the client answered the push with result 0 in time
	 */
	public boolean sendPush(String pkgname, String message, long timeoutMillis) throws Exception {
		int transId;
		synchronized (registerLock) {
			// The id is taken under the lock together with the write. sendPush calls that overlap
			// each pick their own reply from the shared queue by this id.
			transId = pushTransId.incrementAndGet();
			KC2DM push = KC2DM.newBuilder()
					.setTranstype(TransType.eRequest)
					.setMsgtype(MsgType.eSendPush)
					.setHeader(Header.newBuilder().setTrans(Trans.newBuilder().setId(transId)))
					.setBody(Body.newBuilder().setPush(Push.newBuilder()
							.setPkgname(pkgname)
							.setPayload(encrypt(message))
							.setMreply(1)))
					.build();
			if (registeredOut == null) {
				return false;
			}
			push.writeDelimitedTo(registeredOut);
			registeredOut.flush();
		}

		long end = System.currentTimeMillis() + timeoutMillis;
		KC2DM reply;
		// Replies whose id is not transId are taken off the queue and dropped; the wait shrinks
		// toward 0 as the deadline nears.
		while ((reply = pushReplies.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
			if (reply.getHeader().getTrans().getId() == transId) {
				return reply.getBody().getResult() == 0;
			}
		}
		return false;
	}

	private void acceptLoop() {
		while (!pps.isClosed()) {
			try {
				final Socket socket = pps.accept();
				Thread reader = new Thread(new Runnable() {
					public void run() {
						readLoop(socket);
					}
				}, "KPNS stand-in PPS connection");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Socket socket) {
		OutputStream out = null;
		try {
			InputStream in = socket.getInputStream();
			out = socket.getOutputStream();
			KC2DM msg;
			while ((msg = KC2DM.parseDelimitedFrom(in)) != null) {
				if (msg.getTranstype() == TransType.eResponse) {
					if (msg.getMsgtype() == MsgType.eSendPush) {
						pushReplies.offer(msg);
					}
					continue;
				}
				switch (msg.getMsgtype()) {
				case eRegisterCon: {
					boolean known = issued.containsKey(msg.getHeader().getDid())
							&& String.valueOf(msg.getHeader().getAppid()).equals(appid);
					KC2DM answer = KC2DM.newBuilder()
							.setTranstype(TransType.eResponse)
							.setMsgtype(MsgType.eRegisterCon)
							.setBody(Body.newBuilder().setResult(known ? 0 : 204))
							.build();
					synchronized (registerLock) {
						answer.writeDelimitedTo(out);
						out.flush();
						if (known) {
							registeredOut = out;
							registerLock.notifyAll();
						}
					}
					break;
				}
				case eAlive: {
					KC2DM answer = KC2DM.newBuilder()
							.setTranstype(TransType.eResponse)
							.setMsgtype(MsgType.eAlive)
							.setHeader(Header.newBuilder().setTrans(Trans.newBuilder().setId(msg.getHeader().getTrans().getId())))
							.build();
					synchronized (registerLock) {
						answer.writeDelimitedTo(out);
						out.flush();
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (IOException e) {
			// connection gone
		} finally {
			synchronized (registerLock) {
				// registeredOut is cleared only while this connection still holds it, so a newer
				// registration is kept.
				if (out != null && registeredOut == out) {
					registeredOut = null;
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void handleHttp(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
		String path = exchange.getRequestURI().getPath();
		JSONObject answer = new JSONObject();
		try {
			if (path.equals("/api/deviceRegister.php")) {
				deviceId(params, answer);
			} else if (path.equals("/device/register.php") || path.equals("/device/unregister.php")
					|| path.equals("/group/register.php") || path.equals("/group/unregister.php")) {
				registry(path, params, answer);
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** DRS: dfid (encrypted device seed) and appid -> did and PPS address */
	private void deviceId(Map<String, String> params, JSONObject answer) throws JSONException {
		String seed = decrypt(params.get("dfid"));
		if (!appid.equals(params.get("appid")) || seed == null || seed.isEmpty()) {
			answer.put("result", "1");
			return;
		}
		// 32 characters for the device, then the PPS id (getPPSID in the client takes what follows)
		String did = md5Hex(seed) + String.format("%08x", pps.getLocalPort());
		issued.put(did, seed);

		JSONObject ppsInfo = new JSONObject();
		ppsInfo.put("did", did);
		ppsInfo.put("host", host);
		ppsInfo.put("port", pps.getLocalPort());
		answer.put("result", "0");
		answer.put("ppsInfo", ppsInfo);
	}

	/** KPNS web server: aid, v, rt and ed (encrypted JSON with dt, and g for groups) */
	private void registry(String path, Map<String, String> params, JSONObject answer) throws JSONException {
		String ed = decrypt(params.get("ed"));
		JSONObject data = ed == null ? null : new JSONObject(ed);
		String did = data == null ? null : data.optString("dt", null);
		if (!appid.equals(params.get("aid")) || did == null || !issued.containsKey(did)) {
			answer.put("msg", "fail");
			answer.put("E", "unknown application or device");
			return;
		}
		if (path.equals("/device/register.php")) {
			// putIfAbsent keeps the groups of a device that registers twice.
			registered.putIfAbsent(did, new HashSet<String>());
		} else if (path.equals("/device/unregister.php")) {
			registered.remove(did);
		} else {
			Set<String> groups = registered.get(did);
			if (groups == null) {
				answer.put("msg", "fail");
				answer.put("E", "device not registered");
				return;
			}
			if (path.equals("/group/register.php")) {
				groups.add(data.optString("g"));
			} else {
				groups.remove(data.optString("g"));
			}
		}
		answer.put("msg", "success");
	}

	private String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** @return null when the text is missing or was not encrypted with the app key */
	private String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String md5Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
