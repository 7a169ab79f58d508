/*
 * Passes each timeout callback on to the ContactSyncTransaction2 given at construction.
 */
package com.netease.ca.transaction;

import com.netease.ca.common.TimeoutListener;

final class TimeoutAdapter implements TimeoutListener {
	private ContactSyncTransaction2 transaction;
	
	TimeoutAdapter(ContactSyncTransaction2 transaction) {
		this.transaction = transaction;
	}
	
	@Override
	public final void onTimeout() {
		transaction.onTimeout();
    }
}
