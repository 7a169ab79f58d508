package com.netease.ca.framework.transaction;

import com.netease.ca.transaction2.Transaction;

/**
 * Resumes a transaction whose connection was lost, once the new login has been answered.
 */
public final class ReconnectListener {
	private Transaction transaction;

	public ReconnectListener(Transaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * Runs the transaction's current step again, the first time only.
	 */
	public synchronized void sendResult() {
		// A transaction that has already finished is not resumed.
		if (transaction != null && !transaction.isFinished()) {
			transaction.getEngine().resume(transaction);
		}
		// Cleared on every call, so later calls do nothing and the transaction is no longer held.
		transaction = null;
	}
}
