package com.netease.ca.framework.transaction;

/**
 * Told how a transaction went: a failure (or a progress step) by code, a result with its data.
 */
public interface TransactionListener {
	/**
	 * @param code   the failure code (negative) or progress value
	 * @param what   the transaction's code
	 * @param serial the transaction's serial
	 */
	void onProgress(int code, int what, int serial);

	/**
	 * @param what   the transaction's code
	 * @param serial the transaction's serial
	 * @param data   the result
	 */
	void onTransactionMessage(int what, int serial, Object data);
}
