/*
 * Finishes a group contact task. Both outcomes unregister this listener and close and clear the
 * loading dialog, and only a success reloads the group list.
 */
package com.netease.ca.activity;

import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

/**
 * 分组管理回调
 */
final class GroupManagerCallback extends TaskListener {
	private GroupManagerActivity activity;
	
	GroupManagerCallback(GroupManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onContactTaskDone(Object obj) {
		AccountManager.getInstance().removeListener(this);
	    
		activity.loadingDialog.dismiss();
		activity.loadingDialog = null;
		activity.loadGroups();
	}
	
	@Override
	public void onContactTaskFailed() {
		AccountManager.getInstance().removeListener(this);
		activity.loadingDialog.dismiss();
		activity.loadingDialog = null;
	}
}
