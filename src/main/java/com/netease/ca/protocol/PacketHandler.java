package com.netease.ca.protocol;

import com.netease.ca.im.ImSocketClient;
import com.netease.ca.im.Packet;
import com.netease.ca.transaction2.TransactionEngine;

import java.util.HashSet;
import java.util.Set;

/**
 * The engine's link to the sync server: sends each request with its transaction's serial, gives
 * each reply back to the engine by that serial, and fails the requests still waiting with -1 when
 * the connection drops.
 */
public final class PacketHandler extends ImSocketClient implements TransactionEngine.Handler {
	private final TransactionEngine engine;
	private final Set<Short> waiting = new HashSet<Short>();

	public PacketHandler(TransactionEngine engine) {
		this.engine = engine;
	}

	@Override
	public void send(short serial, Object request) throws Exception {
		Packet packet = (Packet) request;
		// onPacket finds the transaction by the serial in the reply's header.
		packet.getHeader().serial = serial;
		synchronized (waiting) {
			// Recorded before sending, so a close during the send still fails this serial.
			waiting.add(serial);
		}
		send(packet);
	}

	@Override
	protected void onPacket(Packet packet) {
		synchronized (waiting) {
			// The short is boxed to a Short, so it matches the entries stored by send.
			waiting.remove(packet.getHeader().serial);
		}
		engine.completeTransaction(packet.getHeader().serial, packet);
	}

	@Override
	protected void onClosed() {
		Short[] lost;
		synchronized (waiting) {
			// Copied and cleared under the lock; the engine is called outside it.
			lost = waiting.toArray(new Short[0]);
			waiting.clear();
		}
		for (int i = 0; i < lost.length; i++) {
			engine.failTransaction(lost[i], -1);
		}
	}
}
