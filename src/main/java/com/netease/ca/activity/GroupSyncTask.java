/*
 * Shows a non-cancelable loading dialog for syncing contact groups. It then registers the
 * activity's sync listener and starts the pinyin reload, whose result goes to that listener.
 */
package com.netease.ca.activity;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.view.LoadingDialog;

final class GroupSyncTask implements Runnable {
	private GroupManagerActivity activity;
	
	GroupSyncTask(GroupManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadingDialog = new LoadingDialog(activity);
		activity.loadingDialog.setTitle(R.string.please_wait);
		activity.loadingDialog.setMessage(activity.getString(R.string.sync_contact_groups));
		activity.loadingDialog.setCancelable(false);
		activity.loadingDialog.show();
		AccountManager.getInstance().addListener(activity.syncListener);
		AccountManager.getInstance().startReloadPinyin();
	}
}
