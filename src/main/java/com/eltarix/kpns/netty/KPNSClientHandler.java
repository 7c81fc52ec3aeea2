/*
 * Netty upstream handler for a persistent push connection. On connect it sends a registration
 * request, then routes each decoded KC2DM message by transaction and message type: push requests
 * become permission-restricted broadcast intents, registration responses set the code that gates
 * keep-alives, and alive responses advance the shared transaction id. When the channel closes, a
 * daemon timer restarts the message service after a delay based on the shared retry counter, but
 * only while the service is flagged alive. The retry counter, recent transaction ids and timer are
 * static, so every handler instance shares them.
 */
package com.eltarix.kpns.netty;

import android.content.Context;
import android.content.Intent;

import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.MsgType;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.TransType;
import com.eltarix.kpns.manager.KPNSConfig;
import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.manager.util.KPNSUtil;
import com.eltarix.kpns.service.KPNSMessageService;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

public class KPNSClientHandler extends SimpleChannelHandler {

	/**
	 * Reset to 0 on connect and incremented on each exception that closes the channel; reconnect
	 * passes it to restartTime to pick the delay, and above 2 it makes exceptions on a
	 * still-connected channel be ignored.
	 */
	private static int retryPPSConnection = 0;

	/**
	 * Push transaction ids already broadcast, kept as strings so repeated pushes are not delivered
	 * twice; trimming before each add caps the list at 1001 entries (at size 1001 the oldest is
	 * dropped, then the new id is added).
	 */
	private static LinkedList<String> recentTransactionIds = new LinkedList<String>();

	private Context context;

	/**
	 * Set in channelOpen, and every send method writes to it, so they must not run before the
	 * channel opens.
	 */
	private volatile Channel channel;

	/**
	 * Result code of the last registration response; only 0 lets sendAlive write, and as an int
	 * field it starts at 0 before any response.
	 */
	private int registerCon;

	/**
	 * messageReceived offers each message here and takes it straight back; the queue is unbounded,
	 * so the offer succeeds.
	 */
	private final BlockingQueue<KC2DM> answer = new LinkedBlockingQueue<KC2DM>();

	private final ClientBootstrap bootstrap;

	/**
	 * Holds at most one pending reconnect, because reconnect cancels any earlier timer before
	 * scheduling a new one.
	 */
	private static Timer reConnectTimer = null;

	public KPNSClientHandler(Context context, ClientBootstrap bootstrap) {
		this.context = context;
		this.bootstrap = bootstrap;
	}

	@Override
	public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e)
			throws Exception {
		super.handleUpstream(ctx, e);
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e)
			throws Exception {
		// Captured on open so the registration write in channelConnected has a channel to use.
		this.channel = e.getChannel();
		super.channelOpen(ctx, e);
		// The config value is cast to Boolean; in debug mode the shared log is restarted with the
		// device id and host:port before events are appended.
		if((Boolean) KPNSUtil.getConfigurationValues(context,"isDebug") == true){			
			KPNSManager.tempLog = KPNSConfig.did + "\n\n";
			KPNSManager.tempLog += KPNSConfig.host + ":" + KPNSConfig.port + "\n\n";
			KPNSManager.tempLog += "channelOpen() -> " + e.toString() + "\n\n";
			sendBoradCastingPPSResult(KPNSManager.tempLog);
		}
		KPNSLog.debug('i', "channelOpen() -> " + e.toString());

	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) throws Exception {

		super.channelConnected(ctx, e);		
		if((Boolean) KPNSUtil.getConfigurationValues(context,"isDebug") == true){

			Date now = new Date(); 
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd, HH:mm:ss.SSS");
			KPNSManager.tempLog += f.format(now) + "@channelConnected() -> " + e.toString() + "\n\n";
			sendBoradCastingPPSResult(KPNSManager.tempLog);
		}

		KPNSLog.debug('i', "channelConnected() -> " + e.toString());

		// A successful connect resets the counter, so the next reconnect delay starts again from
		// zero retries.
		retryPPSConnection = 0;

		// Registration goes out at once; its result comes back through messageReceived as an
		// eResponse/eRegisterCon.
		sendRegisterCon();
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx,
			ChannelStateEvent e) {
		if((Boolean) KPNSUtil.getConfigurationValues(context,"isDebug") == true){
			// Assignment, not append, so the debug log restarts at each disconnect.
			KPNSManager.tempLog = "channelDisconnected() -> " + e.toString() + "\n\n";
			sendBoradCastingPPSResult(KPNSManager.tempLog);
		}
		KPNSLog.debug('i', "channelDisconnected() -> " + e.toString());
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {

		KPNSLog.debug('i', "channelClosed() call");

		if ((Boolean) KPNSUtil.getConfigurationValues(context, "isDebug") == true){
			Date now = new Date(); 
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd, HH:mm:ss.SSS"); 
			KPNSManager.tempLog += f.format(now) + "@channelClosed() -> " + e.toString() + "\n\n";		
			sendBoradCastingPPSResult(KPNSManager.tempLog);
		}

		// Every close asks for a reconnect; reconnect does nothing beyond logging once
		// closeNetwork has cleared isServiceAlive.
		reconnect();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {

		// For a socket timeout or more than 2 retries, a still-connected channel is left open and
		// the exception dropped; otherwise the counter restarts. Example: retry 3 while
		// disconnected becomes 0, then 1 below, and the channel is closed.
		if (e.getCause() instanceof SocketTimeoutException || retryPPSConnection > 2) {
			if (!KPNSManager.isConnected()) {
				retryPPSConnection = 0;
			}
			else
				return;
		}

		KPNSLog.debug('e', "exceptionCaught() -> " + e.toString());

		retryPPSConnection++;

		// Closing fires channelClosed, which schedules the reconnect.
		ctx.getChannel().close();
	}

	public void closeNetwork(){

		// Cleared before closing so the channelClosed that follows does not schedule a reconnect.
		KPNSConfig.isServiceAlive = false;

		KPNSLog.debug('i', "closeNetwork() call isServiceAlive = " + KPNSConfig.isServiceAlive);

		if (KPNSManager.isConnected()) {
			channel.close();
			bootstrap.releaseExternalResources();			
		}
	}

	public Channel getChannel() {
		return channel;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {

		/*
		 *  TransType : eRequest  -> handles eSendPush
		 *  TransType : eResponse -> handles eRegisterCon / eAlive
		 */
		boolean msgAdded = answer.offer((KC2DM) e.getMessage());
		assert msgAdded;
		KC2DM kc2dm = null;

		try {
			// take blocks only if the queue is empty; an interruption ends handling of this
			// message with its stack trace logged.
			kc2dm = answer.take();

			TransType transType = kc2dm.getTranstype();
			MsgType msgType = kc2dm.getMsgtype();

			KPNSLog.debug('i', "kc2dm.getTranstype() -> " + transType.toString());
			KPNSLog.debug('i', "kc2dm.getMsgtype() -> " + msgType.toString());

			switch (transType) {
			case eRequest:
				switch (msgType) {
				case eSendPush:
					int trans_id = kc2dm.getHeader().getTrans().getId();
					String category = kc2dm.getBody().getPush().getPkgname();
					String payload = kc2dm.getBody().getPush().getPayload();
					
					// The acknowledgement is sent before the duplicate check, so a repeated push
					// is still acknowledged though not rebroadcast.
					if (kc2dm.getBody().getPush().getMreply() == 1) {
						KPNSLog.debug('i', "reply send");
						sendMreply(kc2dm);
					} else {
						KPNSLog.debug('i', "reply don't send");
					}

					// The linear contains check and eviction below keep the last ids seen; only
					// unseen ids are broadcast.
					if (!recentTransactionIds.contains(String.valueOf(trans_id))) {
						if (recentTransactionIds.size() > 1000) {
							recentTransactionIds.removeFirst();
						}

						recentTransactionIds.add(String.valueOf(trans_id));

						Intent i = new Intent();
						i.setAction("com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE");
						i.addCategory(category);
						i.putExtra("trans_id", trans_id);
						i.putExtra("payload", payload);
						// The push's package name is the intent category, and only receivers
						// holding this package's KPNS_MESSAGE permission get it.
						context.sendBroadcast(i, context.getPackageName()
								+ ".permission.KPNS_MESSAGE");

					} else {
						KPNSLog.debug('w', "already notify to Client!!!");
					}

					KPNSLog.debug('i', "category <- " + category);
					KPNSLog.debug('i', "trans_id <- " + trans_id);
					KPNSLog.debug('i', "payload <- " + payload);

					break;

				default:
					break;
				}
				break;

			case eResponse:
				int alivetrid = 0;
				switch (msgType) {
				case eRegisterCon:
					registerCon = kc2dm.getBody().getResult();

					if (registerCon == 0) {
						KPNSLog.debug('i', "KC2DM Connect Success -> " + registerCon);
					} else if (registerCon == 204) {
						KPNSLog.debug('e', "KC2DM eRegisterCon error = " + registerCon);
						
						Intent serviceIntent = new Intent(context,	KPNSMessageService.class);
						serviceIntent.setAction(context.getPackageName()+ ".kpns.START_SERVICE");
						serviceIntent.putExtra("disconnceted_pps_server", true);
						context.startService(serviceIntent);

					} else {
						KPNSLog.debug('d', "KC2DM Connect Fail -> " + registerCon);
					}
					break;
				case eAlive:
					if (kc2dm.getTranstype() == TransType.eResponse) {
						alivetrid = kc2dm.getHeader().getTrans().getId();
						// The next keep-alive uses the received id plus one; for example a
						// response id of 41 makes sendAlive send 42.
						KPNSConfig.transId = alivetrid;
						KPNSLog.debug('e', "Get transId <- " + alivetrid);
						KPNSConfig.transId++;
						context.sendBroadcast(new Intent().setAction("com.eltarix.kpns.receiver.intent.PPS_RESTART_UNREG_RECEIVED").addCategory(context.getPackageName()),context.getPackageName()+ ".permission.KPNS_MESSAGE");
					}
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		} catch (InterruptedException ex) {

			StackTraceElement[] elem = ex.getStackTrace();

			for (int i = 0; i < elem.length; i++) {
				KPNSLog.debug('i', "messageReceived() -> " + elem[i]);
			}
		}

	}

	public void reconnect() {

		KPNSLog.debug('i', "reconnect() : isServiceAlive -> "	+ KPNSConfig.isServiceAlive);

		if(KPNSConfig.isServiceAlive){

			boolean result = KPNSUtil.checkActiveNetwork(this.context);
			KPNSLog.debug('d', "Available network is exist = "+result);

			if(result==true){
				KPNSLog.debug('d', "retryPPSConnection = "+retryPPSConnection+", pps reconncet start");
				if(reConnectTimer != null){
					reConnectTimer.cancel();
					reConnectTimer = null;
				}

				// A daemon timer, so it does not keep the process's threads alive; the delay comes
				// from restartTime with the retry count and 30.
				reConnectTimer = new Timer("reconnectTimer",true);
				reConnectTimer.schedule(new TimerTask() {				
					@Override
					public void run() {
						/*
						 * If the service is still alive and disconnected, restart KPNSMessageService to reconnect.
						 */
						if(KPNSConfig.isServiceAlive && !KPNSManager.isConnected()){	
							Intent serviceIntent = new Intent(context,	KPNSMessageService.class);
							serviceIntent.setAction(context.getPackageName()+ ".kpns.START_SERVICE");
							serviceIntent.putExtra("disconnceted_pps_server", true);
							context.startService(serviceIntent);
						}
						else{
							KPNSLog.debug('d', "reconnectTimer channel Connected");
						}

						// The timer cancels and clears itself after its single run, so a later
						// reconnect starts from a null timer.
						reConnectTimer.cancel();
						reConnectTimer = null;
					}
				}, KPNSManager.restartTime(retryPPSConnection,30));
			}

		}else{
			/*
			 * fail reconnect.
			 */
			KPNSLog.debug('e', "reconnect() -> fail");
		}
	}

	public void sendRegisterCon() {
		String did = KPNSManager.savePreferenceVaildInfo(context, null,"DeviceID");
		// The appid setting must be a numeric string, or parseInt throws NumberFormatException.
		int appId = Integer.parseInt((String) KPNSUtil.getConfigurationValues(context,"appid"));

		KPNSLog.debug('i', "sendRegisterCon() -> "+ did + ", appId = " + appId);

		KC2DM kc2dm = GPBWrapper.setRegisterConForRequest(did, appId);
		channel.write(kc2dm);
	}

	public void sendAlive() {
		// Keep-alives are written only after a registration code of 0; any other stored code just
		// logs a warning.
		if (registerCon == 0) {
			String did = KPNSManager.savePreferenceVaildInfo(context, null,"DeviceID");
			KC2DM kc2dm = GPBWrapper.setAliveForRequest(did, KPNSConfig.transId);
			KPNSLog.debug('i', "sendAlive() -> trandId : "+ KPNSConfig.transId);
			channel.write(kc2dm);
		} else {
			KPNSLog.debug('w', "sendAlive() Fail -> registerCon : "	+ registerCon);
		}
	}

	public void sendMreply(KC2DM kc2dm) {
		// The reply is built from the received push message, which GPBWrapper turns into a push
		// result response.
		channel.write(GPBWrapper.setPushResultForResponse(kc2dm));
	}

	/**
	 * Sends the debug log text to this package's receivers under the same KPNS_MESSAGE permission
	 * as push messages.
	 */
	private void sendBoradCastingPPSResult(String result) {

		Intent i = new Intent();
		i.setAction("com.eltarix.kpns.receiver.intent.PPS_RESULT_RECEIVED");
		i.addCategory(context.getPackageName());
		i.putExtra("result", result);		
		context.sendBroadcast(i, context.getPackageName() + ".permission.KPNS_MESSAGE");
	}

}
