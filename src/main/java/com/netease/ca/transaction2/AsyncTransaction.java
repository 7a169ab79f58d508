package com.netease.ca.transaction2;

/**
 * A transaction whose work is done off the caller's thread and whose result comes later.
 */
public abstract class AsyncTransaction extends Transaction {
	/**
	 * The serial comes from Transaction's constructor, so each instance gets a new one.
	 */
	protected AsyncTransaction(TransactionEngine engine, int code) {
		super(engine, code);
	}
}
