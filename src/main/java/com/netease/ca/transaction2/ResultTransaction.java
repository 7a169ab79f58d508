package com.netease.ca.transaction2;

/**
 * A transaction that reports one result when it ends.
 */
public abstract class ResultTransaction extends Transaction {
	/**
	 * The serial comes from Transaction's constructor, so each instance gets a new one.
	 */
	protected ResultTransaction(TransactionEngine engine, int code) {
		super(engine, code);
	}
}
