package com.netease.ca.transaction2;

import com.netease.ca.framework.transaction.TransactionListener;

/**
 * A task run by a TransactionEngine. execute() runs one step on the engine's thread: the step
 * either sends a request (sendRequest), whose reply comes back through onReply or
 * onRequestFailed, or asks for another step (scheduleNext); a step that does neither ends the
 * transaction.
 */
public abstract class Transaction {
	/**
	 * Shared by all transactions and changed only in newSerial, under the class lock.
	 */
	private static short lastSerial;

	private final TransactionEngine engine;
	private final int code;
	private final short serial;
	private TransactionListener listener;
	/**
	 * Volatile because cancelTransaction and stop set it from other threads while the worker reads
	 * it.
	 */
	private volatile boolean finished;
	/** Set when the current step sent a request or scheduled the next step. */
	boolean driven;

	protected Transaction(TransactionEngine engine, int code) {
		this.engine = engine;
		this.code = code;
		this.serial = newSerial();
	}

	private static synchronized short newSerial() {
		// Serials stay in 1..32767 and are never 0 or negative: after 32767 the short wraps to
		// -32768, and the check resets it to 1.
		if (++lastSerial <= 0) {
			lastSerial = 1;
		}
		return lastSerial;
	}

	public abstract void execute();

	/**
	 * The transaction's code (1001..1020): the task it is, which tells listeners how to route it.
	 */
	public final int getCode() {
		return code;
	}

	public final short getSerial() {
		return serial;
	}

	public final void setListener(TransactionListener listener) {
		this.listener = listener;
	}

	public final boolean isFinished() {
		return finished;
	}

	final void finish() {
		finished = true;
	}

	public final TransactionEngine getEngine() {
		return engine;
	}

	/**
	 * Reports a failure to the listener.
	 */
	public final void notifyError(int code, int what, short serial) {
		// With no listener set, reports are dropped.
		if (listener != null) {
			listener.onFailure(code, what, serial);
		}
	}

	/**
	 * Reports a result to the listener.
	 */
	public final void notifyResult(int what, short serial, Object data) {
		if (listener != null) {
			listener.onTransactionMessage(what, serial, data);
		}
	}

	/**
	 * Sends a request through the engine's handler; its reply comes to onReply, a failure to
	 * onRequestFailed.
	 */
	protected void sendRequest(Object request) {
		// Set before the send, so step() keeps the transaction even when the send fails and the
		// failure comes back through onRequestFailed.
		driven = true;
		engine.send(this, request);
	}

	/**
	 * Runs execute() again, later, on the engine's thread.
	 */
	protected final void scheduleNext() {
		driven = true;
		engine.resume(this);
	}

	/**
	 * Handles the reply to a request.
	 *
	 * @return 1 to run execute() again, 0 when the transaction is done
	 */
	public short onReply(Object reply) {
		// By default any reply ends the transaction.
		return 0;
	}

	/**
	 * Handles a failed request; -1 means the connection was lost.
	 *
	 * @return 0 when the transaction is done, 1 when it goes on by itself
	 */
	public short onRequestFailed(int error) {
		// By default any failure ends the transaction.
		return 0;
	}
}
