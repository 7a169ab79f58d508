package com.netease.ca.framework.transaction;

/**
 * Told how a transaction went: a failure by code, a result with its data.
 */
public interface TransactionListener {
	/**
	 * @param code   the failure code: negative, or the server status of a failed login
	 * @param what   the transaction's code
	 * @param serial the transaction's serial
	 */
	void onFailure(int code, int what, int serial);

	/**
	 * @param what   the transaction's code
	 * @param serial the transaction's serial
	 * @param data   the result
	 */
	void onTransactionMessage(int what, int serial, Object data);
}
