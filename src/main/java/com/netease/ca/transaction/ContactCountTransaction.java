/*
 * Asks the server for the contact count of one email address as an asynchronous transaction with
 * code 1014. execute builds and sends the count packet, and each send arms a fresh
 * CountTimeoutTask in the shared TimeoutTimer. Both a reply and a request failure cancel that
 * timer before reporting. Success reports the integer read from a 200 reply, and any other outcome
 * reports -1010.
 */
package com.netease.ca.transaction;

import java.io.EOFException;

import com.netease.ca.log.Logger;
import com.netease.ca.log.TimeoutTimer;
import com.netease.ca.im.Packet;
import com.netease.ca.im.PacketFactory;
import com.netease.ca.transaction2.AsyncTransaction;
import com.netease.ca.transaction2.TransactionEngine;

public final class ContactCountTransaction extends AsyncTransaction {	
	private String email;
	private CountTimeoutTask timeoutTimer;

	private ContactCountTransaction(TransactionEngine engine) {
		super(engine, 1014);
	}

	/**
	 * The constructor is private, so this factory is where each instance gets its email before
	 * execute builds the packet.
	 */
	public static ContactCountTransaction create(TransactionEngine engine, String email) {
		ContactCountTransaction transaction = new ContactCountTransaction(engine);
		transaction.email = email;
		return transaction;
	}
	
	private void cancelTimeoutTimer() {
		if (null != timeoutTimer) {
			TimeoutTimer.getInstance().cancel(timeoutTimer);
			timeoutTimer = null;
			Logger.debug("ContactCountTransaction", "stop time out timer!!!");
		}
	}
	
	@Override
	public final void execute() {		
		Packet packet = PacketFactory.getInstance().buildCountPacket(email);
		sendRequest(packet);
	}
	
	@Override
	public final short onRequestFailed(int error) {
		cancelTimeoutTimer();
		Logger.error("ContactCountTransaction", "onResponseError code = "+error);
		notifyError(-1010, getCode(), getSerial());
		return 0;
	}
	
	@Override
	protected final void sendRequest(Object msg) {
		super.sendRequest(msg);
		// Cancelling a timer that is still armed before scheduling a new one keeps a second
		// sendRequest call from leaving two timeouts pending for one transaction.
		if (null != timeoutTimer) {
			TimeoutTimer.getInstance().cancel(timeoutTimer);
			timeoutTimer = null;
		}
		timeoutTimer = new CountTimeoutTask(this);
		TimeoutTimer.getInstance().schedule(timeoutTimer);
		Logger.debug("ContactCountTransaction", "start time out timer!!!");
	}
	
	@Override
	public final short onReply(Object in) {
		// The timer is stopped before the reply is examined, whether the reply succeeds or fails.
		cancelTimeoutTimer();
		Packet packet = (Packet) in;
		if (packet.getHeader().statusCode == 200) {
			try {
				// A 200 reply without the integer throws EOFException, which falls through to the
				// -1010 error below.
				int count = packet.readInt();
				Logger.info("ContactCountTransaction", "EMail Count: "+count);
				notifyResult(getCode(), getSerial(), count);
				return 0;
			} catch (EOFException e) {
				e.printStackTrace();
				Logger.error("ContactCountTransaction", e.getMessage());
			}
		}
		Logger.error("ContactCountTransaction", "CODE_CONTACTCOUNT_FAIL code = "+packet.getHeader().statusCode);
		notifyError(-1010, getCode(), getSerial());
		return 0;
	}
}
