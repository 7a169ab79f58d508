/*
 * Logs a user into the IM server as a transaction with code 1001 that goes through four phases in
 * order: connect, key handshake, password verification and login. execute carries out the current
 * phase. Phases 1 to 3 send a packet and arm a LoginTimeoutTask. onReply stops that timer and then
 * does one of three things: it reports the final result, passes on the server's non-200 status, or
 * advances the phase and returns 1. Connecting gets up to three attempts, and the server address
 * is looked up through ServerAddressProvider when the connection has no host or port.
 */
package com.netease.ca.transaction;

import com.netease.ca.log.Logger;
import com.netease.ca.log.TimeoutTimer;
import com.netease.ca.im.ImSocketClient;
import com.netease.ca.im.Packet;
import com.netease.ca.im.PacketFactory;
import com.netease.ca.transaction2.ResultTransaction;
import com.netease.ca.transaction2.TransactionEngine;
import com.netease.ca.util.account.AccountStore;

public final class LoginTransaction extends ResultTransaction {	
	private ImSocketClient connection = null;
	private String email;
	private String token;
	
	/**
	 * Login step: 0 connect, 1 handshake, 2 verify, 3 login. onReply advances it after each
	 * successful reply.
	 */
	private int phase;
	
	private LoginTimeoutTask timeoutTimer;

	private LoginTransaction(TransactionEngine engine) {
		super(engine, 1001);
		phase = 0;
	}
	
	public static LoginTransaction create(ImSocketClient connection, 
			TransactionEngine engine, String email, String token) {
		LoginTransaction transaction = new LoginTransaction(engine);
		transaction.connection = connection;
		transaction.email = email;
		transaction.token = token;
		return transaction;
	}
	
	private void cancelTimeoutTimer() {
		if (null != timeoutTimer) {
			TimeoutTimer.getInstance().cancel(timeoutTimer);
			timeoutTimer = null;
			Logger.debug("LoginTransaction", "stop time out timer!!!");
		}
	}
	
	@Override
	protected final void sendRequest(Object msg) {
		super.sendRequest(msg);
		if (null != timeoutTimer) {
			TimeoutTimer.getInstance().cancel(timeoutTimer);
			timeoutTimer = null;
		}
		timeoutTimer = new LoginTimeoutTask(this);
		TimeoutTimer.getInstance().schedule(timeoutTimer);
		Logger.debug("LoginTransaction", "start time out timer!!!");
	}
	
	@Override
	public final void execute() {
		if (isFinished())
			return;
		switch(phase) {
		case 0: {
			int times = 0;
			// A null host or port -1 means no address is set, so it is fetched for this email and
			// the port string is parsed. A non-numeric port throws NumberFormatException.
			if (connection.getHost() == null || connection.getPort() == -1) {
				ServerAddressProvider.fetchServerInfo(email);
				Logger.info("LoginTransaction", "addr = " +ServerAddressProvider.getServerIp()+"; port = "+ServerAddressProvider.getServerPort());
				connection.setHost(ServerAddressProvider.getServerIp());
				connection.setPort(Integer.parseInt(ServerAddressProvider.getServerPort()));
			}
			// connect is tried at most three times. times reaches 3 only when all three attempts
			// fail: fail, fail, fail gives 3 and reports -1001, while fail then succeed stops at
			// 1.
			while (!isFinished() && times < 3 && !connection.connect())
				++times;
			if (times == 3) {
				notifyError(-1001, getCode(), getSerial());
				return;
			}
			// Phase 0 gets no server reply to advance it, so execute advances the phase and queues
			// the next step itself.
			++phase;
			scheduleNext();
			break;
		}
		case 1: {
			Logger.debug("LoginTransaction", "**********PHASE_EXCHAGE_KEY*************");
			Packet packet = PacketFactory.getInstance().buildHandshakePacket(email);
			sendRequest(packet);			
			break;
		}	
		case 2: {
			Logger.debug("LoginTransaction", "**********PHASE_VERIFY_PASS*************");
			// Phase 2 sends a verifier that AccountStore derives from the token, not the token
			// itself.
			String verifier = AccountStore.getInstance().computeVerifier(token);
			Packet packet = PacketFactory.getInstance().buildAuthVerifyPacket(verifier);
			sendRequest(packet);			
			break;
		}
		case 3: {	
			Logger.debug("LoginTransaction", "**********PHASE_LOGIN*************");
			Packet packet = PacketFactory.getInstance().buildLoginPacket(email);
			sendRequest(packet);			
			break;
		}
		}
	}
	
	@Override
	public final short onRequestFailed(int code) {
		// A send failure in any phase is reported as -1001 after the timer is stopped.
		cancelTimeoutTimer();
		notifyError(-1001, getCode(), getSerial());
		return 0;
	}
	
	@Override
	public final short onReply(Object msg) {		
		Packet packet = (Packet) msg;
		cancelTimeoutTimer();
		
		// A non-200 result is passed on as the failure code itself, so callers see the server's
		// code.
		if(packet.getHeader().statusCode != 200) {			
			Logger.debug("LoginTransaction", phase + " response fail");
			notifyError(packet.getHeader().statusCode, getCode(), getSerial());
			return 0;
		} else {
			System.out.println("onPhaseResponseSuccess " + phase);
			// Only the reply to the login packet in phase 3 completes the transaction, with a null
			// result.
			if(phase == 3) {					
				Logger.debug("LoginTransaction", "CODE_LOGIN_SUCCESS");
				notifyResult(getCode(), getSerial(), null);
				return 0;
			} else { // phase succeeded, move on to the next one
				// After phase is incremented, returning 1 instead of 0 keeps the transaction open
				// so a later execute sends the next phase's packet.
				++phase;
				return 1;
			}						
		}
	}
}
